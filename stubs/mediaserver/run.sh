#!/bin/bash
# Starts the stand-in for the media server (which is not rebuilt here) in the foreground:
#   bash stubs/mediaserver/run.sh [--text-port 11000] [--data-port 11001] [--locator true] [--<key> <value>]...
# Each --a-b option sets the key a.b of stubs/mediaserver/data/server.properties.
set -e
cd "$(dirname "$0")/../.."
# STAND_IN_NO_BUILD=1 skips the build (the caller has built)
[ -n "$STAND_IN_NO_BUILD" ] || mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/stand-in.classpath >&2
exec java -cp "target/test-classes:target/classes:$(cat target/stand-in.classpath)" mediaserverstub.MediaServerStub "$@"
