#!/usr/bin/env bash
# Android AARs in a plain Maven build (no Android SDK, no Gradle). Run by exec-maven-plugin in
# generate-sources, after dependency:build-classpath has listed the AARs Maven resolved.
#  1. unzips every resolved AAR into target/aars/<group>_<file name>/ (once; again when the AAR or this
#     script changes) and sanitizes its res/ for aapt v1
#  2. extracts classes.jar + libs/*.jar into target/classes (test-only AARs such as
#     androidx.test:monitor into target/test-classes): javac, kotlinc and surefire see them with
#     no further configuration
#  3. merges the AARs' manifests (application children + uses-permission) into the app's
#  4. runs aapt v1 over app res + all AAR res: R.java for the app package and for each library
#     package whose R class is referenced, plus the binary resource apk target/resources.ap_
#  5. writes target/generated-test-resources/aapt/com/android/tools/test_config.properties
# usage: aar-prep.sh <basedir> <build dir> <app package> [regex of AAR paths whose res/ to skip]
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; SKIP_RES=${4:-}
AARS=$OUT/aars
GEN=$OUT/generated-sources/aapt
TRES=$OUT/generated-test-resources/aapt
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_MANIFEST=$BASE/src/main/AndroidManifest.xml
MANIFEST=$OUT/merged-manifest/AndroidManifest.xml
# framework attributes newer than API 29 (aapt's framework-res.apk is Android 10) that newer
# androidx res use: dropped from res, aliased in R (androidx.core >= 1.7 uses lStar from API 31)
NEW_FW_ATTRS="lStar"
rm -rf "$OUT/src-main"   # the exclude list is applied afresh each build
mkdir -p "$AARS" "$GEN" "$TRES/com/android/tools" "$OUT/classes" "$OUT/test-classes"

# aapt v1 rejects some aapt2-era constructs found in AAR res; rewrite them:
#   <id name="x"/>                         -> <item type="id" name="x"/>
#   <attr format="..." name="android:x"/>  -> <attr name="android:x"/>  (no re-typing framework attrs)
#   android:lStar (API 31)                 -> removed
sanitize_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//'
  local a
  for a in $NEW_FW_ATTRS; do
    { grep -rlE "android:$a\\b" "$1" --include='*.xml' || true; } | xargs -r sed -i -E \
      -e "/<attr name=\"android:$a\"[^>]*\\/>/d" -e "s/[[:space:]]android:$a=\"[^\"]*\"//g"
  done
}

# Maven's resolution order (nearest first); main = compile+runtime scope, all = + test scope
tr ':' '\n' < "$AARS/main-aars.txt" | sed '/^$/d' > "$AARS/main.lst"
tr ':' '\n' < "$AARS/all-aars.txt"  | sed '/^$/d' > "$AARS/all.lst"

# App res, staged: aapt v1 knows no res/navigation*, so graphs move to xml* (@navigation/x ->
# @xml/x) and R gets a 'navigation' class with the same ids (R.navigation.x keeps compiling).
STAGE=$OUT/aapt-res
rm -rf "$STAGE"; mkdir -p "$STAGE"
if [ -d "$BASE/src/main/res" ]; then cp -r "$BASE/src/main/res/." "$STAGE/"; fi
navs=()
for nd in "$STAGE"/navigation*; do
  [ -d "$nd" ] || continue
  xd="$STAGE/xml${nd#"$STAGE"/navigation}"; mkdir -p "$xd"
  for x in "$nd"/*.xml; do navs+=("$(basename "$x" .xml)"); mv "$x" "$xd/"; done
  rmdir "$nd"
done
if [ ${#navs[@]} -gt 0 ]; then
  { grep -rl '@navigation/' "$STAGE" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
sanitize_res "$STAGE"

res_args=(-S "$STAGE")
asset_args=()
if [ -d "$BASE/src/main/assets" ]; then asset_args+=(-A "$BASE/src/main/assets"); fi
pkgs=()
aar_dir() {  # target/aars/<last group segment>_<artifactId>-<version>
  local g; g=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")
  echo "$AARS/${g}_$(basename "$1" .aar)"
}
while read -r aar; do
  dir=$(aar_dir "$aar")
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ] || [ "$0" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest=$OUT/classes
    if ! grep -qxF "$aar" "$AARS/main.lst"; then dest=$OUT/test-classes; fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class" "$dest/META-INF/versions"
    # R classes this AAR's code refers to (its own, sometimes others')
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -p "$j" '*.class' 2>/dev/null | LC_ALL=C grep -aoE '[A-Za-z0-9_/]+/R\$' || true; fi
    done | sed 's#/R\$$##; s#/#.#g' | sort -u > "$dir/r-refs.txt"
    if [ -d "$dir/res" ]; then sanitize_res "$dir/res"; fi
    touch "$dir/.unpacked"
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
  fi
  if [ -n "$SKIP_RES" ] && [[ "$aar" =~ $SKIP_RES ]]; then continue; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
done < "$AARS/all.lst"

# Library R classes: only packages that some AAR's byte code or the project's sources refer to
# (each extra R is a full copy of all ids: generating all of them costs javac a lot of time)
cat "$AARS"/*/r-refs.txt 2>/dev/null | sort -u > "$AARS/r-refs.all"
src_refs=$(grep -rhoE '\b[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\b' "$BASE/src" --include='*.java' --include='*.kt' 2>/dev/null \
  | sed 's/\.R$//' | sort -u || true)
