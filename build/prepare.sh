#!/bin/bash
# usage: prepare.sh <basedir> <targetdir>
# 1. explodes every AAR that Maven copied and puts its classes on the class path (target/classes);
# 2. links src/main/res over the AARs' res/ with Debian's aapt v1: R.java for the app package,
#    for every other R package the code imports and for each AAR package (same ids), and a resources apk;
# 3. links the sources that are in the build into target/src: src/main/java less build/excluded.txt, and stubs/.
set -euo pipefail
BASE=$1; T=$2
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
explode() { # <dir of .aar files> <explode dir> <classes dir>
  mkdir -p "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      # aapt2-only syntax that aapt v1 rejects
      find "$d" -path '*/res/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      if grep -qs '<macro ' "$d"/res/values*/*.xml; then
        perl -0777 -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' "$d"/res/values*/*.xml > "$d/macros.tsv"
        grep -rl '@macro/' "$d/res" | M="$d/macros.tsv" xargs perl -pi -e \
          'BEGIN{open F,"<",$ENV{M}; while(<F>){chomp; my($k,$v)=split /\t/; $m{$k}=$v}} 1 while s/\@macro\/(\w+)/$m{$1}/g; s/<macro name="[^"]*">[^<]*<\/macro>//g'
      fi
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    fi
    stamp="$3/META-INF/aar/$(basename "$f" .aar)"
    if [ ! -f "$stamp" ] || [ "$f" -nt "$stamp" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' -d "$3" || [ $? -eq 11 ]; fi
      done
      mkdir -p "$(dirname "$stamp")"; touch "$stamp"
    fi
  done
}
explode "$T/aar-files" "$T/aar" "$T/classes"
explode "$T/aar-test-files" "$T/aar-test" "$T/test-classes"

# the bundled event database, made from the SQL in data/
python3 "$BASE/build/eventdb.py" "$BASE" "$T/assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"
bash "$BASE/build/r.sh" "$BASE" "$T" "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.selbero.azimov
PROPS

# the sources in the build
rm -rf "$T/src"; mkdir -p "$T/src"
cp -as "$BASE/src/main/java/." "$T/src/"
grep -v '^\s*\(#\|$\)' "$BASE/build/excluded.txt" | sed 's#^src/main/java/##' | (cd "$T/src" && xargs -r rm -f --) || true
# after the excluded files go: a stand-in may take the place of an excluded tree copy
[ -d "$BASE/stubs/java" ] && cp -as "$BASE/stubs/java/." "$T/src/"
