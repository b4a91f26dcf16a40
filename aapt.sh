#!/usr/bin/env bash
# Puts the AARs' classes that Maven copied to <target>/aars on the class path (<target>/classes),
# makes every R (com.hm.xd, com.zm.sport_zy and each AAR's package) with Debian's aapt into <gen>,
# and writes the config that tells Robolectric where the manifest and the resources are.
set -euo pipefail
target=$1 gen=$2
cd "$(dirname "$0")"
res=() packages=com.zm.sport_zy
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$gen"
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt v1 rejects <id name="…"/> in values files.
    find "$dir/res" -path '*values*' -name '*.xml' -exec perl -pi -e 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=:$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.hm.xd
CONFIG
