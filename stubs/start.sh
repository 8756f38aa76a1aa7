#!/usr/bin/env bash
# Starts the app: builds it, starts the backend replacement (stubs/backend) on a free port of
# 127.0.0.1 and runs the app from its launcher under Robolectric (stubs/launcher), tapping the
# view ids given as arguments in order. Example: bash stubs/start.sh black button_anonymous
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java -cp "$cp" backend.StoryBackend "$port" &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
until python3 -c "import socket; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null; do sleep 0.2; done
java -cp "$cp" -Dbackend.url="http://127.0.0.1:$port/" -Drobolectric.usePreinstrumentedJars=false \
  launcher.StartApp "$@" 2>&1 | { grep -vE '^(WARNING|SLF4J|Invalid ID 0x0+\.$|\[Robolectric\] WARN: Android SDK)' || true; }
