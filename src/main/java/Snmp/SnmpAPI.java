package Snmp;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

// Thread that periodically monitors the requests of all registered sessions
public class SnmpAPI extends Thread implements Snmp.SnmpClient, Serializable {

    /**
     * Polls every registered session, MONITOR_SLEEP ms apart, until the thread is interrupted.
     */
    public void run() {
        // Use this instance as the client if none was set
        if (client == null) {
            // With no client set, this object's own callback() and authenticate() are used.
            client = this;
        }
        genReqID();// Generate the first request id

        while (true) {
            Enumeration e = sessionList.elements();
            while (e.hasMoreElements()) {
                ((SnmpSession) e.nextElement()).monitorRequests();
            }
            try {
                // time between monitoring checks
                Thread.sleep(MONITOR_SLEEP);
            } catch (java.lang.InterruptedException exception) {
                return;
            }
        }
    }

    /* guarantee nonnegative request ids */
    public int genReqID() {
        // Negative draws n become -(n + 1), so Integer.MIN_VALUE too gives a nonnegative id. Values
        // above 1073741823 (2147483647 / 2) are then shifted down by that amount, e.g. 2000000000
        // becomes 926258177.
        ReqID = rand.nextInt();
        if (ReqID < 0) {
            ReqID = -1 * (ReqID + 1);
        }
        // keep the id within the lower half of the int range
        if (ReqID > (Integer.MAX_VALUE / 2))
        {
            ReqID -= (Integer.MAX_VALUE / 2);
        }

        return ReqID;
    }

    /**
     * Method: public Vector checkResponses() Accesses: sessionList Vector
     *
     * Description: Retrieves request responses.
     *
     * @return Vector: Vector of SnmpSession which have responses(empty if none).
     */
    public Vector checkResponses() {
        Vector ourSessions = new Vector();

        Enumeration e = sessionList.elements();
        while (e.hasMoreElements()) {
            SnmpSession thisSession = (SnmpSession) e.nextElement();
            // checkResponses() gives null when the session has no response queued.
            if (thisSession.checkResponses() != null) {
                ourSessions.addElement(thisSession);
            }
        }
        return ourSessions;
    }

    /**
     * Method: public Vector checkTimeouts() Accesses: sessionList Vector
     *
     * Description: Checks timeouts.
     *
     * @return Vector: Vector of SnmpSession which have timed out
     * requests(empty if none).
     */
    public Vector checkTimeouts() {
        Vector ourSessions = new Vector();

        Enumeration e = sessionList.elements();
        while (e.hasMoreElements()) {
            SnmpSession thisSession = (SnmpSession) e.nextElement();
            if (thisSession.timeouts.size() > 0) {
                ourSessions.addElement(thisSession);
            }
        }
        return ourSessions;
    }

    /**
     * Can be overridden. <PRE> Should perform authentication on the incoming
     * trap PDU, return true if it is authentic.
     *
     * Community is the community string to use.
     *
     * The default action returns true if the community string matches the
     * one of the trap. </PRE>
     */
    public boolean authenticate(SnmpPDU trap, String community) {
        //Default authentication checks only the community string
        return community.equals(trap.community);
    }

    /**
     * Default for clients that do not override it: returns false for every response.
     */
    public boolean callback(SnmpSession s, SnmpPDU pdu, int errstat) {
        // Default method, meant to be overriden!
        return false;
    }

