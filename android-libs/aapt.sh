#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes, compiles their res/ together with the project's own
# src/main/res by Debian's aapt (aapt 1: three rewrites of the AARs' values make them readable to it),
# generates R for the manifest's package and every AAR's, and tells Robolectric where the resources are.
set -euo pipefail
target=$1 main=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $framework ] || { echo "aapt.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }
res=$target/aar-res gen=$target/generated-sources/r
rm -rf "$res" "$gen" "$target/aar"
mkdir -p "$res" "$gen" "$target/classes/com/android/tools"
sources=() packages=()
for file in "$target"/aars/*.aar; do
  name=$(basename "$file" .aar) aar=$target/aar/$name/
  mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    cp -r "$aar"res "$res/$name"
    sources+=(-S "$res/$name")
  fi
  if [ -s "$aar"R.txt ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done
# aapt 1 reads neither <id name="x"/>, a format on an android: attr of a styleable, nor API 31's android:lStar.
find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
  s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
  s/\s*<attr name="android:lStar"\s*\/>//g;
  s/\s*<item name="android:lStar">[^<]*<\/item>//g'
find "$res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/\s*android:lStar="[^"]*"//g'
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
extra=$(printf '%s\n' com.alvoto.usersnap_sdk "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${sources[@]}" "${assets[@]}" \
  -I $framework --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
manifest_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$main/AndroidManifest.xml" | head -1)
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(cd "$main" && pwd)/AndroidManifest.xml
android_custom_package=$manifest_package
PROPERTIES
