package Snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/* ##############################################################
 * Module   SnmpIpAddress.java
 * Project: Snmp API
 * Description:
 *      A wrapper for an IP address object.
 *
 * ##############################################################
 */
public class SnmpIpAddress extends SnmpString {

    // Creates an instance directly from the given address bytes.
    static SnmpVar newInstance(byte[] bb) {
        // The array is kept as given, with no copy or length check.
        SnmpIpAddress i = new SnmpIpAddress();
        i.Type = SnmpAPI.IPADDRESS;
        i.byteValue = bb;
        return i;
    }

    protected SnmpIpAddress() {
    }

    public SnmpIpAddress(String val) {
        Type = SnmpAPI.IPADDRESS;
        InetAddress ipaddr = null;

        if (val == null) {
            byteValue = new byte[4];
            return;
        } else if (val.equals("0.0.0.0")) {
            byteValue = new byte[4];
            return;
        }

        // An address that cannot be resolved is logged and left as 0.0.0.0, as an invalid byte
        // array is.
        byteValue = new byte[4];
        try {
            // A host name here triggers a name lookup, and an IPv6 address yields 16 bytes.
            ipaddr = InetAddress.getByName(val);
            byteValue = ipaddr.getAddress();
        } catch (SecurityException secv) {
            System.err.println("Security error creating SnmpIpAddress instance." + secv);
        } catch (UnknownHostException uhox) {
            System.err.println(
                    "Error creating SnmpIpAddress: invalid String arg." + uhox);
        }
    }

    public SnmpIpAddress(byte[] val) {
        Type = SnmpAPI.IPADDRESS;
        byteValue = new byte[4];

        if (val != null && val.length == 4) {
            System.arraycopy(val, 0, byteValue, 0, val.length);
        } else {
            System.err.println(
                    "Error creating SnmpIpAddress: invalid byte arg.");
        }
    }

    public Object toValue() {
        return toString();
    }

    public String toString() {
        // The dotted form is computed once and cached in value.
        if (value == null) {
            value = netbToString(byteValue);
        }
        return value;
    }

    public String toTagString() {
        return "IpAddress: " + toString();
    }

    /**
     * Attempts to use InetAddress to resolve the address to hostname.
     */
    public String toHostName() {
        String name = this.toString();
        try {
            // Falls back to the dotted form when the name cannot be resolved.
            name = InetAddress.getByName(name).getHostName();
        } catch (UnknownHostException e) {
        }
        return name;
    }

    int encode(byte[] buf, int pos)
            throws ArrayIndexOutOfBoundsException {
        return ASNTypes.encodeOctets(buf, pos, byteValue, 0, byteValue.length, SnmpAPI.IPADDRESS);
    }

    /*  Converts a byte array of octets representing the network byte
     *  ordering of an InternetProtocol address to dotted-decimal notation.
     */
    public static String netbToString(byte[] ba) {
        char str[] = new char[ba.length * 4];
        int c_indx = 0;
        boolean done = false;
        for (int b_indx = 0; b_indx < ba.length; b_indx++) {
            // Masking turns the signed byte into 0..255, so 0xC0 reads as 192, not -64.
            int z = ba[b_indx] & 0xFF;
            if (z > 99) {
                str[c_indx++] = digit[z / 100];
                z = z % 100;
                str[c_indx++] = digit[z / 10];
                z = z % 10;
                str[c_indx++] = digit[z];
            } else if (z > 9) {
                str[c_indx++] = digit[z / 10];
                z = z % 10;
                str[c_indx++] = digit[z];
            } else {
                str[c_indx++] = digit[z];
            }
            str[c_indx++] = '.';
        }//end for
        return new String(str, 0, c_indx - 1);
    }//end netbToString
    private static final char digit[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };
}// End class
