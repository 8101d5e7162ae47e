#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of the AARs that Maven copied
# (target/aar, target/aar-test) on the class paths and makes R with aapt from the app's
# resources and the libraries' resources. $1 = the framework-res.apk that aapt links against.
set -euo pipefail
cd target
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes generated-sources/r
res_args=() packages=()
for f in aar/*.aar aar-test/*.aar; do
  [ -f "$f" ] || continue
  d=aar-x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case "$f" in aar-test/*) out=test-classes ;; *) out=classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ "$out" = classes ] && [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  "${res_args[@]}" -I "$1" --extra-packages "$extra" -J generated-sources/r -F resources.ap_
