#!/bin/bash
# generate-sources step (exec-maven-plugin). Usage: build-res.sh <basedir> <build-dir>
# Unpacks the AARs copied by maven-dependency-plugin, unzips their classes.jar (+ libs/*.jar) into
# target/classes (main) or target/test-classes (test scope) so javac and surefire see them, and runs
# Debian aapt v1: R.java for the app and every AAR package + the resource APK Robolectric loads.
set -euo pipefail
BASE=$1 OUT=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"

res_args=(-S "$BASE/src/main/res") asset_args=() pkgs=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
for scope in main test; do
  rm -rf "$OUT/aars/$scope"; mkdir -p "$OUT/aars/$scope"
  classes_dir=$OUT/classes; [ $scope = test ] && classes_dir=$OUT/test-classes
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d=$OUT/aars/$scope/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes_dir"; done
    [ $scope = main ] || continue
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && asset_args+=(-A "$d/assets")   # e.g. wdullaer's Roboto font
    # only AARs whose R.txt is non-empty reference an R class of their own
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd: -) || true
echo "$extra" | tr ':' '\n' > "$OUT/aar-packages.txt"

cmd=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES"
  "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"}
  ${extra:+--extra-packages "$extra"}
  -J "$OUT/generated-sources/r" -F "$OUT/vehicle-tracking.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"
"${cmd[@]}"
