#!/bin/bash
# The start: the app on the stand-in phone (host.PhoneHost) with two stand-in speakers
# (speaker.StandInSpeaker), inside a private network namespace where only loopback exists,
# driven by the command script given as $1 (a file, or - for standard input).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec unshare -n bash -c '
ip link set lo up && ip link set lo multicast on && ip route add 239.0.0.0/8 dev lo
CP=target/test-classes:target/classes:$(cat target/cp.txt)
trap "kill \$(jobs -p) 2>/dev/null" EXIT
for s in 2:Kitchen 3:Bedroom; do
	java -cp "$CP" speaker.StandInSpeaker --address 127.0.0.${s%%:*} --name ${s#*:} --ssid SPK_${s#*:} \
		--peers 127.0.0.2,127.0.0.3 > target/standin-${s%%:*}.out 2> target/standin-${s%%:*}.log &
done
for i in $(seq 100); do grep -qs READY target/standin-2.out && grep -qs READY target/standin-3.out && break; sleep 0.2; done
java -Dupnp.interface=lo -Drobolectric.usePreinstrumentedJars=false -cp "$CP" host.PhoneHost "$0" 2>target/phone.log
' "${1:--}"
