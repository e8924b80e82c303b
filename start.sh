#!/bin/sh
# Starts DocSafe: MariaDB (installed from Debian's packages if absent), the database and its user
# (docsafe/docsafe) if absent, the build, then the war in Jetty. The console is then at
# http://localhost:<port>/.
#   ./start.sh [port [database]]      defaults: 8080 docsafe
set -e
cd "$(dirname "$0")"
PORT=${1:-8080}
DB=${2:-docsafe}
SUDO=""
[ "$(id -u)" = 0 ] || SUDO="sudo"
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  $SUDO apt-get update -qq
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
$SUDO service mariadb start
$SUDO mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'docsafe'@'localhost' IDENTIFIED BY 'docsafe';
CREATE USER IF NOT EXISTS 'docsafe'@'127.0.0.1' IDENTIFIED BY 'docsafe';
GRANT ALL ON \`$DB\`.* TO 'docsafe'@'localhost';
GRANT ALL ON \`$DB\`.* TO 'docsafe'@'127.0.0.1';
SQL
# GWT RPC reads LinkedHashMap.accessOrder and a thrown exception's Throwable fields by reflection:
# Java 17 must open java.util and java.lang to it
export MAVEN_OPTS="$MAVEN_OPTS -Dfile.encoding=UTF-8 --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED"
exec mvn -B -pl 001_com -am -DskipTests package org.eclipse.jetty:jetty-maven-plugin:9.4.58.v20250814:run-war \
  -Djetty.http.port="$PORT" \
  -Djdbc.url="jdbc:mysql://localhost:3306/$DB?useUnicode=true&characterEncoding=utf8"
