#!/bin/bash
# Starts the stand-in media server on ports 11000 and 11001 and runs the example against it:
#   bash example/run.sh
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/stand-in.classpath
STAND_IN_NO_BUILD=1 bash stubs/mediaserver/run.sh --text-port 11000 --data-port 11001 &
trap "kill $!" EXIT
until (exec 3<>/dev/tcp/127.0.0.1/11001) 2>/dev/null; do sleep 0.2; done
java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "target/test-classes:target/classes:$(cat target/stand-in.classpath)" example.ServerExample 127.0.0.1 11000 11001
