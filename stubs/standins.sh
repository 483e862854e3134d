#!/usr/bin/env bash
# Starts and stops the stand-ins for The Movie Database's web API, its image host, YouTube thumbnails, the
# torrent index site and the BitTorrent swarm (stubs/src), used only for tests and local runs. Everything listens
# on 127.0.0.1 only (HTTPS on 443, BitTorrent on 6881).
#   bash stubs/standins.sh start | stop | run CMD ARGS...
# App JVMs then take: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/.work/truststore.jks
#   -Djavax.net.ssl.trustStorePassword=changeit      (curl: --resolve HOST:443:127.0.0.1 --cacert stubs/.work/cert.pem)
set -euo pipefail
cd "$(dirname "$0")/.."
W=stubs/.work PID=stubs/.work/standins.pid
mkdir -p "$W"

certs() {
  [ -f "$W/keystore.p12" ] && [ -f "$W/truststore.jks" ] && [ -f "$W/cert.pem" ] && return
  rm -f "$W/keystore.p12" "$W/truststore.jks" "$W/cert.pem"
  keytool -genkeypair -alias standins -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$W/keystore.p12" -storepass changeit -keypass changeit -dname "CN=api.themoviedb.org, O=Stand-ins" \
    -ext "SAN=dns:api.themoviedb.org,dns:image.tmdb.org,dns:img.youtube.com,dns:your-torrent-index.example" >/dev/null 2>&1
  keytool -exportcert -rfc -alias standins -keystore "$W/keystore.p12" -storepass changeit -file "$W/cert.pem" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standins -file "$W/cert.pem" -storetype JKS \
    -keystore "$W/truststore.jks" -storepass changeit >/dev/null 2>&1
}

up() {
  curl -sf -o /dev/null --max-time 5 --resolve api.themoviedb.org:443:127.0.0.1 --cacert "$W/cert.pem" \
    'https://api.themoviedb.org/3/movie/popular?api_key=x'
}

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }

start() {
  if running && up; then echo "stand-ins already running (pid $(cat "$PID"))"; return; fi
  certs
  if up; then echo "something not started by this script already answers on 127.0.0.1:443; stop it first" >&2; return 1; fi
  mvn -q -B -f stubs/pom.xml compile dependency:build-classpath -Dmdep.outputFile="$PWD/stubs/target/classpath.txt" \
    > "$W/build.log" 2>&1 || { cat "$W/build.log" >&2; return 1; }
  rm -f "$PID"
  local cp="stubs/target/classes:$(cat stubs/target/classpath.txt)"
  setsid bash -c 'echo $$ > "$0"; exec java -Djava.awt.headless=true -Dorg.slf4j.simpleLogger.defaultLogLevel=warn \
    -cp "$1" standins.StandIns stubs' "$PID" "$cp" > "$W/standins.log" 2>&1 < /dev/null &
  for _ in $(seq 120); do
    sleep 0.5
    if up; then echo "stand-ins up (pid $(cat "$PID"), log $W/standins.log)"; return; fi
    if [ -f "$PID" ] && ! kill -0 "$(cat "$PID")" 2>/dev/null; then break; fi
  done
  echo "stand-ins did not come up; last log lines:" >&2
  tail -n 30 "$W/standins.log" >&2 || true
  stop
  return 1
}

stop() {
  if [ -f "$PID" ]; then
    local p; p=$(cat "$PID")
    if kill "$p" 2>/dev/null; then
      for _ in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.2; done
      kill -9 "$p" 2>/dev/null || true
    fi
    rm -f "$PID"
  fi
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  run) shift; start; trap stop EXIT; set +e; "$@"; rc=$?; exit $rc ;;
  *) echo "usage: $0 start | stop | run CMD ARGS..." >&2; exit 2 ;;
esac
