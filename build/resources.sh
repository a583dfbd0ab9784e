#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes into target/classes,
# their res/ and manifest beside them), then compiles src/main/res with theirs through Debian's aapt,
# writing app.R, the other R classes the code imports and each library's R, and the file through which
# Robolectric finds the compiled resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
packages=app.mobile.common.base.sede:app.sede.mobile.client.core
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --custom-package app --extra-packages "$packages"
here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=app
PROPS
