#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars: their jars into target/classes; their resources are
# linked with the app's by Debian's aapt into target/resources.ap_, which writes R for every package.
set -e
cd target
mkdir -p classes generated-sources/r
res=()
pkgs=()
for a in aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d classes
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  # AndroidX 1.0.0 defines the support library's attributes in another format: its R is written, its res not linked.
  case "$d" in aars/androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -J generated-sources/r -F resources.ap_
