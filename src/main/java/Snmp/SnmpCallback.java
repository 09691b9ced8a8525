package Snmp;

import java.net.DatagramPacket;
import java.util.Vector;

/* ##########################################################
 * Module   SnmpCallback.java
 * Project: Snmp API
 *
 * Description:
 *
 *      Extends Thread class, this class is spawed when the user implements
 *      callbacks. This class manages callbacks in a seperate thread to avoid
 *      putting such time intensive processes in the receive threads of other
 *      DatagramSockets.
 *
 * ##############################################################
 */
class SnmpCallback extends Thread {

    /**
     * responses and packets are guarded by this object's monitor. enQ() and getPDU() synchronize
     * on it.
     */
    Vector responses = new Vector();
    /**
     * The initial capacity equals the 10000-packet limit in enQ(), so the array never has to grow.
     */
    Vector packets = new Vector(10000);
    int protocol;

    class CallbackArgs {

        SnmpClient client;
        SnmpSession session;
        SnmpPDU pdu;
        int reqid;

        public CallbackArgs(SnmpClient _client, SnmpSession _session, SnmpPDU _pdu, int _reqid) {
            client = _client;
            session = _session;
            pdu = _pdu;
            reqid = _reqid;
        }
    }

    class PacketArgs {

        DatagramPacket packet;
        SnmpSession session;
        SnmpPDU pdu;

        public PacketArgs(DatagramPacket _packet, SnmpSession _session, SnmpPDU _pdu) {
            packet = _packet;
            session = _session;
            pdu = _pdu;

        }
    }

    public SnmpCallback() {
    }

    public SnmpCallback(int protocol) {
        this.protocol = protocol;
    }

    /*
     * Queues a callback for the given client and session and wakes up
     * waiting threads.
     */
    synchronized void enQ(SnmpClient client, SnmpSession session, SnmpPDU pdu, int reqid) {
        CallbackArgs p = new CallbackArgs(client, session, pdu, reqid);
        responses.addElement(p);
        notifyAll();
    }

    synchronized void enQ(DatagramPacket packet, SnmpSession session, SnmpPDU pdu) {

        PacketArgs p = new PacketArgs(packet, session, pdu);

        //if the queue is full throw out the packet...better luck next time
        if (packets.size() >= 10000) {
            // While 10000 packets are waiting, new ones are dropped silently.
            return;
        }

        packets.addElement(p);

        // getPDU() waits only while the queue is empty, so a wakeup is needed only when it goes
        // from empty to one packet.
        if (packets.size() == 1) {
            notifyAll();
        }
    }

    /*
     * The thread blocks most of its time on getPDU(),so it is relatively
     * lightweight.
     */
    public void run() {
        Object args;

        // Blocks until a callback or a packet is queued, and ends when interrupted. They are handled
        // one at a time, queued callbacks before queued packets, each in arrival order.
        while ((args = getPDU()) != null) {
            if (args instanceof CallbackArgs) {
                CallbackArgs c = (CallbackArgs) args;
                // A PDU the client does not take goes to the session's response queue.
                if (!c.client.callback(c.session, c.pdu, c.reqid) && c.pdu != null) {
                    c.session.enQ(c.session.responseList, c.pdu);
                }
            } else {
                PacketArgs p = (PacketArgs) args;
                processPacket(p.packet, p.session, p.pdu);
            }
        }
    }

    synchronized Object getPDU() {
        try {
            while (packets.size() <= 0 && responses.size() <= 0) {
                wait();
            }
            // First in, first out.
            Vector q = responses.size() > 0 ? responses : packets;
            Object p = q.firstElement();
            q.removeElementAt(0);
            return p;
        } catch (InterruptedException e) {
            //throw out the packet...
        }
        return null;
    }

    void processPacket(DatagramPacket packet, SnmpSession session, SnmpPDU pdu) {
        session.processPacket(packet, pdu);
    }
}// End class
