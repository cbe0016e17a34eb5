#!/bin/sh
# Unpacks the AARs' classes onto the class path, merges the app's and the AARs' resources with aapt,
# writes R.java for each package and the resource APK that Robolectric reads.
set -e
t=target
# Hilt writes the app's root component only when no earlier run's root is on the class path: drop it
rm -rf $t/generated-sources/kapt $t/generated-sources/kaptKotlin $t/kaptStubs $t/kapt-classes $t/classes/com/velmelor
[ -d $t/classes ] && find $t/classes -name "*_com_velmelor_*" -delete
mkdir -p $t/classes $t/generated-sources/r
res="-S src/main/res"; pkgs=""
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/MANIFEST.MF' || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) reads <id> as <item type="id">, takes no format on android: attrs, and its framework (API 29) has no android:lStar
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -e '/android:lStar/d' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#<id name="\([^"]*\)"\( */>\|></id>\)#<item type="id" name="\1"/>#g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "com.calletra.sharedcore:com.inmobi.cmp$pkgs" -m -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velmelor.app
P
