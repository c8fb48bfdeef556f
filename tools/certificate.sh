#!/usr/bin/env bash
# Makes, once per build directory, a self-signed key for every name in stubs/hosts (the stand-in
# server's https) and a trust store holding its certificate (the JVM's javax.net.ssl.trustStore).
set -euo pipefail
OUT=${1:?usage: certificate.sh OUTDIR}
HOSTS="$(dirname "$0")/../stubs/hosts"
[ -f "$OUT/truststore.p12" ] && [ "$OUT/server.p12" -nt "$HOSTS" ] && exit 0
mkdir -p "$OUT"
rm -f "$OUT"/server.p12 "$OUT"/server.cer "$OUT"/truststore.p12
SAN=$(grep -v '^#' "$HOSTS" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "san=$SAN,ip:127.0.0.1" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.cer"
keytool -importcert -noprompt -alias server -file "$OUT/server.cer" -keystore "$OUT/truststore.p12" \
  -storetype PKCS12 -storepass changeit
