#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the support library's AARs onto the class
# path, makes R and the resource package with aapt, builds stubs/native into the library path,
# and writes the config through which Robolectric finds the resources.
set -euo pipefail
B="$1"; JH="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/native" "$B/aar"
res=(); pkgs=()
for aar in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for aar in "$B"/test-aars/*.aar; do
  [ -f "$B/aars/$(basename "$aar")" ] && continue
  d="$B/aar/test-$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$B/generated-sources/r" -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$B/resources.ap_" --extra-packages "$extra"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=mp.format.video.converter
PROPS
for c in "$BASE"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$B/native/lib$(basename "$c" .c).so" "$c"
done
# The stand-in server's certificate (stubs/server): its keystore, and a truststore for the app's JVM.
if [ ! -f "$B/standin/truststore.p12" ]; then
  mkdir -p "$B/standin"; rm -f "$B/standin/keystore.p12"
  "$JH/bin/keytool" -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -dname CN=www.feedback-host.example -ext SAN=dns:www.feedback-host.example,dns:promo.example,dns:www.promo.example,dns:apps.example \
    -keystore "$B/standin/keystore.p12" -storepass standin
  "$JH/bin/keytool" -exportcert -rfc -alias standin -keystore "$B/standin/keystore.p12" -storepass standin -file "$B/standin/standin.crt"
  "$JH/bin/keytool" -importcert -noprompt -alias standin -file "$B/standin/standin.crt" -storetype PKCS12 \
    -keystore "$B/standin/truststore.p12" -storepass standin
fi
