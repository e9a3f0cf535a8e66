#!/usr/bin/env bash
# Makes every R class and the packed resources (target/resources.ap_) with Debian's aapt, from
# src/main/AndroidManifest.xml and src/main/res, with the res/ of each unpacked AAR as a library.
# Robolectric's binary resource mode reads the packed resources through test_config.properties.
set -euo pipefail
target=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
out="$target/generated-sources/r"
mkdir -p "$out" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=(com.baidu.facemoji.keyboard com.baidu.facemoji.input com.facemoji.common com.zalbetia)
for aar in "$target"/aar/*/; do
  manifest="$aar/AndroidManifest.xml"
  [ -f "$manifest" ] || continue
  case "$(basename "$aar")" in com.android.support.*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  -J "$out" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.facemoji.lite.indian
PROPS