    public void debugPrint(String s) {
        System.out.println(s);
    }
    public Vector sessionList = new Vector();
    public Vector modules = new Vector(); // Snmp modules
    public boolean DEBUG = false; // Program wide debug statements
    public SnmpClient client;
    int ReqID;
    int MONITOR_SLEEP = 500; // Monitoring sleep time in MilliSeconds 
    Random rand = new Random();
    /**
     * Standard SNMP agent and trap ports.
     */
    public int SNMP_PORT = 161; // UDP port to send SNMP requests to
    public int SNMP_TRAP_PORT = 162; // UDP port that traps come in on.
    /**
     * 484 bytes is the SNMPv1 message size every agent must accept.
     */
    static int SNMP_MAX_LEN = 484; // Max SNMP message size
    /**
     * SNMPv1 is encoded as version 0 in the message.
     */
    public static int SNMP_VERSION_1 = 0;
    // SNMP PDU Type definitions
    public static final byte GET_REQ_MSG = (byte) (0xA0);
    public static final byte GETNEXT_REQ_MSG = (byte) (0xA1);
    public static final byte GET_RSP_MSG = (byte) (0xA2);
    public static final byte SET_REQ_MSG = (byte) (0xA3);
    public static final byte TRP_REQ_MSG = (byte) (0xA4);
    // SNMP error status values
    public static final byte SNMP_ERR_NOERROR = 0;
    public static final byte SNMP_ERR_TOOBIG = (byte) (1);
    public static final byte SNMP_ERR_NOSUCHNAME = (byte) (2);
    public static final byte SNMP_ERR_BADVALUE = (byte) (3);
    public static final byte SNMP_ERR_READONLY = (byte) (4);
    public static final byte SNMP_ERR_GENERR = (byte) (5);
    // Pre-defined traps
    static final byte SNMP_TRAP_COLDSTART = (byte) (0);
    static final byte SNMP_TRAP_WARMSTART = (byte) (1);
    static final byte SNMP_TRAP_LINKDOWN = (byte) (2);
    static final byte SNMP_TRAP_LINKUP = (byte) (3);
    static final byte SNMP_TRAP_AUTHFAIL = (byte) (4);
    static final byte SNMP_TRAP_EGPNEIGHBORLOSS = (byte) (5);
    static final byte SNMP_TRAP_ENTERPRISESPECIFIC = (byte) (6);
    // Object Types (SnmpObj)
    public static final byte INTEGER = (byte) (0x02);
    public static final byte STRING = (byte) (0x04);
    public static final byte OBJID = (byte) (0x06);
    public static final byte NULLOBJ = (byte) (0x05);
    public static final byte IPADDRESS = (byte) (0x40);
    public static final byte COUNTER = (byte) (0x41);
    public static final byte GAUGE = (byte) (0x42);
    /**
     * UNSIGNED32 shares tag 0x42 with GAUGE, so a decoded 0x42 value cannot tell them apart.
     */
    public static final byte UNSIGNED32 = (byte) (0x42);
    public static final byte TIMETICKS = (byte) (0x43);
    public static final byte OPAQUE = (byte) (0x44);
    public static final byte UINTEGER32 = (byte) (0x47);
    // Defaults for Session values, negatives mean not set
    static int SNMP_DEFAULT_COMMUNITY_LEN = 0;
    static int SNMP_DEFAULT_RETRIES = -1;
    static int SNMP_DEFAULT_TIMEOUT = -1;
    static int SNMP_DEFAULT_REMPORT = 0;
    static int SNMP_DEFAULT_REQID = 0;
    static int SNMP_DEFAULT_ERRSTAT = -1;
    static int SNMP_DEFAULT_ERRINDEX = -1;
    static int SNMP_DEFAULT_ADDRESS = 0;
    static String SNMP_DEFAULT_PEERNAME = null;
    static int SNMP_DEFAULT_ENTERPRISE_LENGTH = 0;
    static int SNMP_DEFAULT_TIME = 0;
    static int SID_MAX_LEN = 64;
    static int MAX_NAME_LEN = 64;
    // Access modes
    public static final int RONLY = 0xAAAA;
    public static final int WONLY = 0xAAAB;
    public static final int RWRITE = 0xAABA;
    public static final int NOACCESS = 0;
    /**
     * The leading and trailing dots are part of the value: appending "1.1.0" gives
     * ".1.3.6.1.2.1.1.1.0".
     */
    public static String Standard_Prefix = ".1.3.6.1.2.1.";
} // End class SnmpAPI
