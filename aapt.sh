#!/usr/bin/env bash
# Maven can neither unpack an AAR nor put one on a class path, and has no Android resource step.
# This unpacks the AARs that Maven copied to target/aars/{main,test}, puts their classes into
# target/classes (main) and target/test-classes (test), makes R and target/resources.ap_ with
# Debian's aapt, and tells Robolectric where they are.
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() {
    for aar in "$T/aars/$1"/*.aar; do
        d=$T/aar/$1/$(basename "$aar" .aar)
        rm -rf "$d"; mkdir -p "$d" "$2"; unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$2"; fi
        done
    done
}
unpack main $T/classes
unpack test $T/test-classes

res=(-S src/main/res)
packages=()
rm -rf $T/assets $T/generated-sources/r; mkdir -p $T/assets $T/generated-sources/r
for d in $T/aar/main/*; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
    packages+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
    -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=io.brarerel.catifyme
PROPS
