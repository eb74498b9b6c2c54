#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res for aapt),
# then has aapt write R for the app and every library package, and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
fw="$1"
t=target
mkdir -p $t/classes $t/aar-res $t/generated-sources/r
res_args=(-S src/main/res)
pkgs=com.prilaren.textedit:com.prilaren.resources
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aars/$name.aar")
    if [ -f "$dir/classes.jar" ]; then
      (cd $t/classes && jar xf "../aar-res/$name/classes.jar" && rm -rf META-INF)
    fi
    # Debian's aapt refuses a format on a framework attribute that a declare-styleable re-declares
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "$(realpath "$j")" && rm -rf META-INF); done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$pkg"
  fi
done
[ -f $t/aar/classes.jar ] || (cd $t/aar && jar xf monitor.aar classes.jar)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I "$fw" -F $t/resources.ap_
