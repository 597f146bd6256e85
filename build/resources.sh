#!/bin/sh
# Unzips each aar, makes R for the app and for every aar package with Debian's aapt, puts the aars'
# classes on the classpath and tells Robolectric where the merged resources are.
# Arguments: <aar dir> <target dir> <classes dir> <test classes dir> <framework-res.apk>
set -e
aars=$1 target=$2 classes=$3 testclasses=$4 framework=$5
base=$(pwd)
res='' pkgs=''
mkdir -p "$classes"
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir "$d"; (cd "$d" && unzip -qo "$a")
  # Apptentive 5.x's resources need the androidx material library; only its engage call is used.
  if [ -d "$d/res" ] && [ "${d##*/}" != apptentive-android ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -f "$d/classes.jar" ]; then (cd "$classes" && unzip -qo "$d/classes.jar"); fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "${pkgs#:}"
mkdir -p "$testclasses/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.priraro.newton\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$testclasses/com/android/tools/test_config.properties"
