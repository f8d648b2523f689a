#!/usr/bin/env bash
# Unpacks the AARs, merges their classes into one jar, and links the app's and the AARs' resources with aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target; main=../src/main
if [ ! -f $t/aar-classes.jar ] || [ -n "$(find $t/aar-files -newer $t/aar-classes.jar)" ]; then
  rm -rf $t/unpack $t/merge; mkdir -p $t/unpack $t/merge
  for f in $t/aar-files/*.aar; do
    d=$t/unpack/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/merge; done
  done
  rm -f $t/merge/META-INF/*.SF $t/merge/META-INF/*.RSA $t/merge/META-INF/*.DSA
  (cd $t/merge && zip -qr ../aar-classes.jar .)
fi
res=(); pkgs=()
for d in $t/unpack/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $t/r; mkdir -p $t/r
assets=(); [ -d $main/assets ] && assets=(-A $main/assets)
aapt package -f -m --auto-add-overlay -M $main/AndroidManifest.xml -S $main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/r -F $t/res.ap_ 2>&1 | grep -v 'nothing matches overlay file\|for flavor' || true
[ -f $t/res.ap_ ] && [ -f $t/r/com/quadarel/genius/R.java ]
