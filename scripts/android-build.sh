#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# puts each AAR's classes on the class path (main AARs into classes/, test AARs into test-classes/)
# and has Debian's aapt make R and the binary resource apk (resources.ap_) that Robolectric reads.
# Usage: android-build.sh <build directory> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar/unpacked
rm -rf "$work"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$work"

res_args=()
packages=()
for scope in main test; do
  [ "$scope" = main ] && out=$target/classes || out=$target/test-classes
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
    dir=$work/$scope/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$out" || [ $? -eq 11 ]
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" "${extra[@]}" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
