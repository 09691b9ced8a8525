#!/bin/sh
# UPS stand-in (a UPS is a device): starts Debian's snmpd in the foreground on 127.0.0.1,
# community "public" read-only and "private" read-write, with a config of its own (-C -c) and no
# other files of the machine. The UPS-MIB subtree .1.3.6.1.2.1.33 is handed to ups-pass.sh, which
# answers from the values file, read on every request: editing it changes what the UPS reports.
# use: sh stubs/ups-agent/ups-agent.sh [port (16161)] [values file (ups-values.txt beside this)]
DIR=$(cd "$(dirname "$0")" && pwd)
PORT=${1:-16161}
VALUES=$(cd "$(dirname "${2:-$DIR/ups-values.txt}")" && pwd)/$(basename "${2:-$DIR/ups-values.txt}")
STATE=$(mktemp -d)
cat > "$STATE/snmpd.conf" <<CONF
rocommunity public 127.0.0.1
rwcommunity private 127.0.0.1
pass .1.3.6.1.2.1.33 /bin/sh $DIR/ups-pass.sh $VALUES
CONF
exec env SNMP_PERSISTENT_DIR="$STATE" MIBS= MIBDIRS="$STATE" /usr/sbin/snmpd -f -Lo -C -c "$STATE/snmpd.conf" udp:127.0.0.1:"$PORT"
