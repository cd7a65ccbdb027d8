#!/usr/bin/env bash
# Starts the console client of the SDK that holds this tools folder, from any working folder.
# JAVA_OPTS takes further JVM options: proxy settings, a trust store, a hosts file.
TOOLS="$(cd "$(dirname "$0")" && pwd)"
exec java -cp "$TOOLS/lib/*" -Dneo.base.location="$TOOLS" -Dneo.logging.location="$TOOLS/log" \
    -Dneo.process.name=$$ $JAVA_OPTS com.sap.jpaas.infrastructure.console.ConsoleClient "$@"
