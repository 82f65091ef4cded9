#!/bin/bash
# Called by maven-antrun in generate-sources, after dependency:copy-dependencies put every AAR in target/aar-files.
#  1. unzip each AAR into target/aar/<name>/, its classes.jar (+ libs/*.jar) into target/classes
#  2. aapt v1: app res + every AAR res -> the app's R.java and target/resources.apk; each library package gets an
#     R whose nested classes extend the app's, so library code finds its fields there
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
# usage: aar-aapt.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1; T=$2; FW=$3
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES=(-S "$B/src/main/res")
PKGS=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" || [ $? -eq 11 ]; fi
  done
  # aapt v1 does not know aapt2's <id name="x"/> shorthand in values files
  # nor a format on a framework attr (android:x) named in a declare-styleable
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
  # nor an @id/ that the same layout declares further down
  [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
# flexible-adapter 5.1.0 as served is Java 21 bytecode (major 65) that javac 17 refuses to read; it uses no
# feature past Java 8, so its class files are marked as Java 17 (major 61)
python3 - "$T/classes" <<'EOPY'
import os, sys
for dp, dn, fn in os.walk(sys.argv[1]):
    for f in fn:
        if f.endswith('.class'):
            p = os.path.join(dp, f)
            with open(p, 'r+b') as h:
                b = h.read(8)
                if len(b) == 8 and b[:4] == b'\xca\xfe\xba\xbe' and int.from_bytes(b[6:8], 'big') > 61:
                    h.seek(6); h.write((61).to_bytes(2, 'big'))
EOPY
# API 30+ framework attrs (android:lStar) missing from Debian's API-29 framework-res: tiny package 0x01 (-x)
aapt package -f -x -M "$B/tools/framework-extra/AndroidManifest.xml" -S "$B/tools/framework-extra/res" -F "$T/framework-extra.apk"
run_aapt() {  # $1: the app's res folder
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay \
    -M "$B/src/main/AndroidManifest.xml" -S "$1" "${RES[@]:2}" -I "$FW" -I "$T/framework-extra.apk" \
    $([ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets") -J "$T/generated-sources/r" \
    -F "$T/resources.apk" 2>&1 | { grep -v "beyond type entryCount\|entry count inconsistent" || true; }
}
run_aapt "$B/src/main/res"
# numeric resource ids the code keeps as literals keep their values: a second pass pins them
rm -rf "$T/res-app"; cp -r "$B/src/main/res" "$T/res-app"
python3 "$B/tools/res-pins.py" "$B/src/main/java" "$T/generated-sources/r/${APP_PKG//.//}/R.java" "$T/res-app/values/public_pins.xml"
run_aapt "$T/res-app"
APP_R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
[ -f "$APP_R" ] || { echo "aapt made no R.java" >&2; exit 1; }
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$APP_R")
# libraries replaced by stand-ins (stubs/) whose R the code still reads: their ids and attrs are the app's
STANDIN_R=(com.facebook.login com.applovin.sdk com.google.sdk.android.gms.ads)
for p in $(printf '%s\n' "${PKGS[@]}" "${STANDIN_R[@]}" | sort -u | grep -vx "$APP_PKG"); do
  out="$T/generated-sources/r/${p//.//}/R.java"; mkdir -p "$(dirname "$out")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$out"
done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$APP_PKG
EOP
