#!/usr/bin/env bash
# Sem SDK Android: desempacota as AARs e gera com o aapt2 do Debian target/resources.ap_ e os R das bibliotecas.
set -e
t=target cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p $t/res $t/assets
cp -r $cap/assets/. src/main/assets/. $t/assets/
aapt2 compile --dir $cap/res -o $t/res/0.zip
r="-R $t/res/0.zip" pacotes=
for a in $t/dependency/*.aar; do
  d=$t/res/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/classes
  [ ! -d $d/res ] || { aapt2 compile --dir $d/res -o $d.zip; r="$r -R $d.zip"; }
  pacotes=$pacotes:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt2 compile --dir src/main/res -o $t/res/app.zip
aapt2 link --auto-add-overlay --non-final-ids -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml $r -R $t/res/app.zip -o $t/resources.ap_ \
  --java $t/generated-sources/r --custom-package com.getcapacitor.android --extra-packages ${pacotes#:}
