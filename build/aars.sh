#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the AARs listed in target/aars-*.txt, put their classes in
# target/classes (test-only ones in target/test-classes), run aapt over the app's and their resources
# (R sources and target/resources.ap_) and tell Robolectric where the manifest and resources are.
set -e
out=target/aar
rm -rf $out target/generated-sources/r
mkdir -p $out target/classes target/test-classes/com/android/tools target/generated-sources/r
res=(); pkgs=()
for aar in $(tr ':' ' ' < target/aars-test.txt); do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  dest=target/test-classes
  grep -qF "$aar" target/aars-main.txt && dest=target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $dest
  done
  if [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=king.tamil.tv
END
