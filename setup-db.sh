#!/usr/bin/env bash
# Installs Debian's MariaDB when it is missing, starts it on loopback and creates the database
# and user that src/main/resources/config.yml names. Safe to run again.
set -e
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping --silent 2>/dev/null || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS worldreport;
CREATE USER IF NOT EXISTS 'worldreport'@'localhost' IDENTIFIED BY 'worldreport';
GRANT ALL ON worldreport.* TO 'worldreport'@'localhost';"
