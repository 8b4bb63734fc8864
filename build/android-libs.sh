#!/usr/bin/env bash
# Puts the classes of each Android library (AAR) on the class path (in the build's classes folder)
# and runs aapt over the app's res and the libraries' res: R for the app and each library package,
# and the resource APK and test config that Robolectric reads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
stamp="$target/aar-x/.unpacked"
if [ ! -f "$stamp" ]; then
    rm -rf "$target/aar-x"
    find "$target/aars" -name '*.aar' | sort | while read -r aar; do
        dir="$target/aar-x/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' 2>/dev/null || true
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
        done
    done
    rm -rf "$target/classes/META-INF"
    touch "$stamp"
fi
res_args=() packages=()
for dir in "$target"/aar-x/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=id.paprika.paprika
PROPS
