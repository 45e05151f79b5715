#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path, links the app's resources with theirs using Debian's aapt into target/resources.ap_ with R
# for the app and for each library package, and tells Robolectric where the manifest and resources
# are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r
res=(-S src/main/res)
packages=com.evveza.colorpicker
for file in $out/aar/*.aar; do
    aar=${file%.aar}/
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes
    done
    if [ -d "$aar"res ]; then
        # aapt v1 knows ids declared as <item type="id">, not the newer <id> tag
        # aapt v1 knows ids declared as <item type="id">, not the newer <id> tag; and API 29's
        # framework-res.apk has no android:lStar (API 31), which androidx.core's ColorStateListItem
        # names: an attribute of the app's own keeps the R field that core reads, unset in every
        # colour here, so core takes its own lStar as it does below API 31.
        find "$aar"res -name '*.xml' -path '*/values*' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
        res+=(-S "$aar"res)
    fi
    if [ -s "$aar"R.txt ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "$packages"
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.evveza.timetable
PROPERTIES
