#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (classes into target/classes, res/ beside it), then runs Debian's aapt:
# one R per package the code imports, and the resource APK that Robolectric loads.
# usage: aapt.sh <target dir> <framework-res.apk> <R output dir>
set -euo pipefail
target=$1 framework=$2 gen=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-unpacked" "$gen"
res_args=() packages=(com.oplus.ointent.api com.oplus.textintent.distribution coui.support.appcompat)
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" || [ $? -eq 11 ]
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    "${assets[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
