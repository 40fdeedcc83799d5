#!/usr/bin/env bash
# Unpacks the AARs, links the resources with aapt into the R classes and the resource APK that Robolectric reads,
# and builds the JNI stand-ins in stubs/native. Argument: the build directory.
set -e
cd "$(dirname "$0")"; T=${1:-target}; rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/native
S=""; P=""
for f in $T/aar/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar-x/$n; (cd $T/aar-x/$n && unzip -qo $f)
  [ -f $T/aar-x/$n/classes.jar ] && (cd $T/classes && unzip -qo $T/aar-x/$n/classes.jar -x 'META-INF/*')
  if [ -d $T/aar-x/$n/res ]; then sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $T/aar-x/$n/res/values/values.xml 2>/dev/null || true; S="$S -S $T/aar-x/$n/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-x/$n/AndroidManifest.xml | head -1)"; done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  --custom-package com.valrevia --extra-packages com.alpha.runes:com.alipay.sdk$P \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
# the app's own R (com.galtalix.mtj64.jg) is hand-written; its ids are pinned by res/values/public.xml
rm -rf $T/generated-sources/r/com/galtalix
J=$(dirname $(dirname $(readlink -f $(which javac))))
for c in stubs/native/*.c; do [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I$J/include -I$J/include/linux -o $T/native/lib$(basename $c .c).so $c; done
# certificate of the HTTPS speed stand-in (RunesRoutes), also the trust store the tests and the start name
# (made again when an earlier build's certificate lacks a host)
keytool -list -v -keystore $T/runes-speed.p12 -storepass changeit 2>/dev/null | grep -q 'DNSName: api.speed.example' || {
  rm -f $T/runes-speed.p12; keytool -genkeypair -keystore $T/runes-speed.p12 -storetype PKCS12 -storepass changeit -alias runes \
  -keyalg RSA -validity 3650 -dname CN=api.runes-speed.example -ext SAN=dns:api.runes-speed.example,dns:api.speed.example >/dev/null 2>&1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.galtalix.mtj64.jg
P
