/*
 * TranslateServer: a stand-in on localhost for the app's two translation services, Google's keyless
 * translate endpoint (GET /translate_a/single?sl=&tl=&q=, a JSON array) and MyMemory
 * (GET /get?q=&langpair=from|to, a JSON object). It translates word by word from translate-glossary.tsv
 * beside this file, keeping words it does not know, and for "auto" / "Autodetect" takes the source
 * language to be the glossary column that knows most of the words. Any other path answers 404.
 *
 * Run: java stubs/TranslateServer.java [port]   (default 8765), then start the app with
 * -Daldelor.translate.google=http://127.0.0.1:PORT -Daldelor.translate.mymemory=http://127.0.0.1:PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers only from the glossary, which is read once when the server starts, so a language code
 * missing from its header line returns the text unchanged, where the real services translate into
 * any language they support.
 */
public final class TranslateServer {
    private static final Pattern WORD = Pattern.compile("^(\\p{P}*)(.*?)(\\p{P}*)$");

    /** The path of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final List<String> codes;
    private final List<String[]> rows = new ArrayList<>();

    private TranslateServer(int port) throws IOException {
        String source = System.getProperty("jdk.launcher.sourcefile");
        Path dir = source != null ? Path.of(source).toAbsolutePath().getParent() : Path.of("stubs");
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("translate-glossary.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) lines.add(line);
        }
        codes = List.of(lines.get(0).split("\t"));
        for (String line : lines.subList(1, lines.size())) rows.add(line.split("\t"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on [port] (0 for any free one) at 127.0.0.1. */
    public static TranslateServer start(int port) throws IOException {
        return new TranslateServer(port);
    }

    /** The base address, e.g. http://127.0.0.1:8765. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String text = query.getOrDefault("q", "");
        String body;
        if (path.equals("/translate_a/single")) {
            String from = source(query.getOrDefault("sl", "auto"), text);
            String out = translate(text, from, query.getOrDefault("tl", "en"));
            body = "[[[" + json(out) + "," + json(text) + ",null,null,1]],null," + json(from) + "]";
        } else if (path.equals("/get")) {
            String[] pair = query.getOrDefault("langpair", "Autodetect|en").split("\\|", 2);
            boolean detect = pair[0].equalsIgnoreCase("autodetect");
            String from = source(detect ? "auto" : pair[0], text);
            String out = translate(text, from, pair.length > 1 ? pair[1] : "en");
            // The match score is always 1 and the matches list always empty here, whatever the
            // lookup found, whereas MyMemory reports a similarity score and its candidate matches.
            body = "{\"responseData\":{\"translatedText\":" + json(out) + ",\"match\":1"
                + (detect ? ",\"detectedLanguage\":" + json(from) : "") + "},\"responseStatus\":200,\"matches\":[]}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** [code], or for "auto" the language whose column knows most words of [text]. */
    private String source(String code, String text) {
        // Detection here only counts glossary hits per column: when no word is known, or columns
        // tie, the first column wins, whereas the real services detect from the text itself and
        // may report a language the glossary lacks.
        if (!code.equals("auto")) return code;
        int best = 0;
        int bestHits = 0;
        for (int column = 0; column < codes.size(); column++) {
            int hits = 0;
            for (String word : text.split("\\s+")) if (find(column, core(word)) != null) hits++;
            if (hits > bestHits) {
                best = column;
                bestHits = hits;
            }
        }
        return codes.get(best);
    }

    private String translate(String text, String from, String to) {
        int source = codes.indexOf(from);
        int target = codes.indexOf(to);
        StringBuilder out = new StringBuilder();
        // Lookup ignores case but returns the glossary's own spelling, and only punctuation at a
        // word's ends is split off and kept, so "Hello," is looked up as Hello and keeps its
        // comma.
        for (String word : text.trim().split("\\s+")) {
            Matcher m = WORD.matcher(word);
            m.matches();
            String[] row = source < 0 || target < 0 ? null : find(source, m.group(2));
            if (out.length() > 0) out.append(' ');
            out.append(m.group(1)).append(row == null ? m.group(2) : row[target]).append(m.group(3));
        }
        return out.toString();
    }

    private String[] find(int column, String word) {
        for (String[] row : rows) if (row[column].equalsIgnoreCase(word)) return row;
        return null;
    }

    private static String core(String word) {
        Matcher m = WORD.matcher(word);
        return m.matches() ? m.group(2) : word;
    }

    private static String json(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        TranslateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("TranslateServer on " + server.base() + " (Google and MyMemory forms)");
    }
}
