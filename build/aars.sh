#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files into target/aar/<name>, and its classes.jar
# (with any jars under libs/) into target/aar-classes, copied into target/classes, where they sit on
# the compile and test class path.
set -euo pipefail
target=${1:-target}
mkdir -p "$target/aar" "$target/aar-classes" "$target/classes"
for file in "$target"/aar-files/*.aar; do
  [ -f "$file" ] || continue
  dir="$target/aar/$(basename "$file" .aar)"
  if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/aar-classes" >/dev/null; fi
  done
done
cp -r "$target/aar-classes/." "$target/classes/"
