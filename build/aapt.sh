#!/usr/bin/env bash
# Unpacks each AAR's classes into the class path and makes R and the resources APK with Debian's aapt.
set -euo pipefail
aar=target/aar
rm -rf "$aar/x" "$aar/test-classes" target/generated-sources/r && mkdir -p "$aar/x" "$aar/test-classes" target/classes target/generated-sources/r target/android
res=() pkgs=()
for kind in main test; do
  for f in "$aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="$aar/x/$(basename "$f" .aar)"; unzip -qo "$f" -d "$d"
    out=target/classes; [ "$kind" = test ] && out="$aar/test-classes"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$out" || [ $? -eq 1 ]; fi; done
    rm -f "$out/META-INF/MANIFEST.MF"
    if [ "$kind" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      [ -f "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --custom-package com.britelin.spt.mobile ${extra:+--extra-packages "$extra"} \
  -J target/generated-sources/r --output-text-symbols target/android -F target/android/resources.ap_
