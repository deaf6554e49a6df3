#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar: their classes go to
# target/classes (so they are on the compile and test class paths), and aapt compiles
# src/main/res with every AAR's res into R.java files and target/resources.ap_.
# androidx.test:monitor (target/test-aar) goes to target/test-classes.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar file, class output folder
  local d=$t/unpacked/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  echo "$d"
}
for a in $t/test-aar/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes > /dev/null; done
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=$(unpack "$a" $t/classes)
  if [ -d "$d/res" ]; then
    # aapt v1 with API 29's framework-res does not know these newer values
    { grep -rlE 'android:lStar|<id name=|format="[^"]*" name="android:' "$d/res" || true; } | xargs -r sed -i -E \
      -e '/android:lStar/d' -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
