#!/bin/bash
# usage: aar-res.sh <basedir> <builddir> <framework-res.apk>
# Unpacks the AARs listed by dependency:build-classpath (target/aar-main.txt, aar-test.txt), puts their classes
# on the main or test classpath, and runs aapt over the app's and the AARs' resources to make R and resources.ap_.
set -euo pipefail
BASE=$1; T=$2; FW=$3
AARS=$T/aars; rm -rf "$AARS" "$T/generated-sources/r"; mkdir -p "$AARS" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
main=$(cat "$T/aar-main.txt"); all=$(cat "$T/aar-test.txt")
RES=(); PKGS=()
IFS=: read -ra ALL <<< "$all"
for f in "${ALL[@]}"; do
  [ -n "$f" ] || continue
  d=$AARS/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [[ ":$main:" == *":$f:"* ]]; then dest=$T/classes; else dest=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" && rm -rf "$dest/META-INF"
  if [[ "$dest" == "$T/classes" ]]; then
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
# Debian's aapt cannot read <id name="x"/> in some AAR values files
for v in "$AARS"/*/res/values*/values*.xml; do
  [ -f "$v" ] && sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$v"
done
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${RES[@]}" -A "$BASE/src/main/assets" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=singa.fa.stud.ch
P
