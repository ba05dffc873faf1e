#!/bin/sh
# Stand-in for the Oracle server: makes the H2 database (Oracle mode) corpus.mv.db from the
# shipped schema when it is missing, then starts the program on it (or the class or .java
# file given, e.g. stubs/AppletHost.java). Run from the project's root.
set -e
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP=target/classes:$(cat target/classpath.txt)
[ -f corpus.mv.db ] || java -cp "$CP" org.h2.tools.RunScript -url "jdbc:h2:./corpus;MODE=Oracle" \
	-user CORPUS -password corpus -script stubs/setup.sql
exec java -cp "$CP" -Dcorpus.db.url="jdbc:h2:./corpus;MODE=Oracle;SCHEMA=CORPUS" \
	-Dcorpus.db.driver=org.h2.Driver "${1:-MainPanel}"
