#!/usr/bin/env bash
# Links src/main/res with the res/ of every unpacked AAR through Debian's aapt: writes the R classes
# (the app's packages and each library package that reads its own R) and the resource APK that
# Robolectric loads (named in com/android/tools/test_config.properties on the test class path).
set -euo pipefail
aars=$1; out=$2; top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
for f in "$aars"/files/*/*.aar; do
  g=$(basename "$(dirname "$f")"); d="$aars/$g/$(basename "$f" .aar)"
  [ -f "$d/.unpacked" ] && [ "$d/.unpacked" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  # aapt 10 with that framework-res does not know android:lStar (API 31).
  # It wants <item type="id"> for <id>, and no format on an android: attribute that it already defines.
  [ -f "$d/res/values/values.xml" ] && find "$d/res/values" -name values.xml -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
    -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[a-z|]*" name="android:|<attr name="android:|g' {} +
  touch "$d/classes.jar" "$d/.unpacked"
done

res_args=(); pkgs="tv.caldelio.threeready.data.elisa"
for dir in "$aars"/*/*/; do
  [ -f "$dir/.unpacked" ] || continue
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" -I "$framework" \
  --custom-package tv.caldelio.threeready.ui --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=tv.caldelio.threeready.ui
PROPS
