#!/usr/bin/env bash
# Starts the app on the device stand-in (Robolectric) and reads the user's commands from standard input.
set -e
cd "$(dirname "$0")/.."
out=$(realpath -m "${BUILD_DIR:-target}")
mvn -B -q test-compile dependency:build-classpath -Dbuild.dir="$out" -Dmdep.includeScope=test -Dmdep.outputFile="$out/classpath.txt" >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dgotube.server=http://127.0.0.1:${PORT:-8089} \
    -cp "$out/test-classes:$out/classes:$(cat "$out/classpath.txt")" device.Device
