/*
 * Defines the checked exception thrown on SNMP failures, such as a failed SAS connection or an
 * unexpected message type in SASClient, and a static helper that turns an SNMP error-status byte
 * into a readable message.
 */
package Snmp;

import java.io.Serializable;

/* ##########################################################
 * Module   SnmpException.java
 * Project: Snmp API
 *
 * Description:
 *
 *      Exception returned by by Sesssion on error condition.
 *
 * ##############################################################
 */
public class SnmpException extends Exception implements Serializable {

    public SnmpException() {
    }

    public SnmpException(String s) {
        super(s);
    }

    /**
     * Maps each of the six SnmpAPI error-status codes, 0 through 5, to a fixed sentence, and any
     * other byte, such as 6 or a negative value, to the default text.
     */
    public static String exceptionString(byte errno) {

        switch (errno) {
            case SnmpAPI.SNMP_ERR_NOERROR:
                return "No Error.";
            case SnmpAPI.SNMP_ERR_TOOBIG:
                return "Response message would have been too large.";
            case SnmpAPI.SNMP_ERR_NOSUCHNAME:
                return "There is no such variable name in this MIB.";
            case SnmpAPI.SNMP_ERR_BADVALUE:
                return "The value given has the wrong type or length.";
            case SnmpAPI.SNMP_ERR_READONLY:
                return "This variable is read only.";
            case SnmpAPI.SNMP_ERR_GENERR:
                return "A general failure occured.";
            default:
                return "I don't know what occured.";
        }
    }
}// End class
