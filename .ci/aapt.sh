#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes in target/classes and builds resources + R classes with aapt.
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
cd "${1:-target}"
mkdir -p classes
for f in aar/*.aar; do d=${f%.aar}; rm -rf "$d"; unzip -q -o "$f" -d "$d"; [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes -x 'META-INF/*'; done
pk=""; res=""
for d in aar/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pk="$pk:$p"; [ -d "$d/res" ] && res="$res -S $d/res"
  [ -d "$d/res/values" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" -A "$top/src/main/assets" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --custom-package com.valrevia --extra-packages "${pk#:}"
