package ae.aldelor;

public final class R {
    private R() {}

    public static final class style {
        public static int Theme_AldeLor = 0x7f0a0008;
        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        public static int ic_minus = 0x7f040009;
        public static int ic_plus = 0x7f04000a;
        private drawable() {}
    }
}
