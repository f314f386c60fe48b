#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR on the class path that
# maven-dependency-plugin wrote to target/classpath.txt, puts its classes into target/classes,
# and links src/main/res with the AARs' res/ through Debian's aapt into R.java (constant ids) and
# target/resources.ap_, which Robolectric loads through test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
pkgs=()
IFS=: read -r -a entries < "$t/classpath.txt" || true
for entry in "${entries[@]}"; do
    case "$entry" in
    *.aar)
        dir="$t/aar/$(basename "$entry" .aar)"
        unzip -q -o "$entry" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -d "$t/classes"
        done
        # uCrop is only compiled (nothing starts it); its res/ needs the old support library.
        case "$entry" in *ucrop*) continue ;; esac
        # The old support library's res/ repeats androidx's under the same names (the formats of
        # a few attrs differ): only its R class is generated, from androidx's resources.
        case "$entry" in */com/android/support/*) ;; *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
        ;;
    esac
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
    -J "$t/generated-sources/r" --custom-package com.elvorix.mesjidku --extra-packages "$extra" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.elvorix.mesjidku
PROPS
