#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by the pom in generate-sources):
# unpack the androidx AARs, make R and the resource apk with Debian's aapt, make the binder
# interfaces from src/main/aidl with Debian's aidl, and tell Robolectric where the apk is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/unpacked && mkdir -p $T/aar/unpacked $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/aidl

res=() packages=()
for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar) dir=$T/aar/unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    # AARs the app runs with go to the main classes; the rest (androidx.test) only to the tests.
    out=$T/test-classes
    [ -f $T/aar/main/$name.aar ] && out=$T/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ $out = $T/classes ] || continue
    if [ -d "$dir/res" ]; then
        # aapt2-only syntax and an attribute newer than Debian's framework-res, made readable for aapt.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --min-sdk-version 24 --target-sdk-version 35 \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${res[@]}" \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl --lang=java -I src/main/aidl -p build/declared-types.aidl -o $T/generated-sources/aidl "$f"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lenovo.orionrobot
PROPS
