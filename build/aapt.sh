#!/bin/bash
# Called by maven-antrun in generate-sources, after maven-dependency-plugin copied every AAR
# to target/aar-files/; each is unzipped to target/aars/<groupId>.<artifactId>-<version>/.
#  1. puts each AAR's classes.jar (and libs/*.jar) contents into target/classes (=> on javac/surefire class path)
#  2. runs Debian's aapt v1: app res + every AAR's res -> R.java for the app AND for each library package,
#     plus target/resources.ap_ (compiled resources apk for Robolectric binary mode).
set -euo pipefail
TARGET="$1"; FRAMEWORK="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$TARGET/aars"; CLASSES="$TARGET/classes"; GEN="$TARGET/generated-sources/r"
command -v aapt >/dev/null || { echo "aapt missing: run setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$CLASSES" "$GEN" "$AARS"
for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -d "$AARS/$n" ]; then
    unzip -qo "$f" -d "$AARS/$n"
    # aapt2-only syntax that aapt v1 rejects:  <id name="x"/>  and  <attr format=".." name="android:x"/>
    if [ -d "$AARS/$n/res" ]; then
      find "$AARS/$n/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      # aapt v1 does not resolve forward @id/ references inside a library layout: make them @+id/
      find "$AARS/$n/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
done
RES_ARGS=(); PKGS=()
for d in "$AARS"/*/; do
  d="${d%/}"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # only libraries that reference their own R (non-empty R.txt) need an R class
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then PKGS+=("$p"); fi
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx -e 'com.ordertiger' -e 'androidx.cardview' -e 'androidx.lifecycle.ktx' -e 'androidx.lifecycle.viewmodel.ktx' -e 'androidx.savedstate.ktx' | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$TARGET/resources.ap_"
echo "aapt: $(echo "${RES_ARGS[@]}" | grep -o -- '-S' | wc -l) library res dirs, R for $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra packages"
