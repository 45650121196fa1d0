#!/bin/sh
# Unpacks the AARs that Maven copied (classes onto the class paths, res/ to aapt) and runs Debian's aapt:
# R for com.ixdano.wkw and for the AARs that read their own resources, and the resource file Robolectric loads.
# Usage: aapt.sh <basedir> <target dir> <extra R packages, colon-separated>
set -e
base=$1; target=$2; packages=$3
for kind in main test; do
  [ "$kind" = main ] && classes=$target/classes || classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$classes" && unzip -q -o "$jar" -x 'META-INF/*')
    done
  done
done
set -- -S "$base/src/main/res"
for res in "$target/aar/main"/*/res; do
  [ -d "$res" ] && set -- "$@" -S "$res"
done
[ -d "$base/src/main/assets" ] && set -- "$@" -A "$base/src/main/assets"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "$@" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
