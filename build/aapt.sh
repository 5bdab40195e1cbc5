#!/bin/sh
# Builds the app's resources with Debian's aapt: R.java for the app, each AAR package and the
# packages the code imports R from, the resource apk, and Robolectric's test_config.properties.
# Usage: aapt.sh <project top> <app target dir>
set -e
top=$(cd "$1" && pwd)
out=$2
unpacked="$top/deps/target/unpacked"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args="-S $top/src/main/res"
[ -d "$top/src/main/assets" ] && res_args="$res_args -A $top/src/main/assets"
pkgs="com.tencent.qapmsdk.base"
for d in "$unpacked"/*/; do
  [ -d "$d/res" ] && res_args="$res_args -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" $res_args -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.tencent.kapu
PROPS
