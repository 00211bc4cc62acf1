#!/usr/bin/env bash
# Starts J2MEPAVMidlet in MicroEmulator's window, with the stand-ins of stubs/: the phone's media
# system (samples in stubs/samples) and the vendor's and upload servers (StandInServer on
# 127.0.0.1:${PAV_PORT:-8480}, uploads kept in target/uploads), which ends when the window closes.
set -eu
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
port=${PAV_PORT:-8480}
java -cp "$cp" StandInServer "$port" target/uploads &
server=$!
trap 'kill $server' EXIT
until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
java -cp "$cp" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -Dcapture.audio=stubs/samples/voice.wav -Dcapture.image=stubs/samples/camera.png \
    -Dcapture.video=stubs/samples/clip.mpg -Dvideo.snapshot.encodings="encoding=png encoding=jpeg" \
    org.microemu.app.Main --appclassloader system J2MEPAVMidlet "$@"