r_pkgs=()
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  if grep -qxF "$p" "$AARS/r-refs.all" || grep -qxF "$p" <<< "$src_refs"; then r_pkgs+=("$p"); fi
done
# the app's own second R namespace (com.zalvidor.wave512.thinclient.R), from the same res
for p in $(grep "^${APP_PKG//./\\.}\." <<< "$src_refs" || true); do r_pkgs+=("$p"); done
extra=$(printf '%s\n' "${r_pkgs[@]}" | paste -sd: -)

# aapt v1 rejects forward references (@id/x used before the @+id/x that creates it, as in nav
# graphs and material layouts): declare every @+id/ name up front, in a last, lowest-priority dir.
IDS=$OUT/aapt-ids/values
mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_args[$i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/aapt_forward_ids.xml"
res_args+=(-S "$OUT/aapt-ids")

# Minimal manifest merge: every AAR's <application> children (providers, activities, services,
# meta-data such as com.google.android.gms.version) and <uses-permission>s join the app manifest;
# ${applicationId} -> app package. aapt and Robolectric both read the result.
mkdir -p "$(dirname "$MANIFEST")"
lib_app=""; lib_perm=""
while read -r aar; do
  m="$(aar_dir "$aar")/AndroidManifest.xml"; [ -f "$m" ] || continue
  lib_perm+=$(perl -0777 -ne 'while (/<uses-permission\b[^>]*\/>/gs) { (my $x = $&) =~ s/\s+/ /g; print "    $x\n" }' "$m")$'\n'
  lib_app+=$(perl -0777 -ne 'print "$1\n" if /<application\b[^>]*?(?<!\/)>(.*?)<\/application>/s' "$m")$'\n'
done < "$AARS/all.lst"
lib_perm=$(printf '%s\n' "$lib_perm" | sed '/^[[:space:]]*$/d' | sort -u)$'\n'
LIB_APP="$lib_app" LIB_PERM="$lib_perm" APP_PKG="$APP_PKG" perl -0777 -pe '
  s/<\/application>/$ENV{LIB_APP}    <\/application>/s;
  s/(\n[ \t]*<application\b)/\n$ENV{LIB_PERM}$1/s;
  s/\$\{applicationId\}/$ENV{APP_PKG}/g;
  s/\n\s*\n(\s*\n)+/\n\n/g;
  s/<manifest\b/<manifest xmlns:tools="http:\/\/schemas.android.com\/tools"/ if /tools:/ && !/xmlns:tools=/;
' "$APP_MANIFEST" > "$MANIFEST"

echo "[aar-prep] $(wc -l < "$AARS/all.lst") AARs, $((${#res_args[@]} / 2)) res dirs, R for $APP_PKG + ${#r_pkgs[@]} library packages"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${asset_args[@]}" \
  --custom-package "$APP_PKG" ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$OUT/resources.ap_"

# R.java: drop aapt's javadoc (5x smaller, javac much faster); alias styleable index fields of
# the dropped framework attrs: <Styleable>_android_<attr> = <Styleable>_<attr> (androidx declares
# an app-namespace twin), so library byte code that reads them still links.
find "$GEN" -name R.java -print0 | NEW_FW_ATTRS="$NEW_FW_ATTRS" xargs -0 -r -n 8 -P 4 perl -0777 -i -pe '
  s{/\*\*.*?\*/\n?}{}gs; s{^[ \t]*\n}{}gm;
  for my $a (split / /, $ENV{NEW_FW_ATTRS}) {
    my %have = map { $_ => 1 } /int (\w+_android_\Q$a\E)\s*=/g;
    my %twin = /int (\w+?)_\Q$a\E\s*=\s*(\d+);/g; my $add = "";
    for my $s (sort keys %twin) { next if $s =~ /_android$/; my $f = "${s}_android_$a";
      $add .= "        public static final int $f=$twin{$s};\n" unless $have{$f}; }
    s/(public static final class styleable \{\n)/$1$add/ if $add;
  }'

if [ ${#navs[@]} -gt 0 ]; then
  R_JAVA=$GEN/${APP_PKG//.//}/R.java
  {
    echo "    public static final class navigation {"
    for n in $(printf '%s\n' "${navs[@]}" | sort -u); do
      id=$(sed -n "/public static final class xml {/,/}/s/.* int $n *= *\\(0x[0-9a-f]*\\);/\\1/p" "$R_JAVA")
      echo "        public static final int $n=$id;"
    done
    echo "    }"
    echo "}"
  } > "$R_JAVA.nav"
  sed -i '$ d' "$R_JAVA"   # drop the closing brace of class R
  cat "$R_JAVA.nav" >> "$R_JAVA"; rm "$R_JAVA.nav"
fi

# Robolectric (binary resources mode) finds this on the test class path
cat > "$TRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
