#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and runs Debian's aapt to make R.java
# and the resources apk (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/unpacked $t/generated-sources/r
mkdir -p $t/aar/unpacked $t/classes $t/test-classes $t/generated-sources/r

res=()
assets=()
pkgs=()
unpack() { # aar, classes dir, with resources
    local d=$t/aar/unpacked/$(basename "$1" .aar)
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    [ "$3" = yes ] || return 0
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
for f in $t/aar/main/*.aar; do unpack "$f" $t/classes yes; done
for f in $t/aar/classes-only/*.aar; do unpack "$f" $t/classes no; done
for f in $t/aar/test/*.aar; do [ -f "$f" ] && unpack "$f" $t/test-classes no; done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
    -A src/main/assets "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
