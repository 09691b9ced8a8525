package Snmp;

/* ##############################################################
 * Module   SnmpGauge.java
 * Project: Snmp API
 *
 * Description:
 *      Wrapper for an unsigned int.
 *
 * ##############################################################
 */
public class SnmpGauge
        extends SnmpUnsignedInt {

    public SnmpGauge(long l) {
        super(l);
        Type = SnmpAPI.GAUGE;
    }

    public String toTagString() {
        return "Gauge: " + Long.toString(value);
    }

    int encode(byte[] buf, int pos)
            throws ArrayIndexOutOfBoundsException {
        // The cast passes only the low 32 bits of value to the encoder.
        return ASNTypes.encodeUInt(buf, pos, (int) value, SnmpAPI.GAUGE);
    }
}// end class
