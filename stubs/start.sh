#!/usr/bin/env bash
# Starts the app on the device stand-in (Robolectric) and reads the user's commands from standard input.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dgotube.server=http://127.0.0.1:${PORT:-8089} \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" device.Device
