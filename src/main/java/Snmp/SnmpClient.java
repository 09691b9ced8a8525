package Snmp;

/* ##########################################################
 * Module   SnmpClient.java
 * Project: Snmp API
 *
 * Description:
 *
 *      Interface of the applications that receive the callbacks of
 *      an SnmpSession: responses, timeouts (null pdu) and traps.
 *      SnmpAPI implements it with default actions.
 *
 * ##############################################################
 */
public interface SnmpClient {

    /**
     * Called with each PDU received, or with a null pdu when the request
     * reqid timed out. Returns true if the PDU was consumed, false to leave
     * it in the session's response queue.
     */
    boolean callback(SnmpSession session, SnmpPDU pdu, int reqid);

    /**
     * Returns true if the incoming PDU is authentic for the community.
     */
    boolean authenticate(SnmpPDU pdu, String community);

    /**
     * Prints a debug message.
     */
    void debugPrint(String s);
}// End interface
