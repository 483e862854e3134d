#!/usr/bin/env bash
# Android build steps that Maven lacks, run by pom.xml in generate-sources: unpacks the library
# AARs that copy-dependencies left in target/aars (their classes into target/classes), runs
# Debian's aapt over the app's res and the libraries' res to make R.java and the resource APK,
# and writes the test_config.properties from which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' >/dev/null; done
    if [ -d "$d/res" ]; then
      # aapt 10 (API 29) can't read a few newer constructs: it gets no API 31 folders, <id> tags
      # as items, no format= on android: attrs, fractions in <dimen> as items, no early @id/.
      rm -rf "$d"/res/*-v31 "$d"/res/*-v31-*
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen (name="[^"]*")>([0-9.]+%)</dimen>#<item \1 type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -I $FW -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=movie.tvshow.details
PROPS
