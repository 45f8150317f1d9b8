#!/usr/bin/env bash
# The Android part of the build, run by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin has listed every AAR, transitive and test-scoped ones too, in target/aars.txt.
#   - unzips each AAR's classes.jar and libs/*.jar into target/classes, so javac, kotlinc and
#     surefire all see them
#   - runs Debian's aapt (apt-get install aapt android-framework-res; framework resources of API 29)
#     over the app's res/ and every AAR's res/ (rewriting the little AAPT2-only syntax aapt rejects):
#     R.java for the app package and for every library package that has resources (R.txt), all with
#     the same ids, compiled into target/classes; and target/resources.ap_ (resources + assets)
#   - writes target/test-classes/com/android/tools/test_config.properties for Robolectric, which
#     (4.18.1) reads android_merged_manifest, android_resource_apk and android_custom_package
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-build.sh needs Debian's aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

rm -rf $T/r-src $T/assets $T/aar-unpacked $T/src
mkdir -p $T/classes $T/r-src $T/assets $T/aar-unpacked $T/test-classes/com/android/tools
res=() pkgs=()
i=0
for aar in $(tr ':' '\n' < $T/aars.txt | sort); do
  i=$((i + 1)); d=$T/aar-unpacked/$i-$(basename "$aar" .aar)
  unzip -qqo "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || [ $? -eq 11 ]  # 11: some names absent
  manifest=$d/AndroidManifest.xml
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d $T/classes; fi
  done
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
  if [ -d "$d/res" ]; then
    # AAPT2 syntax that aapt (v1) rejects: <id name=".."/>, a format on a redeclared android: attr,
    # and @id/x used in an XML file before (or without) an @+id/x
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)"); fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res[@]}" -A $T/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/r-src -F $T/resources.ap_
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes $(find $T/r-src -name R.java)

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
