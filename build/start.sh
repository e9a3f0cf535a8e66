#!/usr/bin/env bash
# The start: builds, then runs the app under Robolectric (harness.StartApp), reading commands from
# standard input, one a line (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile </dev/null >&2
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt </dev/null >&2
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" harness.StartApp
