#!/bin/sh
# Runs stubs.MongoTools (stubs/java/stubs/MongoTools.java, the stand-in for the MongoDB tools) with the project's
# runtime classpath; called by stubs/bin/mongodump, stubs/bin/mongorestore and stubs/bin/mongo. The classpath
# (target/cp.txt) and the compiled stand-in (target/stub-tools) are built on first use.
ROOT=$(cd "$(dirname "$(readlink -f "$0")")/../.." && pwd)
CP="$ROOT/target/cp.txt"; OUT="$ROOT/target/stub-tools"; SRC="$ROOT/stubs/java/stubs/MongoTools.java"
if [ ! -s "$CP" ]; then
  (cd "$ROOT" && mvn -q dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/cp.txt >&2) || exit 1
fi
if [ ! -f "$OUT/stubs/MongoTools.class" ] || [ "$SRC" -nt "$OUT/stubs/MongoTools.class" ]; then
  javac -nowarn -d "$OUT" -cp "$(cat "$CP")" "$SRC" >&2 || exit 1
fi
exec java -cp "$OUT:$(cat "$CP")" stubs.MongoTools "$@"
