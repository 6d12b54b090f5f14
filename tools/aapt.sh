#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and target/test-aar, puts their classes beside the
# app's (Maven puts no AAR on a class path), and compiles the app's resources and theirs with Debian's
# aapt: R.java for the app and for every AAR package that has resources, and the resource apk that
# Robolectric reads.
set -e
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar target/test-aar/*.aar; do
  dir=${aar%.aar}
  classes=target/classes
  [[ $aar == target/test-aar/* ]] && classes=target/test-classes
  python3 -m zipfile -e "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && python3 -m zipfile -e "$jar" "$classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
