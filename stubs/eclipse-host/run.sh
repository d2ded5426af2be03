#!/bin/bash
# Stand-in for an installed Eclipse IDE with the S plug-ins: builds parts 002-005 (compile only),
# resolves an Eclipse 4.26 workbench from Maven Central (pom.xml here), lays it out for the Equinox
# launcher with the S plug-ins as bundles (layout.py) and starts it under Xvfb.
#   stubs/eclipse-host/run.sh [seconds]    start, wait that long (default 60), give the workbench
#   window the focus (Xvfb has no window manager; the S plug-in starts its work on the first window
#   activation), take screenshot.png 20 s later, press Enter on a dialog shown then, and stop the
#   workbench if it is still up 30 s after that. The OSGi console's answers (bundle states, the
#   plug-ins' extensions) go to workbench.log with the workbench's own log.
# Environment: HOST_DIR (default target/eclipse-host), SPLUS_SHOME (default shome/ of the repo).
set -e
here=$(cd "$(dirname "$0")" && pwd)
repo=$(cd "$here/../.." && pwd)
host=${HOST_DIR:-$repo/target/eclipse-host}
secs=${1:-60}
shome=${SPLUS_SHOME:-$repo/shome}
[ -d "$shome" ] || { shome=$host.shome; mkdir -p "$shome"; }

mvn -B -q -f "$repo/pom.xml" compile -pl 003_eclipse,004_debug,005_server -am
mvn -B -q -f "$repo/pom.xml" compile dependency:build-classpath -pl 002_dorvilix -am \
    -Dmdep.includeScope=runtime -Dmdep.outputFile="$host.cp002"
mvn -B -q -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$host.jars"
python3 "$here/layout.py" "$host.jars" "$host" "$repo" "$host.cp002"

cd "$host"
launcher=$(ls plugins/org.eclipse.equinox.launcher_*.jar)
xvfb-run -a -s "-screen 0 1280x900x24" bash -c "
  rm -f console.in; mkfifo console.in
  java -Dsplus.shome='$shome' -Djava.library.path='$shome/newfun/lib' \\
       -jar $launcher -data '$host/workspace' -consoleLog -nosplash -console < console.in > '$host/workbench.log' 2>&1 &
  pid=\$!
  exec 3> console.in
  sleep $secs
  xdotool windowfocus \$(xdotool search --onlyvisible --name . | head -1)
  sleep 20
  echo 'ss com.dorvilix' >&3
  for b in com.dorvilix.splus.eclipse com.dorvilix.splus.eclipse.debug com.dorvilix.splus.eclipse.server; do echo \"ns -v \$b\" >&3; done
  sleep 5
  import -window root '$host/screenshot.png' || true
  xdotool key Return
  for i in \$(seq 30); do kill -0 \$pid 2>/dev/null || break; sleep 1; done
  if kill -0 \$pid 2>/dev/null; then echo 'workbench still running: stopped'; kill \$pid; else echo 'workbench closed by itself'; fi
  exec 3>&-
  wait \$pid 2>/dev/null || true"
grep -E '^[0-9]+[[:space:]]+[A-Z]+[[:space:]]+com.dorvilix' "$host/workbench.log" | sort -u
echo "log: $host/workbench.log  screenshot: $host/screenshot.png"
