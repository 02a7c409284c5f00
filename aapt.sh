#!/bin/bash
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for a in $T/aar/*.aar $T/aar-test/*.aar; do n=${a%.aar}; mkdir -p $n; (cd $n && unzip -qo ../../../$a); done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' && { unzip -qo ../../$d/classes.jar 'META-INF/*.kotlin_module' 2>/dev/null || true; })
done
for d in $T/aar-test/*/; do [ -f $d/classes.jar ] && (cd $T/test-classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*'); done
S=""; P=""
for d in $T/aar/*/; do
  if [ -d $d/res ]; then
    grep -rlE '<id name=' $d/res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    # this aapt rejects a format given again to an android: attribute, and ids used before their layout declares them
    grep -rl 'format="[^"]*" name="android:' $d/res | xargs -r sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
    [ -d $d/res/layout ] && grep -rl '"@id/' $d/res/layout | xargs -r sed -i 's#"@id/#"@+id/#g'
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
# the manifest with its ${applicationId} placeholders filled, as a Gradle build merges it
sed 's/\${applicationId}/com.Renrivo.android.slitte/g' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m -J $T/generated-sources/r -M $T/AndroidManifest.xml -S src/main/res -A src/main/assets $S --auto-add-overlay --extra-packages com.renrivo.documentscanner${P} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.Renrivo.android.slitte
P
