#!/usr/bin/env bash
# The Android part of the build, which Maven has no plugin for (run by exec-maven-plugin at generate-sources):
# unpacks the classes of the AARs that maven-dependency-plugin copied, compiles the app's resources and assets
# with those of the AARs through Debian's aapt into R classes and target/resources.ap_, and tells Robolectric
# where they are.
set -e
base=$1
target=$2
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
# Every package whose R the code imports; com.lanbetec.editimagesingleselector reads it as R2.
packages=com.base.common:com.image.singleselector:com.brinelin.imageeditlibrary:com.calvofen.splash.colorsplash
packages=$packages:com.mibenex.blurphoto:com.telvivo.photolib:image.beauty.com.imagebeauty:image.beauty.com.colordemo
packages=$packages:com.lanbetec.editimagesingleselector

unpack() { # unpack <aar> <classes dir>: prints the AAR's folder
    local dir=$target/aar-unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
    echo "$dir"
}

resources=()
for aar in "$target"/aar/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
for aar in "$target"/aar-test/*.aar; do
    if [ ! -f "$target/aar/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes" > /dev/null; fi
done

rm -rf "$gen" && mkdir -p "$gen"
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${resources[@]}" "${assets[@]}" -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"

r2=$gen/com/lanbetec/editimagesingleselector
sed 's/public final class R {/public final class R2 {/' "$r2/R.java" > "$r2/R2.java"
rm "$r2/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cameraeditor.adjustable
PROPS
