#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path,
# makes R.java and the resource apk with aapt, and writes Robolectric's test config,
# the stub server's key and the hosts file that points the code's hosts at this machine.
set -euo pipefail
T=$(realpath -m "${1:-target}")
ADDR=${2:-127.0.0.1}
FW=/usr/share/android-framework-res/framework-res.apk
R_DIR=${R_DIR:-$T/generated-sources/r}
mkdir -p $T/classes $T/test-classes/com/android/tools $R_DIR $T/aar-x
res=(); pkgs=()
while IFS= read -r aar; do
  d=$T/aar-x/$(echo "${aar#$T/aar/}" | tr / _)
  d=${d%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  case "$aar" in */androidx/test/*) out=$T/aar-test-classes ;; *) out=$T/aar-classes ;; esac
  [ -n "${R_ONLY:-}" ] || for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $out || [ $? = 11 ]; }; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ "$out" = $T/aar-classes ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < <(find $T/aar -name '*.aar' | sort)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I $FW -A src/main/assets -J $R_DIR -F ${AP:-$T/resources.ap_}
[ -z "${R_ONLY:-}" ] || exit 0
cp -r $T/aar-classes/. $T/classes/
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zallelin.nologin
P
hosts=$(grep -rhoE 'https://[a-zA-Z0-9.-]+' src/main/java stubs 2>/dev/null | sed 's#.*//##' | sort -u || true)
for h in $hosts; do echo "$ADDR $h"; done > $T/stub-hosts
if [ ! -f $T/stub-server.p12 ]; then
  san=$(for h in $hosts localhost; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${san%,}" -keystore $T/stub-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit -noprompt 2>/dev/null
fi
