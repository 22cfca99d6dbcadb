#!/usr/bin/env bash
# Puts the AndroidX archives to use for a Maven build: unpacks each AAR's classes onto the class
# paths and links every resource (the app's and the libraries') with Debian's aapt into
# resources.ap_ and R classes.
# Usage: android.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# The tests' manifest is the app's plus the bare activity that Compose tests host screens in.
mkdir -p "$target/test-manifest"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false" />\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$target/test-manifest/AndroidManifest.xml"

stamp="$target/aars/.linked"
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" | head -1)" ]; then
  exit 0
fi

unpack_classes() { # aar, destination
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  rm -rf "$tmp"
}

mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  unpack_classes "$aar" "$target/classes"
  dir="$target/aar-res/$name"; rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    # aapt1 knows neither aapt2's <id name=…/> tag nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#\s*android:lStar="[^"]*"##g' \
      -e '/<attr name="android:lStar"\s*\/>/d' \
      -e '/<item name="android:lStar">[^<]*<\/item>/d' {} +
    res_args+=(-S "$dir/res")
  fi
done
for aar in "$target"/aars/all/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack_classes "$aar" "$target/test-classes"
done

gen="$target/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$target/test-manifest/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# The app's own R is the committed src/main/java/ae/aldelor/R.java; res/values/public.xml keeps its ids.
rm -f "$gen/ae/aldelor/R.java"
core="$gen/androidx/core/R.java"
if [ -f "$core" ] && ! grep -q ColorStateListItem_android_lStar "$core"; then
  sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' "$core"
fi
touch "$stamp"
