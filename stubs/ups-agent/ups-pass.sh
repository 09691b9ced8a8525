#!/bin/sh
# UPS stand-in: snmpd "pass" script for the UPS-MIB subtree. Answers get (-g) and get-next (-n)
# from the values file given as first argument, lines "OID TYPE VALUE", read on every request.
# An OID not in the file gets no answer (noSuchName); sets (-s) are refused.
# use (by snmpd): ups-pass.sh VALUES_FILE -g|-n|-s OID [TYPE VALUE]
VALUES=$1
case "$2" in
  -g|-n) ;;
  -s) echo not-writable; exit 0 ;;
  *) exit 0 ;;
esac
awk -v op="$2" -v want="$3" '
  # compares two OIDs number by number: <0, 0 or >0
  function cmp(a, b,   x, y, n, m, i) {
    n = split(a, x, "."); m = split(b, y, ".")
    for (i = 1; i <= n && i <= m; i++)
      if (x[i] + 0 != y[i] + 0) return x[i] - y[i]
    return n - m
  }
  /^[ \t]*(#|$)/ { next }
  {
    oid = $1; if (oid !~ /^\./) oid = "." oid
    type = $2; value = $0
    sub(/^[ \t]*[^ \t]+[ \t]+[^ \t]+[ \t]*/, "", value)
    if (op == "-g" && cmp(oid, want) == 0) { found = oid; ftype = type; fvalue = value }
    if (op == "-n" && cmp(oid, want) > 0 && (found == "" || cmp(oid, found) < 0)) {
      found = oid; ftype = type; fvalue = value
    }
  }
  END { if (found != "") { print found; print ftype; print fvalue } }
' "$VALUES"
