#!/usr/bin/env bash
# Starts the local backend of the DalriNix app from scratch: a fresh PostgreSQL 15 cluster
# (127.0.0.1:5433, database "parse") and the Parse Server in index.js on
# http://localhost:1337/parse. Stop it with stop.sh. Needs Node.js 20 and Debian's postgresql.
set -e
cd "$(dirname "$0")"

PGBIN=/usr/lib/postgresql/15/bin
PGDATA=/tmp/dalrinix-pg
HEALTH=http://localhost:1337/parse/health

# Safe to call again: stop whatever runs first.
bash ./stop.sh

[ -d node_modules ] || npm ci --no-audit --no-fund

mkdir -p run
rm -rf run/files
: > run/push.jsonl
: > run/mail.jsonl

rm -rf "$PGDATA"
mkdir -p "$PGDATA"
chown postgres:postgres "$PGDATA"
chmod 700 "$PGDATA"
su postgres -c "cd /tmp && $PGBIN/initdb -D $PGDATA -A trust -U postgres" > run/postgres-init.log
su postgres -c "cd /tmp && $PGBIN/pg_ctl -D $PGDATA -l $PGDATA/server.log -w \
  -o '-c listen_addresses=127.0.0.1 -p 5433 -k /tmp' start" > /dev/null
su postgres -c "cd /tmp && $PGBIN/createdb -h 127.0.0.1 -p 5433 parse"

nohup node index.js > run/server.log 2>&1 &
echo $! > run/server.pid

for _ in $(seq 60); do
  if curl -sf "$HEALTH" 2>/dev/null | grep -q '"status":"ok"'; then
    echo "Parse Server up on http://localhost:1337/parse (PID $(cat run/server.pid))"
    exit 0
  fi
  kill -0 "$(cat run/server.pid)" 2>/dev/null || break
  sleep 1
done
echo "Parse Server did not answer $HEALTH (exited, or not within 60 s); log tail:" >&2
tail -n 40 run/server.log >&2
exit 1
