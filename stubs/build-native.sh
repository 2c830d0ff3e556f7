#!/usr/bin/env bash
# Builds the device stand-in's JNI library from stubs/src/main/c/*.c into <build dir>/native.
set -eu
out="$1/native"; jdk="$2"
mkdir -p "$out"
shopt -s nullglob
src=(stubs/src/main/c/*.c)
[ ${#src[@]} -eq 0 ] && exit 0
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" "${src[@]}" -o "$out/libdevicestub.so"
# ParentProcessMonitor loads its natives as "parentmon" (parentmon.c).
ln -sf libdevicestub.so "$out/libparentmon.so"
