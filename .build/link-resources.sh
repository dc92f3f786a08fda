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

# The app's assets with those of the AARs (android-device-names reads its database from them).
rm -rf "$out/merged-assets"; mkdir -p "$out/merged-assets"
for dir in "$aars"/*/*/assets; do [ -d "$dir" ] && cp -r "$dir"/. "$out/merged-assets"/; done
cp -r "$top/src/main/assets"/. "$out/merged-assets"/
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
  -A "$out/merged-assets" -I "$framework" \
  --custom-package tv.caldelio.threeready.ui --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# androidx.core reads android:lStar (0x01010647, API 31) in ColorStateListItem, which aapt could not link:
# put it back into each generated R's array, at its sorted place.
python3 - "$out/generated-sources/r" <<'PY'
import pathlib, re, sys
for r in pathlib.Path(sys.argv[1]).rglob("R.java"):
    text = r.read_text()
    m = re.search(r"int\[\] ColorStateListItem = \{([^}]*)\}", text)
    if not m or "ColorStateListItem_android_lStar" in text:
        continue
    ids = [int(x, 16) for x in re.findall(r"0x[0-9a-f]+", m.group(1))]
    at = sum(1 for i in ids if i < 0x01010647)
    ids.insert(at, 0x01010647)
    text = text.replace(m.group(0), "int[] ColorStateListItem = {\n            "
                        + ", ".join("0x%08x" % i for i in ids) + "\n        }")
    text = re.sub(r"int ColorStateListItem_(\w+) = (\d+);",
                  lambda f: "int ColorStateListItem_%s = %d;" % (f.group(1), int(f.group(2)) + (int(f.group(2)) >= at)), text)
    text = text.replace("public static final int[] ColorStateListItem",
                        "public static final int ColorStateListItem_android_lStar = %d;\n        public static final int[] ColorStateListItem" % at)
    r.write_text(text)
PY
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$out/merged-assets
android_custom_package=tv.caldelio.threeready.ui
PROPS
