#!/bin/bash
# The start: the app on the stand-in phone (host.PhoneHost) with two stand-in speakers
# (speaker.StandInSpeaker) and one not set up yet (SPK_New), inside a private network namespace
# where only loopback exists, driven by the command script given as $1 (a file, or - for standard
# input). SPEAKER_OPTS_2 and SPEAKER_OPTS_3 add options of Kitchen and Bedroom (e.g. --backup).
# Each run works on its own copy of the build, with its logs, in target/start.XXXX, so that
# runs side by side keep out of each other's way.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
R=$(mktemp -d target/start.XXXX)
echo "(logs in $R)" >&2
flock target/.build.lock bash -c "mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=$R/cp.txt -Dmdep.includeScope=test \
	&& cp -r target/classes target/test-classes target/resources.ap_ $R/"
sed -i "s#^android_resource_apk=.*#android_resource_apk=$PWD/$R/resources.ap_#" $R/test-classes/com/android/tools/test_config.properties
exec unshare -n bash -c '
R=$1
ip link set lo up && ip link set lo multicast on && ip route add 239.0.0.0/8 dev lo
CP=$R/test-classes:$R/classes:$(cat $R/cp.txt)
trap "kill \$(jobs -p) 2>/dev/null; rm -rf $R/classes $R/test-classes" EXIT
H=-Djdk.net.hosts.file=$PWD/stubs/hosts
[ -n "$NO_ONLINE" ] || { java $H -cp "$CP" online.OnlineStandIn stubs/hosts stubs/online > $R/online.log 2>&1 & }
for s in 2:Kitchen 3:Bedroom; do
	java $H -cp "$CP" speaker.StandInSpeaker --address 127.0.0.${s%%:*} --name ${s#*:} --ssid SPK_${s#*:} \
		--peers 127.0.0.2,127.0.0.3 $([ ${s%%:*} = 2 ] && echo --usb stubs/speaker/usb-disk.txt) --account Douban:fm_user:douban123 --account Pandora:pd_user:pandora123 $(printenv SPEAKER_OPTS_${s%%:*}) > $R/standin-${s%%:*}.out 2> $R/standin-${s%%:*}.log &
done
java $H -cp "$CP" speaker.StandInSpeaker --address 127.0.0.4 --name SPK_New --ssid SPK_New --unprovisioned \
	--router HomeWiFi:sunflower7 > $R/standin-4.out 2> $R/standin-4.log &
for i in $(seq 100); do grep -qs READY $R/standin-2.out && grep -qs READY $R/standin-3.out && grep -qs READY $R/standin-4.out && { [ -n "$NO_ONLINE" ] || grep -qs READY $R/online.log; } && break; sleep 0.2; done
java $H -Dupnp.interface=lo -Drobolectric.logging=stderr -Drobolectric.usePreinstrumentedJars=false -Dphone.aps=SPK_Kitchen@127.0.0.2,SPK_Bedroom@127.0.0.3,SPK_New@127.0.0.4 "-Dspeech.said=$SPEECH_SAID" $PHONE_OPTS -cp "$CP" host.PhoneHost "$2" 2>$R/phone.log
' start "$R" "${1:--}"
