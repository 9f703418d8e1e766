#!/usr/bin/env bash
# Starts the web application (003_sybeza) on http://localhost:8080/home.html:
# MariaDB with a fresh onlinepatientmanagement database (scripts/db.sh), then Jetty.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
exec mvn -B -pl 003_sybeza jetty:run
