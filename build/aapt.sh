set -e
T=target; A=$T/aars
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); rm -rf $A/$n; mkdir -p $A/$n; unzip -q -o $f -d $A/$n; done
for f in $A/*/res/values/values.xml; do sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' $f; done
find $A -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
S=""; P=""
for d in $A/*/; do if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(grep -oE 'package="[^"]+"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi; done
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
# the code reaches anim as type 0x01 and attr as 0x04; aapt v1 wants attr first: swap them back
python3 build/swaptypes.py $T/resources.ap_ $T/generated-sources/r
for j in $A/*/classes.jar; do (cd $T/classes && unzip -q -o ../../$j -x 'META-INF/*'); done
cat > $T/test-classes/com/android/tools/test_config.properties <<E2
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fennolor.apps.superxfiplayer
E2
