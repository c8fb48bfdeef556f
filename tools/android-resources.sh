#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# (copy-dependencies) has copied every AAR dependency to target/aar/{main,test}/<artifactId>.aar.
#  0. unzips each AAR to target/aar/{main,test}/<artifactId>/;
#  1. puts each AAR's classes.jar (and libs/*.jar) on the class path by extracting it into
#     target/classes (compile-scope AARs) or target/test-classes (test-scope AARs);
#  2. runs aapt once over the app's res + every library res, writing R.java for the app
#     package and for every library package, and the resource package target/resources.ap_.
set -euo pipefail

BASEDIR=${1:?usage: android-resources.sh BASEDIR}
TARGET="$BASEDIR/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
GEN="$TARGET/generated-sources/r"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract_jars() { # $1 = unpacked AAR dir, $2 = destination class directory
  local jar
  mkdir -p "$2"
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # -o overwrite, -q quiet; META-INF (MANIFEST.MF) is not wanted in target/classes.
    # unzip says "caution: excluded filename not matched" when a jar has no META-INF: drop that line.
    unzip -o -q "$jar" -x 'META-INF/*' -d "$2" 2>&1 | { grep -v '^caution: excluded filename not matched' || true; }
  done
}

shopt -s nullglob
for f in "$TARGET"/aar/main/*.aar "$TARGET"/aar/test/*.aar; do
  d="${f%.aar}"
  rm -rf "$d"
  unzip -q -o "$f" -d "$d"
done

RES_ARGS=()
PACKAGES=()
for aar in "$TARGET"/aar/main/*/; do
  extract_jars "$aar" "$TARGET/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES_ARGS+=(-S "${aar%/}/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
for aar in "$TARGET"/aar/test/*/; do
  extract_jars "$aar" "$TARGET/test-classes"
done

rm -rf "$GEN"
mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
