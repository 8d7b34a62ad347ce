#!/usr/bin/env bash
# Unpacks the AAR dependencies (main classes into target/classes, res for aapt) and runs Debian's aapt
# once, so that the app's R, each library's R and the resource apk share their ids.
# Arguments: the build directory and the resource apk to write.
set -euo pipefail
T=$1
APK=$2
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res=()
pkgs=()
for kind in main test; do
  for aar in "$T/aar/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    d="$T/aar-x/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # Robolectric's own test AARs stay in their folders: surefire adds their classes.jar.
    [ "$kind" = test ] && continue
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" -F "$APK"
