#!/usr/bin/env bash
# Unzips the AARs that Maven copied into target/aars: their classes.jar and libs/*.jar into
# target/classes. Links the app's resources with the AARs' through Debian's aapt, which writes R
# for the app and for every AAR package (Compose and core read their own R at run time) and the
# resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
ARREL=$(cd .. && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/r-src"
mkdir -p "$T/classes" "$T/aar" "$T/r-src"

recursos=(-S "$ARREL/src/main/res")
paquets=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' > /dev/null
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    # aapt v1 with the framework of API 29 knows neither <id name="x"/> in values nor android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    recursos+=(-S "$d/res")
  fi
  paquet=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$paquet" ] && paquets+=("$paquet")
done

# The system colours of API 31 and later (Material's dynamic palette in values-v31/-v34) are not in
# Debian's framework of API 29: a second framework apk declares them under their SDK 35 ids, read from
# android.R.color of Robolectric's android-all. At run time Robolectric gives their real values.
mkdir -p "$T/colors-sistema/res/values"
echo '<manifest package="android"/>' > "$T/colors-sistema/AndroidManifest.xml"
{ echo '<resources>'
  javap -constants -cp "$T/android-all.jar" 'android.R$color' | sed -n 's/.* int \(system_[a-z_0-9]*\) = \([0-9]*\);/\1 \2/p' |
    while read -r nom id; do printf '<public type="color" name="%s" id="0x%08x"/><color name="%s">#000</color>\n' "$nom" "$id" "$nom"; done
  echo '</resources>'; } > "$T/colors-sistema/res/values/public.xml"
aapt package -f -x -M "$T/colors-sistema/AndroidManifest.xml" -S "$T/colors-sistema/res" -F "$T/colors-sistema.apk"

aapt package -f -m --auto-add-overlay \
  -M "$ARREL/src/main/AndroidManifest.xml" "${recursos[@]}" -I "$FRAMEWORK" -I "$T/colors-sistema.apk" \
  --extra-packages "$(IFS=:; echo "${paquets[*]}")" \
  -J "$T/r-src" -F "$T/recursos.apk"
javac -nowarn -d "$T/classes" $(find "$T/r-src" -name '*.java')

# Robolectric finds the manifest and the resources through this file on the class path.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ARREL/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/recursos.apk
android_custom_package=cat.spla.tuts
PROPS
