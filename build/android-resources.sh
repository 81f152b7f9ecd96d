#!/usr/bin/env bash
# Puts the library AARs' classes on the class paths and makes R (one aapt run over the app's and the libraries' res),
# and writes Robolectric's test_config.properties. Run by Maven in generate-sources (see pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/tmp $t/aar-res
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  unzip -qo "$1" classes.jar -d "$t/aar-res/$name" 2>/dev/null && unzip -qo "$t/aar-res/$name/classes.jar" -d "$2"
  for jar in $(unzip -Z1 "$1" 'libs/*.jar' 2>/dev/null); do
    unzip -qo "$1" "$jar" -d "$t/aar-res/$name" && unzip -qo "$t/aar-res/$name/$jar" -d "$2"
  done
  unzip -qo "$1" 'res/*' -d "$t/aar-res/$name" 2>/dev/null || true
}
for aar in $t/aar/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar-test/*.aar; do
  [ -e "$t/aar/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done
res=()
for lib in com.google.android.material.material androidx.appcompat.appcompat; do res+=(-S "$t/aar-res/$lib/res"); done
for dir in $t/aar-res/*/res; do
  case "$dir" in *material.material/res|*appcompat.appcompat/res) ;; *) res+=(-S "$dir") ;; esac
done
packages=com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.activity:androidx.cardview
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.customview:androidx.drawerlayout:androidx.fragment
packages=$packages:androidx.loader:androidx.media:androidx.recyclerview:androidx.transition:androidx.vectordrawable.animated
packages=$packages:androidx.vectordrawable:androidx.viewpager:androidx.viewpager2:com.alexvasilkov.gestures:com.bumptech.glide
packages=$packages:com.google.android.exoplayer2.ui
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages $packages
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.rb.hd.mxplayer
CONF
