#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes beside the app's, and runs aapt
# over the app's and the AARs' resources: R for the app package and every other R package the code
# reads, and the resource APK (with the app's assets) that Robolectric loads.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
for a in $t/aar/*.aar; do d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes; done
res=""; pk="com.garsavel.mskt.video:androidx.media:com.airbnb.lottie:me.jessyan.autosize:androidx.legacy.v4"
for d in $t/aar/*/; do [ -d "$d/res" ] && res="$res -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk="$pk:$p"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$pk"
