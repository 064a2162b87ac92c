#!/usr/bin/env bash
# Builds the project and runs every test on a Debian machine, as root: installs MariaDB (for
# DBLogger's test) and Xvfb (for the tests that open windows) when they are missing, starts
# MariaDB, creates the test database and user, loads the shipped schema, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"

missing=()
command -v mariadbd >/dev/null 2>&1 || missing+=(mariadb-server)
command -v xvfb-run >/dev/null 2>&1 || missing+=(xvfb xauth)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null
fi

DB_NAME=${DBLOGGER_DB:-beldetia_test}
DB_USER=${DBLOGGER_USER:-beldetia}
DB_PASS=${DBLOGGER_PASSWORD:-beldetia}
mysql -uroot <<SQL
DROP DATABASE IF EXISTS \`$DB_NAME\`;
CREATE DATABASE \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
SQL
mysql -uroot "$DB_NAME" < src/main/resources/beldetia/calculator/dblogger-schema.sql

export DBLOGGER_URL="jdbc:mysql://localhost:3306/$DB_NAME"
export DBLOGGER_USER="$DB_USER" DBLOGGER_PASSWORD="$DB_PASS"
xvfb-run -a mvn -B --no-transfer-progress clean verify
