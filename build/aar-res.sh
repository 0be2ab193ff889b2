#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go on the
# class path (test-only AARs into test-classes), and aapt links their res with the app's into the
# R sources and target/resources.ap_, the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res) pkgs=
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/x/$name
  classes=$t/classes
  [ -f $t/aar/main/$name.aar ] || classes=$t/test-classes
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
  if [ $classes = $t/classes ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "${pkgs#:}" -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_
