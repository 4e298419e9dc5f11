#!/bin/sh
# Builds the stand-ins for the native engines: each folder stubs/jni/<name>/ becomes
# target/jni/lib<name>.so, which the tests find through -Djava.library.path=target/jni.
set -e
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/jni
for d in stubs/jni/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "target/jni/lib$n.so" "$d"*.c -lm
done
