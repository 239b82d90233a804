#!/bin/bash
# Stand-in backend TLS material, made at build time by keytool (nothing binary is committed):
# $1/server.p12 (the server's key, SAN = every host in stubs/hosts and 127.0.0.1) and
# $1/truststore.p12 (its certificate), both with password $2.
set -euo pipefail
DIR="$1"; PASS="$2"; HERE="$(cd "$(dirname "$0")" && pwd)"
[ -f "$DIR/truststore.p12" ] && exit 0
mkdir -p "$DIR"
SAN=$(grep -v '^#' "$HERE/hosts" | tr ' ' '\n' | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-backend \
  -ext "SAN=$SAN,ip:127.0.0.1" -keystore "$DIR/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias stub -keystore "$DIR/server.p12" -storepass "$PASS" -file "$DIR/stub.cer"
keytool -importcert -noprompt -alias stub -file "$DIR/stub.cer" -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$PASS"
