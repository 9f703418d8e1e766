#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it when it is not running,
# makes root@localhost log in with password CHANGE_ME (what 003_sybeza's JDBC settings use),
# and loads a fresh database onlinepatientmanagement from 003_sybeza/src/main/resources/sql/*.sql.
set -e
cd "$(dirname "$0")/.."
SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo
if ! command -v mariadbd >/dev/null 2>&1 && ! [ -x /usr/sbin/mariadbd ] && ! [ -x /usr/sbin/mysqld ]; then
	$SUDO apt-get update
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y mariadb-server mariadb-client
fi
sql() { mysql -uroot -pCHANGE_ME "$@" 2>/dev/null || $SUDO mysql -uroot "$@"; }
if ! mysqladmin ping >/dev/null 2>&1 && ! mysqladmin -uroot -pCHANGE_ME ping >/dev/null 2>&1; then
	$SUDO service mariadb start >/dev/null 2>&1 || {
		$SUDO mkdir -p /run/mysqld && $SUDO chown mysql:mysql /run/mysqld
		$SUDO sh -c 'nohup mysqld_safe >/dev/null 2>&1 &'
	}
	for i in $(seq 1 60); do
		mysqladmin ping >/dev/null 2>&1 || mysqladmin -uroot -pCHANGE_ME ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
sql -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('CHANGE_ME'); FLUSH PRIVILEGES;"
mysql -uroot -pCHANGE_ME -e "DROP DATABASE IF EXISTS onlinepatientmanagement; CREATE DATABASE onlinepatientmanagement CHARACTER SET utf8mb4;"
for f in 003_sybeza/src/main/resources/sql/*.sql; do
	[ -e "$f" ] || continue
	echo "loading $f"
	mysql -uroot -pCHANGE_ME onlinepatientmanagement < "$f"
done
