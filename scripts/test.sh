#!/usr/bin/env bash
# Builds every module and runs all tests. Installs and starts what the tests need first.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B install
