#!/usr/bin/env bash
# Stops the local backend started by start.sh: the node server (by the PID in run/server.pid)
# and the PostgreSQL cluster in /tmp/dalrinix-pg. Silent when nothing runs.
cd "$(dirname "$0")"

PGBIN=/usr/lib/postgresql/15/bin
PGDATA=/tmp/dalrinix-pg

if [ -f run/server.pid ]; then
  pid=$(cat run/server.pid)
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -9 "$pid" 2>/dev/null || true
  fi
  rm -f run/server.pid
fi

if [ -f "$PGDATA/postmaster.pid" ]; then
  su postgres -c "cd /tmp && $PGBIN/pg_ctl -D $PGDATA -m fast -w stop" > /dev/null 2>&1 || true
fi
exit 0
