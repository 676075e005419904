#!/bin/bash
# Stand-in for the media server's cue database: makes this machine's PostgreSQL (Debian package
# postgresql, installed if missing) play it, as DefaultServerConnection.getCueRepository() reaches
# it. Starts a server on port 5432, creates role picmedia (with the password that
# DefaultServerConnection gives) and database ixvitix_db owned by it, and loads the schema from
# the main resources as picmedia. Safe to run twice. Run as root.
set -euo pipefail
cd "$(dirname "$0")/.."
SCHEMA=src/main/resources/com/ixvitix/api/cue/repository/database/schema.sql
PASSWORD=PASSWORD_PLACEHOLDER

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
VERSION=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | grep -q "^$VERSION main " || pg_createcluster "$VERSION" main --port 5432
pg_ctlcluster "$VERSION" main status >/dev/null || pg_ctlcluster "$VERSION" main start
pg_isready -q -h 127.0.0.1 -p 5432 -t 30

as_postgres() { runuser -u postgres -- psql -p 5432 -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'picmedia'")" = 1 ] \
    || as_postgres -c "CREATE ROLE picmedia LOGIN PASSWORD '$PASSWORD'"
[ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'ixvitix_db'")" = 1 ] \
    || as_postgres -c "CREATE DATABASE ixvitix_db OWNER picmedia"

as_picmedia() { PGPASSWORD=$PASSWORD psql -h 127.0.0.1 -p 5432 -U picmedia -d ixvitix_db -v ON_ERROR_STOP=1 -qtA "$@"; }
[ -n "$(as_picmedia -c "SELECT to_regclass('cue')")" ] || as_picmedia -1 -f "$SCHEMA"
echo "PostgreSQL on 127.0.0.1:5432 serves ixvitix_db to picmedia"
