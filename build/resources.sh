#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes,
# androidx.test:monitor into target/test-jars), compiles the manifest and resources with
# Debian's aapt into R classes and target/resources.ap_, and writes Robolectric's
# test_config.properties.
set -e
T="$1"; B="$(cd "$T/.." && pwd)"
mkdir -p "$T/classes" "$T/test-jars" "$T/aar-x" "$T/generated-sources/r" "$T/test-config/com/android/tools"
RES=(); PKGS="com.melvovio.tcanalytics:com.telratix.loopdmodules:android.support.v4:android.support.constraint:com.daimajia.easing"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar); x="$T/aar-x/$name"
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    if [[ "$name" == *espresso-* ]]; then :
    elif [[ "$name" == *.monitor-* ]]; then cp "$x/classes.jar" "$T/test-jars/monitor.jar"
    else
      for j in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
      done
    fi
    touch "$x/.done"
  fi
  [[ "$name" == *.monitor-* || "$name" == *espresso-* ]] && continue
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && RES+=(-S "$x/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -A "$B/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
cat > "$T/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.melvovio.initialsetupalcatellucent5265
P
