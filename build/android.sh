#!/usr/bin/env bash
# The Android part of the Maven build, run in generate-sources:
#  1. the AARs' classes.jar (and libs/*.jar) go into target/classes, so they are on both class paths;
#  2. Debian's aapt builds R (for the app, its own R packages and every AAR package) and the
#     resource package Robolectric loads, from the manifest, res/, assets/ and the AARs' res/;
#  3. gcc builds src/main/cpp into target/native/libnative-lib.so.
# Usage: build/android.sh <target dir> <java home>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
java_home=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=com.fenreren.impl:com.taobao.weex:com.alibaba.weex
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && unzip -q -o "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -o -q "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for lib in "$aar"/libs/*.jar; do
    [ -f "$lib" ] && unzip -o -q "$lib" -d "$target/classes" -x 'META-INF/*'
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brilara.android
EOF

if [ -d "$base/src/main/cpp" ]; then
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    "$base"/src/main/cpp/*.c -o "$target/native/libnative-lib.so" -lpthread
fi
