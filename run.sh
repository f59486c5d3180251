#!/usr/bin/env bash
# ./run.sh test  starts the Parse backend, builds the app and runs all its tests, then stops the backend.
# ./run.sh app   starts the backend and the app's launcher activity under Robolectric, and prints its screen.
set -u
cd "$(dirname "$0")"
bash stubs/parse-server/start.sh || exit 1
case "${1:-test}" in
  app) mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false; status=$? ;;
  *) mvn -B test; status=$? ;;
esac
bash stubs/parse-server/stop.sh
exit $status
