#!/bin/bash
# Quick compile check of some files, apart from Maven's build: makes R from the current res/ into a
# private folder and runs javac on the given files, pulling what they reference from the source roots.
# Prints the errors in the given files; the others are only counted.
# Usage: build/check.sh <name> File.java ...     (name keeps each caller's output apart)
set -u
cd "$(dirname "$0")/.."
name=$1; shift
out=/tmp/check-$name; rm -rf "$out"; mkdir -p "$out/r" "$out/classes"
cp=$(cat /tmp/wkw-cp.txt 2>/dev/null) || true
if [ -z "$cp" ]; then mvn -q -B dependency:build-classpath -Dmdep.outputFile=/tmp/wkw-cp.txt >/dev/null; cp=$(cat /tmp/wkw-cp.txt); fi
res=(-S src/main/res); for d in /tmp/wkw-libs/aar/main/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(sed -n 's:.*<aar.packages>\(.*\)</aar.packages>.*:\1:p' pom.xml)" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" > "$out/aapt.log" 2>&1 || { cat "$out/aapt.log"; exit 1; }
srcs=src/main/java; for d in stubs/*/; do [ -d "$d" ] && [ "$d" != stubs/server/ ] && srcs="$srcs:$d"; done
javac -nowarn -encoding UTF-8 -proc:none -implicit:class -Xmaxerrs 100000 -d "$out/classes" \
  -cp "/tmp/wkw-libs/classes:$cp" -sourcepath "$srcs:$out/r" "$@" > "$out/javac.log" 2>&1
for f in "$@"; do grep -A2 "^${f#./}:" "$out/javac.log"; done
echo "errors in these files: $(for f in "$@"; do grep -c "^${f#./}:[0-9]*: error" "$out/javac.log"; done | paste -sd+ | bc)," \
     "elsewhere: $(grep -c ': error' "$out/javac.log" | tr -d '\n') minus those"
