#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aar: their classes
# go to target/classes, their resources to Debian's aapt, which makes R (target/r) and the resource
# apk (target/res.apk) that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
rm -rf target/aars target/r && mkdir -p target/aars target/classes target/r
res=(-S src/main/res) pkgs=
for aar in target/aar/*.aar; do
  d=target/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither <id name="x"/>, format= on android: attrs, nor forward @id/ references.
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
    s/(<attr name="android:[^"]*") format="[^"]*"/\1/g;
    s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package prime.james.online \
  --extra-packages "${pkgs#:}" -J target/r -F target/res.apk
