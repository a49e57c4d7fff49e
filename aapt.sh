#!/usr/bin/env bash
# Android resource step of the Maven build (run by maven-antrun-plugin in generate-sources).
#
#  1. Unpacks every *.aar that maven-dependency-plugin copied into MAIN_AAR_DIR and
#     TEST_AAR_DIR into a folder of the same name without ".aar" (classes.jar, res/, R.txt,
#     AndroidManifest.xml, ...). The pom then unzips the classes.jar files onto the classpath.
#  2. Runs aapt (v1, Debian package "aapt") once over the app's res/ dirs (highest priority;
#     APP_RES_DIR may list several, separated by ":", and missing ones are skipped)
#     plus the res/ of every main AAR (overlays, --auto-add-overlay), against the API 29
#     framework-res.apk (Debian package "android-framework-res"). It writes R.java for the
#     app package and, via --extra-packages, for every library package whose R.txt is not
#     empty (their classes.jar reference those R classes), and packages the resource APK
#     (binary manifest + resources.arsc + res/) that Robolectric loads.
#
# usage: aapt.sh MANIFEST APP_RES_DIR GEN_DIR OUT_APK FRAMEWORK_RES_APK MAIN_AAR_DIR TEST_AAR_DIR
# env:   AAPT  (default: aapt)
#        EXTRA_PACKAGES  more R packages to write, separated by ":" (source trees without an AAR)
#        JAR   (default: jar; used only when unzip is not installed)
set -euo pipefail

if [ $# -ne 7 ]; then
  echo "usage: $0 MANIFEST APP_RES_DIR GEN_DIR OUT_APK FRAMEWORK_RES_APK MAIN_AAR_DIR TEST_AAR_DIR" >&2
  exit 2
fi
manifest=$1 app_res=$2 gen_dir=$3 out_apk=$4 framework_res=$5 main_aars=$6 test_aars=$7
aapt_bin=${AAPT:-aapt}

if ! command -v "$aapt_bin" >/dev/null 2>&1; then
  echo "aapt.sh: '$aapt_bin' not found (Debian: apt-get install aapt android-framework-res)" >&2
  exit 1
fi
if [ ! -f "$framework_res" ]; then
  echo "aapt.sh: $framework_res not found (Debian: apt-get install android-framework-res)" >&2
  exit 1
fi

# 1. unpack the AARs
unpack() { # unpack AAR DIR
  rm -rf "$2"
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && "${JAR:-jar}" xf "$1")
  fi
}
for dir in "$main_aars" "$test_aars"; do
  mkdir -p "$dir"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    unpack "$aar" "${aar%.aar}"
  done
done

# AARs built by aapt2 may declare ids as <id name="x"/>; aapt v1 only knows <item type="id" name="x"/>
find "$main_aars" -path '*/res/values*' -name '*.xml' \
  -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# 2. aapt
res_args=()
IFS=: read -ra app_res_dirs <<< "$app_res"
for d in "${app_res_dirs[@]}"; do
  [ -d "$d" ] && res_args+=(-S "$d")
done
IFS=: read -ra packages <<< "${EXTRA_PACKAGES:-}"
for aar in "$main_aars"/*.aar; do
  [ -e "$aar" ] || continue
  lib=${aar%.aar}
  if [ -d "$lib/res" ]; then
    res_args+=(-S "$lib/res")
  fi
  if [ -s "$lib/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then
      packages+=("$pkg")
    fi
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi

rm -rf "$gen_dir"
mkdir -p "$gen_dir" "$(dirname "$out_apk")"
"$aapt_bin" package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework_res" \
  "${res_args[@]}" \
  -J "$gen_dir" \
  ${extra[@]+"${extra[@]}"} \
  -F "$out_apk"
echo "aapt.sh: R.java for the app + ${#packages[@]} library packages, resource APK $out_apk"
