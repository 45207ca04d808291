#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res/ to aapt),
# then makes R.java and the resource apk in one aapt call, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-x
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$T/aar/$name.aar")
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && jar xf "$j" && jar tf "$j" | grep '\.class$' > $T/aar-x/classes.txt) || continue
    # Some AARs hold Java 7 class files without stack map frames (Android's dex needs none); marked as Java 6,
    # the JVM verifies them the old way instead of refusing them.
    (cd $T/classes && tr '\n' '\0' < $T/aar-x/classes.txt | xargs -0 perl -0777 -i -pe \
      'substr($_, 6, 2) = "\x00\x32" if substr($_, 6, 2) eq "\x00\x33" && index($_, "StackMapTable") < 0')
  done
  rm -rf $T/classes/META-INF
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # AndroidX resources clash with the support library's in aapt: their classes stay, their res/ is left out
  case "$name" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $FW ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.garbeno
P
