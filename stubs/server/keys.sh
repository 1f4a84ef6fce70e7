#!/bin/sh
# Makes the key pair of the server replacements (StubHttpsServer) and a trust store that holds its
# certificate, for the JVM's -Djavax.net.ssl.trustStore. Run by Maven (exec-maven-plugin); needs keytool.
set -e
T=$PWD/target
[ -f $T/stub-trust.p12 ] && exit 0
mkdir -p $T
SAN=dns:updates.vendor.example,dns:scripts.vendor.example,dns:lab.vendor.example,dns:updates.example
keytool -genkeypair -keystore $T/stub-server.p12 -storetype PKCS12 -storepass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=vendor.example -ext SAN=$SAN
keytool -exportcert -keystore $T/stub-server.p12 -storepass changeit -alias server -file $T/stub-server.crt
keytool -importcert -noprompt -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit \
  -alias server -file $T/stub-server.crt
