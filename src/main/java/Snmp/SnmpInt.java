/*
 * Wraps a signed 32-bit SNMP INTEGER. It gives the value as an Integer, as plain and tagged
 * strings, as an enumeration label read from the OID's node syntax, as a cached 4-byte big-endian
 * array, and as ASN.1 bytes written through ASNTypes.encodeInt.
 */
package Snmp;

/* ##############################################################
 * Module   SnmpInt.java
 * Project: Snmp API
 * Description:
 *      Wrapper for an integer object.
 *
 * ##############################################################
 */
public class SnmpInt extends SnmpVar {

    protected int value;
    protected byte[] byteValue;

    public SnmpInt(int val) {
        value = val;
        Type = SnmpAPI.INTEGER;
    }

    public Object toValue() {
        return new Integer(value);
    }

    public int intValue() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }

    public String toTagString() {
        return "INTEGER: " + Integer.toString(value);
    }

    /**
     * Resolves the OID's node only when the OID has an API, node lookup is on and no node is
     * cached. With a label, value 2 gives "label (2)"; otherwise it gives just "2".
     */
    public String toEnumString(SnmpOID oid) {
        String label = null;
        //
        //  Attempt to acquire enumeration string.
        //
        if (oid.API != null) {
            if (SnmpOID.getNodeLookup() && oid.node == null) {
                oid.getNode(oid.API);
            }
        }
        if (oid.node != null && oid.node.syntax != null) {
            label = oid.node.syntax.getLabel(value);
        }
        if (label == null) {
            label = Integer.toString(value);
        } else {
            label = label + " (" + Integer.toString(value) + ")";
        }
        return label;
    }

    public String toEnumTagString(SnmpOID oid) {
        return "INTEGER: " + toEnumString(oid);
    }

    /**
     * Fills the array from its last byte and caches it. For value 258 the loop writes 2, then 1,
     * giving 0,0,1,2. Zero leaves all four bytes at 0. The unsigned shift makes a negative value
     * stop after four bytes.
     */
    public byte[] toBytes() {
        if (byteValue == null) {
            byteValue = new byte[4];
            int ctr = value;
            int i = byteValue.length;
            while (ctr != 0) {
                byteValue[--i] = (byte) (ctr & 0xFF);
                ctr >>>= 8;
            }
        }
        return this.byteValue;
    }

    int encode(byte[] buf, int pos)
            throws ArrayIndexOutOfBoundsException {
        return ASNTypes.encodeInt(buf, pos, value, SnmpAPI.INTEGER);
    }
}// End class
