#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar-files, puts
# their classes into the compile output (Robolectric's own AARs into the test output), and builds
# R and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=()
for f in target/aar-files/*.aar; do
  d="target/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "../../../$f"); }
  case "$(basename "$f")" in monitor-*|espresso-*) out=target/test-classes ;; *) out=target/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "../../$j")
  done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:com.google.android.gms \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
