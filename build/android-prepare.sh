#!/usr/bin/env bash
# Makes the Android parts Maven can't: unpacks the AAR and apklib archives that
# maven-dependency-plugin copied into target/android-archives (their classes into
# target/classes, androidx.test's into target/test-classes), generates R with aapt from
# src/main/res and the archives' res, and writes Robolectric's test_config.properties.
# Usage: build/android-prepare.sh BASE_URL   (run from the project folder)
set -euo pipefail
base_url=$1
t=target
archives=$t/android-archives
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-res/values $t/generated-sources/r

# unzip's exit code 11 (nothing matched) is not an error: some classes.jar hold only META-INF.
unpack() { unzip -qo "$@" || [ $? -eq 11 ]; }

res_args=(-S $t/generated-res -S src/main/res)
packages=mobility.insign.library.socialnetwork
for archive in "$archives"/*.aar "$archives"/*.apklib; do
    dir=${archive%.*}
    if [ ! -d "$dir" ] || [ "$archive" -nt "$dir" ]; then
        rm -rf "$dir"
        unpack "$archive" -d "$dir"
        out=$t/classes
        case $(basename "$dir") in androidx.test*) out=$t/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unpack "$jar" -x 'META-INF/*' -d $out
        done
        touch "$dir"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done

cat > $t/generated-res/values/base_url.xml <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="base_url" translatable="false">$base_url</string>
</resources>
XML

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    "${res_args[@]}" -A src/main/assets -J $t/generated-sources/r \
    --extra-packages "$packages" -F $t/resources.ap_
# aapt writes a Manifest.java into every package for the C2D_MESSAGE permission; the app keeps
# its own ot.themworld_smartphone.Manifest.
find $t/generated-sources/r -name Manifest.java -delete

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ot.themworld_smartphone
PROPS
