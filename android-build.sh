#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (Maven puts no AAR on a class
# path) and generates R and the binary resources (target/resources.ap_) with Debian's aapt.
# Usage: bash android-build.sh /path/to/framework-res.apk   (run from the project root by Maven)
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r
res_args=() packages=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    # androidx.test (brought by Robolectric) belongs on the test class path only
    case $name in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    tmp=$t/aar-res/$name
    rm -rf "$tmp" && mkdir -p "$tmp"
    unzip -q -o "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ] && [ $out = $t/classes ]; then
        res_args+=(-S "$tmp/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_
