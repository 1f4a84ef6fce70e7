#!/bin/sh
# Builds the replacements of the native libraries that the code loads with System.loadLibrary:
# every folder stubs/native/NAME/ (C files) becomes target/native/libNAME.so. Run by Maven
# (exec-maven-plugin); needs gcc and a JDK (jni.h).
set -e
T=$PWD/target/native
JH=$(dirname $(dirname $(readlink -f $(which javac))))
mkdir -p $T
for d in stubs/native/*/; do
  [ -d "$d" ] || continue
  n=$(basename $d)
  gcc -shared -fPIC -O2 -Wall -I$JH/include -I$JH/include/linux -o $T/lib$n.so $d*.c
done
