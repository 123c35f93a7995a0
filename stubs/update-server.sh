#!/bin/bash
# Start script of the stand-in for the real update server www.updates.example (stubs/UpdateServer.java).
# Usage: stubs/update-server.sh [version] [port]   (defaults 9.9 and 443; port 443 needs root)
# Makes, once, a self-signed certificate for the host in $UPDATE_STUB_DIR (default: $TMPDIR or /tmp,
# sub-folder elrebex-update-stub; no key is committed) and a hosts file that points the host at
# 127.0.0.1, prints the JVM options to start Exif Sorter with, then runs the server (Ctrl+C stops it).
set -e
host=www.updates.example
version=${1:-9.9}
port=${2:-443}
dir=${UPDATE_STUB_DIR:-${TMPDIR:-/tmp}/elrebex-update-stub}
pass=changeit
bin=${JAVA_HOME:+$JAVA_HOME/bin/}
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
	rm -f "$dir/server.p12"
	"${bin}keytool" -genkeypair -alias update -keyalg RSA -keysize 2048 -validity 365 -dname "CN=$host" \
		-ext "SAN=dns:$host" -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pass
	"${bin}keytool" -exportcert -rfc -alias update -keystore "$dir/server.p12" -storepass $pass -file "$dir/server.cer"
	"${bin}keytool" -importcert -noprompt -alias update -file "$dir/server.cer" \
		-keystore "$dir/truststore.p12" -storetype PKCS12 -storepass $pass >&2
fi
echo "127.0.0.1 $host" > "$dir/hosts"
echo "JVM options for Exif Sorter: -Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/truststore.p12 -Djavax.net.ssl.trustStorePassword=$pass"
exec "${bin}java" -Djavax.net.ssl.keyStore="$dir/server.p12" -Djavax.net.ssl.keyStorePassword=$pass \
	"$(dirname "$0")/UpdateServer.java" "$port" "$version"
