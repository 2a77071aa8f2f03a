#!/bin/bash
# Does the Android build's resource part for Maven: the AARs that copy-dependencies left in target/aar
# give their classes to target/classes and their res/ to aapt, which links them with the app's own
# into R (compiled into target/classes) and the resource apk that Robolectric reads.
set -e
cd target
rm -rf aar/x r && mkdir -p aar/x r classes
res=() pkgs=()
for a in aar/*.aar; do
  d=aar/x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
