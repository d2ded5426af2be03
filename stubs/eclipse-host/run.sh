#!/bin/bash
# Stand-in for an installed Eclipse IDE with the S plug-ins: builds parts 002-005 (compile only),
# resolves an Eclipse 4.26 workbench from Maven Central (pom.xml here), lays it out for the Equinox
# launcher with the S plug-ins as bundles (layout.py) and starts it under Xvfb.
#   stubs/eclipse-host/run.sh [seconds]    run for that long (default 90), then screenshot and stop
# Environment: HOST_DIR (default target/eclipse-host), SPLUS_SHOME (default shome/ of the repo).
set -e
here=$(cd "$(dirname "$0")" && pwd)
repo=$(cd "$here/../.." && pwd)
host=${HOST_DIR:-$repo/target/eclipse-host}
secs=${1:-90}
shome=${SPLUS_SHOME:-$repo/shome}
[ -d "$shome" ] || { shome=$host.shome; mkdir -p "$shome"; }

mvn -B -q -f "$repo/pom.xml" compile -pl 003_eclipse,004_debug,005_server -am
mvn -B -q -f "$repo/pom.xml" dependency:copy-dependencies -pl 002_dorvilix \
    -DincludeScope=runtime -DoutputDirectory="$host.lib002"
mvn -B -q -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$host.jars"
python3 "$here/layout.py" "$host.jars" "$host" "$repo" "$host.lib002"

cd "$host"
launcher=$(ls plugins/org.eclipse.equinox.launcher_*.jar)
xvfb-run -a -s "-screen 0 1280x900x24" bash -c "
  java -Dsplus.shome='$shome' -Djava.library.path='$shome/newfun/lib' \
       -jar $launcher -data '$host/workspace' -consoleLog -nosplash > '$host/workbench.log' 2>&1 &
  pid=\$!
  sleep $secs
  import -window root '$host/screenshot.png' || true
  kill \$pid 2>/dev/null || true
  wait \$pid 2>/dev/null || true"
echo "log: $host/workbench.log  screenshot: $host/screenshot.png"
