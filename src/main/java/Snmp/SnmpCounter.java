package Snmp;

/* ##############################################################
 * Module   SnmpCounter.java
 * Project: Snmp API
 *
 * Description:
 *
 *      Wrapper for an SNMP Counter value.
 *
 * ##############################################################
 */
public class SnmpCounter extends SnmpUnsignedInt {

    public SnmpCounter(long val) {
        super(val);
        Type = SnmpAPI.COUNTER;
    }

    public String toTagString() {
        return "Counter: " + Long.toString(value);
    }

    int encode(byte[] buf, int pos)
            throws ArrayIndexOutOfBoundsException {
        // Only the low 32 bits of value are encoded.
        return ASNTypes.encodeUInt(buf, pos, (int) value, SnmpAPI.COUNTER);
    }

    /**
     * returns the accurate directional difference between this counter and the
     * counter passed in. Useful for getting bytes in/out between polls.
     */
    public long getIncrement(SnmpCounter c) {
        return this.getIncrement(c.longValue());
    }

    public long getIncrement(long longC) {
        long increment;
        long r1 = this.longValue();

        // Assumes this counter is the later reading. A negative difference is taken as one wrap
        // past 32 bits: r1 = 5 and longC = 4294967290 give 4294967296 + 5 - 4294967290 = 11.
        increment = r1 - longC;
        if (increment < 0) {
            // counter wrapped around
            increment = 4294967296L + r1 - longC;
        }
        return increment;
    }
}// End class
