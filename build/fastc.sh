#!/usr/bin/env bash
# Developer aid: a fast javac check outside Maven. Run `mvn -q generate-sources` once first (AARs, R).
#   build/fastc.sh OUT [SOURCE...]   compiles the given sources (default: src/main/java, stubs/ and
#   the generated R) into OUT, with the pom's class path; errors go to OUT/errors.txt, and a count by
#   file and by missing symbol to OUT/summary.txt.
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd); shift
cd "$base"
if [ ! -f target/cp.txt ] || [ pom.xml -nt target/cp.txt ]; then
  mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
fi
cp="$(cat target/cp.txt):$base/target/classes"
if [ $# -eq 0 ]; then set -- src/main/java stubs target/generated-sources/r; fi
find "$@" -name '*.java' 2>/dev/null > "$out/sources.txt"
rm -rf "$out/classes"; mkdir -p "$out/classes"
javac -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 100000 -d "$out/classes" -cp "$cp" @"$out/sources.txt" > "$out/errors.txt" 2>&1
{
  echo "errors: $(grep -c ': error:' "$out/errors.txt")"
  echo "== by file"; grep ': error:' "$out/errors.txt" | cut -d: -f1 | sed "s|$base/||" | sort | uniq -c | sort -rn | head -60
  echo "== by missing symbol"; grep -A3 'cannot find symbol' "$out/errors.txt" | grep 'symbol:' | sed 's/^ *//' | sort | uniq -c | sort -rn | head -80
  echo "== by missing package"; grep -o 'package [a-zA-Z0-9_.]* does not exist' "$out/errors.txt" | sort | uniq -c | sort -rn | head -60
} > "$out/summary.txt"
head -3 "$out/summary.txt"
