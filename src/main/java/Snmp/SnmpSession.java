package Snmp;

import java.applet.Applet;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * SNMP Session Class to create and manage SNMP connections.
 * Although multiple instances of this class may be created,
 * it is better (and more efficient) to create one instance and
 * perform multiple operations asynchronously. If this is done,
 * the application must implement the SnmpClient interface, create
 * an SnmpAPI  and pass it as an argument when creating this SNMPSession.
 * See SnmpCallback class.

 * Note: The SnmpSession passes itself to every callback it triggers.
 */
public class SnmpSession extends Thread {

  /**
   * A boolean flag that can be used by an application to
   * instruct the SnmpSession to use a callback queue and thread
   *  to process callbacks, rather than performing
   * the callbacks directly.
   */
  public boolean CALLBACK_THREAD = false;

  /**
   * The community string to use when sending SNMP requests.
   */
  public String community = "public";

  /**
   * The writecommunity string to use to send or authenticate Set messages.
   */
  public String writeCommunity;

  /**
   * The number of retries to make if the peer does not reply
   * to a request sent by this session. Used for PDUs that do not
   * specify their own retry count.
   */
  public int retries;

  /**
   * The amount of time to wait for a peer to respond to a request
   * sent in this session. Used for PDUs that do not specify their
   * own timeout.
   */
  public int timeout = 5000;

  /**
   * The hostname or IP address of the remote SNMP peer.
   * Used only if an SnmpPDU with no remoteHost is sent.
   */
  public String peername;

  /**
   * The UDP port of the remote host. If this is 0, SnmpAPI.SNMP_PORT
   * is used.
   */
  public int remote_port;

  /**
   * The local UDP Port number to use. If this is 0 the operating
   * system will choose one from a dynamic pool of availiable
   * ports.
   */
  public int local_port;

  /**
   * First local port tried by open(Applet) when running in an ActiveX
   * Scripting Host; incremented on each failed attempt.
   */
  public static int startLocalPort = 6000;


  /**
   * The buffer size in bytes to use when encoding a PDU.
   */
  public int encodeBufferSize = 1000;

  /**
   * The reference to the SASClient
   */
  public SASClient sasclient;


  /**
   * Client to receive callbacks. If null, the API's client is used.
   */
  public SnmpClient client;

  /**
   * List of local IP address in dot notation. This only applies if you are on a
   * multi-homed host and want to specify which local address to use.
   */
  public String[] local_addrs;

  /**
   * Value of peername when cachedIpAddress was last resolved.
   */
  private String cachedPeername;

  /**
   * Resolved value of peername.
   */
  private InetAddress cachedIpAddress;

  /**
   * A flag which is set if this Session has started it's receiver.
   */
  private boolean receiverStrt = false;

  /**
   * The maximum size for a datagram receive buffer. Can be configured
   * for this session with setPacketBufferSize.
   */
  protected int maxDatagramReceiveBuffer = 8000;

  /**
   * Socket timeout value set by setSocketParms.
   */
  int socketTimeout;

  /**
   * Socket delay value set by setSocketParms.
   */
  int socketDelay;

  /**
   * A boolean flag that embodies if the SNMP Socket is closed or not.
   */
  boolean closeSocket = false;

  /**
   * Reference to the server's API object.
   */
  private SnmpAPI API;

  /**
   * The socket used by this session to send and receive packets.
   */
  private DatagramSocket sock;

  private InetAddress address;

  /**
   * A queue to track outstanding requests.
   */
  Vector requestList = new Vector();

  /**
   * A queue to hold async responses.
   */
  Vector responseList = new Vector();

  /**
   * Request IDs of recently timed out or bumped requests.
   */
  Vector timeouts = new Vector();

  int reqListBegin, respListBegin, timeoutListBegin;

  /**
   * Maximum size of the response queue
   */
  int RESP_QUEUE_SIZE = 100;

  /**
   * Maximum size of the timeout queue
   */
  int TIMEOUT_QUEUE_SIZE = 50;

  /**
   * Queue to process callbacks
   */
  SnmpCallback snmpcallback;

  /**
  * Create a Session with default values:
  * timeout=5000 (milliseconds)
  * retries=0
  * community="public"
  * local_port=0 (let operating system choose local port)
  * remote_port=0 (SnmpAPI.SNMP_PORT is used)
  * Waits until the API has a client set.
  * @param parentAPI The API for this session.
  */
  public SnmpSession(SnmpAPI parentAPI) {
    API = parentAPI;

    // Spin until client is not null.  If it never is, then we can go into an
    // infinite loop here.
    while (API.client == null) {
      try {
        Thread.sleep(10);
      } catch (Exception e) {}
    }
  }

  /**
   * Registers this session with the API and runs the SnmpSession receiver.
   */
  @Override
  public void run() {
    // puts this session into the master list of sessions.
    API.sessionList.addElement(this);
    // Starts this session's receiver (*very* important!)
    receiver();
  }

  /**
   * Specify the size of the largest local and remote UDP datagram buffer,
   * in bytes. Note, this must never exceed the maximum datagram
   * receive buffer this host can handle.
   *
   * <p>A buffersize of 8000 bytes or less has no effect.
   *
   * @param numbytes The size in bytes of the largest local
   * (and hopefully peer) UDP datagram.
   *
   * @see #maxDatagramReceiveBuffer
   */
  public void setPacketBufferSize(int numbytes) {
    // The receiver allocates its buffer once, when it starts, so this only affects a session if it
    // is called before open.
    if (numbytes > 8000)
      maxDatagramReceiveBuffer = numbytes;
  }

  /**
   * Specify the timeout and delay values used with the socket.
   * Values that are not positive are ignored.
   */
  public void setSocketParms(int timeout, int delay) {

    if (timeout > 0)
      socketTimeout = timeout;
    if (delay > 0)
      socketDelay = delay;
  }

  /**
   * Opens a UDP socket to be used to send this Session's requests.
   * Then starts a receiver thread to process replies from the remote peer.
   * @exception Snmp.SnmpException UDP socket create error.
   */
  public void open() throws SnmpException {
    try {
      if (local_port == 0) {
        sock = new DatagramSocket();
        // Record the port the system chose, so later reads of local_port give the real port.
        local_port = sock.getLocalPort();
      } else {
        sock = new DatagramSocket(local_port);
      }
    } catch (SocketException e) {
      if (API.DEBUG) {
        if (client == null) {
          API.client.debugPrint(e.toString());
        } else {
          client.debugPrint(e.toString());
        }
      }
      throw new SnmpException(e.toString());
    }
    // The wait below ends only once the receiver is about to block on the socket, so no reply can
    // arrive before someone listens.
    start();

    // Wait until the receiver is started:
    while (receiverStrt == false) {
      try {
        Thread.sleep(10);
      } catch (Exception e) {}
    }
  }

  /**
   * Opens a remote socket through the applet host if possible, otherwise
   * a local UDP socket, to be used to send this Session's requests.
   * Then starts a receiver thread to process replies from the remote peer.
   * @exception Snmp.SnmpException remote socket open error.
   */
  public void open(Applet a) throws SnmpException {
    try {
      sasclient = new SASClient(a, API.DEBUG);
    } catch (SnmpException e) {
      sasclient = null;
    }
    // Keep trying local ports until a socket can be created; a port given in local_port is tried
    // once, as open() does.
    while (true) {
      // The relay path returns without waiting for the receiver.
      if (sasclient != null && sasclient.connected) {
        System.err.println("Connected to remote socket on applet host.");
        sasclient.open(local_port);
        start();
        return;
      } else {
        sasclient = null;

        try {
          if (local_port == 0) {
            if (System.getProperty("browser", "").equals("ActiveX Scripting Host")) {
              sock = new DatagramSocket(startLocalPort);
            } else {
              sock = new DatagramSocket();
            }
            local_port = sock.getLocalPort();
          } else {
            sock = new DatagramSocket(local_port);
          }

          break;
        } // try block ends
        catch (SocketException e) {
          if (API.DEBUG) {
            if (client == null) {
              API.client.debugPrint(e.toString());
            } else {
              client.debugPrint(e.toString());
            }
          }
          if (local_port != 0) {
            throw new SnmpException(e.toString());
          }
        } // catch block ends

        // startLocalPort is static, so sessions share it, and a port found busy is skipped by
        // later sessions too.
        startLocalPort++;
        continue;
      }
    }

    closeSocket = false;

    start();
  }

  /**
   * Close the Session's socket.
   */
  public void close() {
    // Remove from master list of sessions.
    API.sessionList.removeElement(this);

    // Close socket (can only be done once and must be done):
    if (sasclient != null) {
      interrupt();
      sasclient.close();
    } else {
      // The flag must be set before the socket is closed. Closing makes the blocked sock.receive
      // in the receiver throw, and the receiver only stops on that IOException when closeSocket is
      // already true; otherwise it loops again.
      closeSocket = true;
      sock.close();

      if (API.DEBUG) {
        if (client == null) {
          API.client.debugPrint("Closed socket and stopping SnmpSession Receiver.");
        } else {
          client.debugPrint("Closed socket and stopping SnmpSession Receiver.");
        }
      }

      interrupt();
    }

    // stop the snmpcallback thread, on either path
    if (snmpcallback != null) {
      // Cleared so that later use creates a new callback thread.
      snmpcallback.interrupt();
      snmpcallback = null;
    }
  }

  /**
   * Send the SnmpPDU.
   * <P>
   * A SNMP Request ID is created if a value was not specified
   * (except for response PDUs).
   * If the SnmpPDU does not specify an IP address or remote host, the session
   * <code>peername</code>  will be contacted.
   * If the command is for a confirmed-Response type
   * (ie. getRequest, getnextRequest, or setRequest), the request is
   * added to the request queue, and the
   * time the send occured is logged (for timeout purposes).
   * </P><P>
   * If the pkt does not specify a community string, the community
   * string for this session will be used.
   * </P><P>
   * If the pkt does not specify a timeout value, the timeout
   * for this session will be used.
   * </P><P>
   * If the pkt does not specify a retry count, the retry
   * count for this session will be used.
   * </P><P>
   * If the pkt does not specify a UDP port, the session's remote port will be used.
   * </P>
   * @param pdu An SnmpPDU that contains an SNMP request to be processed
   * by some peer.
   * @return The request ID of the sent PDU.
   */
  public int send(SnmpPDU pdu) throws SnmpException {

    SnmpPDU request;

    if ((pdu.command != SnmpAPI.GET_RSP_MSG) && (pdu.reqid == 0)) {
      // A response PDU keeps the request ID it was given, since it has to echo the ID of the
      // request it answers.
      pdu.reqid = API.genReqID();
    }

    if (pdu.address == null) {

      if ((pdu.remoteHost == null) && (peername == null)) {
        throw new SnmpException("No remote IP address specified.");
      } else if (sasclient == null) {
        try {
          if (pdu.remoteHost == null) {
            pdu.remoteHost = peername;
            // The cached address is reused while peername refers to the same String object as at
            // the last lookup, so a new lookup happens only when a different String is assigned.
            if (cachedPeername != peername) {
              cachedIpAddress = InetAddress.getByName(peername);
            }
            pdu.address = cachedIpAddress;
            cachedPeername = peername;
          } else {
            pdu.address = InetAddress.getByName(pdu.remoteHost);
          }
        } catch (UnknownHostException e) {
          throw new SnmpException("Session Remote Host Unknown.");
        }
      } else {
        // With the relay no local DNS lookup is done, and the host name is passed to the relay as
        // is.
        if (pdu.remoteHost == null) {
          pdu.remoteHost = peername;
        }
      }
    } else {
      if (sasclient != null) {
        // The applet host relay addresses peers by host string, so an explicit address is turned
        // into dotted form.
        pdu.remoteHost = SnmpIpAddress.netbToString(pdu.address.getAddress());
      }
    }

    if (pdu.community == null) {
      pdu.community = community;
    }

    if (pdu.writeCommunity == null && writeCommunity != null) {
      pdu.writeCommunity = writeCommunity;
    }

    if (remote_port == 0) {
      // The default port is written back to the session, so it applies to every later send too.
      remote_port = API.SNMP_PORT;
    }

    if (pdu.remotePort == 0) {
      pdu.remotePort = remote_port;
    }

    if (pdu.timeout == 0) {
      pdu.timeout = timeout;
    }

    // Zero means "use the session value", so a PDU cannot ask for zero retries or zero timeout
    // when the session has a nonzero default.
    if (pdu.retries == 0) {
      pdu.retries = retries;
    }

    if (pdu.alwaysEncode || pdu.data == null) {
      // A PDU that already has encoded data is sent as is. Fields changed after the first send
      // reach the wire only if alwaysEncode is set.
      if (pdu.encode(encodeBufferSize) == false) {
        if (API.DEBUG == true) {
          System.err.println("Unable to encode PDU.");
        }
        throw new SnmpException("Unable to encode PDU.");
      }
    }

    if (API.DEBUG == true) {
      if (client == null) {
        API.client.debugPrint("Sent Type:" + pdu.command + " Request ID:"
            + pdu.reqid + " to " + pdu.address
            + "  : " + pdu.remotePort + "\nDATA\n"
            + printOctets(pdu.data, pdu.data.length));
      } else {
        client.debugPrint("Sent Type:" + pdu.command + " Request ID:"
            + pdu.reqid + " to " + pdu.address
            + "  : " + pdu.remotePort + "\nDATA\n"
            + printOctets(pdu.data, pdu.data.length));
      }
    }

    // Lets add confirmed requests (GetRequest, GetNextRequest, SetRequest)
    // to the request queue:
    if ((pdu.command == SnmpAPI.GET_REQ_MSG)
        || (pdu.command == SnmpAPI.GETNEXT_REQ_MSG)
        || (pdu.command == SnmpAPI.SET_REQ_MSG)) {

      request = null;

      pdu.time_sent = System.currentTimeMillis();
      // monitorRequests resends or gives up once the current time passes this.
      pdu.time_expires = pdu.time_sent + pdu.timeout;

      if (pdu.cloneFlag == false) {
        request = pdu;
      } else {
        // Queue a copy so the same pdu object can be sent
        // to more than one target.
        request = pdu.copy();
      }

      // copy may return null, and a request that cannot be queued is not sent.
      if (request == null) {

        throw new SnmpException("Cannot clone PDU");
      }

      // The request is queued before the datagram goes out, so a reply that arrives at once still
      // finds its request in requestList and is not dropped as unmatched.
      enQ(requestList, request);

      if (API.DEBUG) {
        if (client == null) {
          API.client.debugPrint("Placed PDU in request queue.");
        } else {
          client.debugPrint("Placed PDU in request queue.");
        }
      }
    }

    try {
      if (sasclient != null) {
        sasclient.send(pdu.remoteHost, pdu.remotePort, pdu.data);
      } else {
        datagramSend(sock,
            new DatagramPacket(pdu.data, pdu.data.length,
            pdu.address, pdu.remotePort));
      }
    } catch (IOException e) {
      // The request stays in the request queue, so monitorRequests will still resend it or time it
      // out.
      throw new SnmpException("IO error sending PDU.");
    }

    return pdu.reqid;
  }

  /**
   * Synchronously send a SnmpPDU and wait for a reply.
   * <P>
   * The PDU is sent with {@link #send(SnmpPDU)}, so the same defaults
   * for request ID, address, community, timeout, retry count and
   * UDP port apply.
   * </P>
   * @param pdu An SnmpPDU that contains an SNMP request to be processed
   * by some peer.
   * @return An SnmpPDU, the reply packet received in response to the packet sent,
   * or null if the request timed out.
   */
  public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {

    long now;
    int local_retries, retry_delta;
    long local_timeout, return_tout;

    if (pdu.retries != 0) {
      local_retries = pdu.retries;
    } else {
      local_retries = retries;
    }

    if (pdu.timeout != 0) {
      local_timeout = pdu.timeout;
    } else {
      local_timeout = timeout;
    }

    // Deadline for the whole exchange, including resends. With timeout 5000 and 2 retries it
    // starts at now + 5000 * 4 = now + 20000, and the loop below adds 10000 and 20000, giving now
    // + 50000.
    return_tout = System.currentTimeMillis() + (local_timeout * (local_retries + 2));
    retry_delta = 1;

    // Each pass doubles retry_delta (2, 4, 8, ...) to stay ahead of monitorRequests, which doubles
    // the wait after every resend. In the example above the request itself gives up after 5000 +
    // 10000 + 20000 = 35000 ms.
    for (int i = 1; i <= local_retries; i++) {

      retry_delta += retry_delta;
      return_tout += (local_timeout * retry_delta);
    }

    send(pdu);

    do {
      int or_tout = checkSyncResponse(pdu.reqid);

      if (or_tout == -1) {
        return null;
      }
      if (or_tout > 0) {
        return deQ(responseList, pdu.reqid);
      }
      now = System.currentTimeMillis();
      // The extra second covers the last wait(1000) in checkSyncResponse. Reaching this point
      // means neither a response nor a timeout entry showed up for this request ID.
      if (now > return_tout + 1000) {
        throw new SnmpException("Sync send request failed. Check reqid: " + pdu.reqid);
      }
    } while (true);
  }

  /**
   * Returns 1 if a response for the request ID is queued, -1 if the
   * request has timed out, otherwise waits up to a second and returns 0.
   */
  synchronized int checkSyncResponse(int reqid)
      throws SnmpException {

    // Responses are checked before timeouts, so a reply that arrived just before the request
    // expired is still returned.
    int[] or = checkResponses();

    if (or != null) {
      for (int i = 0; i < or.length; ++i) {
        if (reqid == or[i]) {
          return 1;
        }
      }
    }

    if (checkTimeout(reqid)) {
      return -1;
    }
    try {
      // wait releases the session monitor, so the receiver's enQ can add the response and its
      // notifyAll ends the wait early.
      wait(1000);
    } catch (InterruptedException e) {}
    return 0;
  }

  /**
   * Query a peer for the specified variable using its string
   * representation.
   * @param oidStr String representation of an SNMP variable.
   * @return An SnmpVar that corresponds to the specified OID.
   */
  public SnmpVar get(String oidStr) throws SnmpException {

    SnmpOID oid = new SnmpOID(oidStr, API);
    // A null value means the string could not be parsed as an OID.
    if (oid.toValue() == null) {
      throw new SnmpException("Invalid OID String: " + oidStr);
    }

    return snmpRequest(SnmpAPI.GET_REQ_MSG, oid, null);
  }

  /**
   * Query a peer for the specified variable using its SnmpOID
   * @param oid SnmpOID object that represents the desired SNMP variable
   * to get.
   * @return An SnmpVar that corresponds to the specified OID.
   */
  public SnmpVar get(SnmpOID oid) throws SnmpException {

    return snmpRequest(SnmpAPI.GET_REQ_MSG, oid, null);
  }

  /**
   * Query a peer for the getnext of specified variable using its
   * string representation.
   * @param oidStr String representation of an SNMP variable.
   * @return An SnmpVar that corresponds to the getnext of specified OID.
   */
  public SnmpVar getnext(String oidStr) throws SnmpException {

    SnmpOID oid = new SnmpOID(oidStr, API);
    if (oid.toValue() == null) {
      throw new SnmpException("Invalid OID String: " + oidStr);
    }

    return snmpRequest(SnmpAPI.GETNEXT_REQ_MSG, oid, null);
  }

  /**
   * Query a peer for the getnext of specified variable using its
   * SnmpOID
   * @param oid SnmpOID object that represents the desired SNMP variable
   * to get-next.
   * @return An SnmpVar that corresponds to the getnext of specified OID.
   */
  public SnmpVar getnext(SnmpOID oid) throws SnmpException {

    return snmpRequest(SnmpAPI.GETNEXT_REQ_MSG, oid, null);
  }

  /**
   * Set the variable in a peer using its
   * string representation. The type of SnmpVar to create is determined by checking the MIB node that corresponds to
   * the <i>oid</i>.
   * @param oidStr String representation of an SNMP variable to set.
   * @see Snmp.SnmpSyntax#createVariable(String)
   * @return An SnmpVar containing the new value assigned to the specified OID.
   */
  public SnmpVar set(String oidStr, String valueStr) throws SnmpException {

    SnmpOID oid = new SnmpOID(oidStr, API);
    if (oid.toValue() == null) {
      throw new SnmpException("Invalid OID String: " + oidStr);
    }

    if (oid.node == null) {
      throw new SnmpException("No MIB node for OID. Cannot convert set value string to SnmpVar");
    }

    if (oid.node.syntax == null) {
      throw new SnmpException("Not leaf node. Cannot perform set operation");
    }

    // The MIB node's syntax decides which SnmpVar type the string becomes.
    SnmpVar value = oid.node.syntax.createVariable(valueStr);
    return snmpRequest(SnmpAPI.SET_REQ_MSG, oid, value);
  }

  /**
   * Set the var in a peer using its SnmpOID representation.
   * @param oid SnmpOID object that represents the desired SNMP variable.
   * @param var An SnmpVar object that specifies the value to assign to the specified
   * SnmpOID.
   * @return An SnmpVar containing the new value assigned to the specified OID.
   */
  public SnmpVar set(SnmpOID oid, SnmpVar var) throws SnmpException {

    return snmpRequest(SnmpAPI.SET_REQ_MSG, oid, var);
  }

  /**
   * Helper routine to build requests.
   */
  SnmpVar snmpRequest(byte cmd, SnmpOID oid, SnmpVar var)
      throws SnmpException {

    SnmpPDU pdu = new SnmpPDU(API);
    SnmpPDU response;
    SnmpVarBind vb;

    pdu.command = cmd;

    if (cmd == SnmpAPI.SET_REQ_MSG) {

      vb = new SnmpVarBind();
      vb.oid = oid;
      vb.variable = var;
      pdu.variables.addElement(vb);

    } else {

      pdu.addNull(oid);
    }

    response = syncSend(pdu);

    if (response == null) {
      // A null result means the request timed out.
      return null;

    } else if (response.errstat != 0) {
      // A nonzero error status from the peer becomes an exception.
      throw new SnmpException(SnmpException.exceptionString((byte) response.errstat));
    }
    try {
      // A reply with no variable bindings yields null.
      return ((SnmpVarBind) response.variables.firstElement()).variable;
    } catch (NoSuchElementException e) {
      return null;
    }
  }

  /**
   * This routine is called to check if there is an asynchronous
   * response available for the supplied
   * SNMP Request ID.
   * @return An SnmpPDU or null.
   * @param reqid the request ID to look for, or 0 for any response
   */
  public SnmpPDU receive(int reqid) {
    // Let other threads run first
    Thread.yield();
    // A request ID of 0 takes the oldest queued response.
    return deQ(responseList, reqid);
  }

  /**
   * Check if the request has failed from the list of timed out requests.
   * If it has timed out, then remove from the timeout list. If not,
   * return false.
   *
   */
  public boolean checkTimeout(int reqid) {
    Enumeration em = timeouts.elements();
    Integer typ;
    while (em.hasMoreElements()) {
      typ = (Integer) em.nextElement();
      if (reqid == typ.intValue()) {
        // The match is removed, so each timeout is reported only once; a second check for the same
        // ID returns false.
        timeouts.removeElement(typ);
        return true;
      }
    }

    return false;
  }

  /**
   * Used to check for pending responses from the SnmpSession.
   * This simply returns the list of request ID's of requests
   * for which responses have been received, and thus are waiting
   * to be claimed by method calls.
   */
  public synchronized int[] checkResponses() {

    int[] ret;
    int max;

    max = responseList.size();
    if (max == 0) {
      return null;
    }
    ret = new int[max];
    for (int i = 0; i < ret.length; ++i) {

      ret[i] = ((SnmpPDU) responseList.elementAt(i)).reqid;
    }
    return ret;
  }

  /**
   * Enqueue
   */
  synchronized void enQ(Vector list, SnmpPDU request) {

    list.addElement(request);
    // notify threads  waiting for this response
    notifyAll();
  }

  /**
   * Dequeue the first PDU with the given request ID, or the first
   * PDU of all if the request ID is 0.
   */
  synchronized SnmpPDU deQ(Vector list, int reqid) {

    if (list == null) {
      return null;
    }
    Enumeration em = list.elements();
    SnmpPDU typ;
    while (em.hasMoreElements()) {
      typ = (SnmpPDU) em.nextElement();
      if (reqid == 0 || typ.reqid == reqid) {
        // Return straight after the removal, because the enumeration is not continued once the
        // Vector has changed. notifyAll wakes threads waiting in checkSyncResponse.
        list.removeElement(typ);
        notifyAll();
        return typ;
      }
    }
    return null;
  }

  /**
   * Manages outstanding SNMP requests. Checks to see if
   * previously sent requests have timed out, and resends if required.
   * If the request has exhausted the retry count specified when
   * it was sent, it is removed from the request queue and the
   * session client will receive a callback.
   *<p>
   * Also manages the asynchronous response queue. If this queue
   * has filled up, the oldest responses are bumped to make room
   * for new responses.
   * <p>
   * Warning: When the SnmpSession times out a request and cannot
   *  retry it, it passes a null SnmpPDU to the client.
   */
  synchronized void monitorRequests() {

    Date date = new Date();
    long current_time = date.getTime();

    SnmpPDU req;
    SnmpPDU bumped_off;
    long elapsed;
    Enumeration em = requestList.elements();

    // For each pending request
    while (em.hasMoreElements()) {
      req = (SnmpPDU) em.nextElement();
      if (current_time <= req.time_expires) {
        continue;

      } else if (req.retries <= 0) {

        // No more retries. Deliver null pdu and remove request.
        deQ(requestList, req.reqid);

        // A request out of retries is reported with a null PDU. When the API is its own client, no
        // callback is made, and only the timeout entry records the failure.
        if (client == null) {
          if (API.client != null && !(API.client instanceof SnmpAPI)) {

            if (CALLBACK_THREAD == true) {
              if (snmpcallback == null) {
                snmpcallback = new SnmpCallback();
                snmpcallback.start();
              }
              snmpcallback.enQ(API.client, this, null, req.reqid);
            } else {
              API.client.callback(this, null, req.reqid);
            }
          }
        } else {
          if (CALLBACK_THREAD == true) {
            if (snmpcallback == null) {
              snmpcallback = new SnmpCallback();
              snmpcallback.start();
            }
            snmpcallback.enQ(client, this, null, req.reqid);
          } else {
            client.callback(this, null, req.reqid);
          }
        }

        // Add this timed out request to the bounded list of timeouts:
        if (timeouts.size() >= TIMEOUT_QUEUE_SIZE) {
          // Only the latest 50 IDs are kept. A syncSend whose ID has already been dropped sees
          // neither a response nor a timeout, and throws once its deadline passes.
          timeouts.removeElementAt(0);
        }
        timeouts.addElement(new Integer(req.reqid));

        if (API.DEBUG == true) {

          String host = req.remoteHost;
          if (host == null) {
            host = req.address.toString();
          }

          if (client == null) {
            API.client.debugPrint("Timed out: no more retries to "
                + host + "  : "
                + req.remotePort + "  ReqID: "
                + req.reqid);
          } else {
            client.debugPrint("Timed out: no more retries to "
                + host + "  : "
                + req.remotePort + "  ReqID: "
                + req.reqid);
          }
        }
      } else {

        // Resend:
        req.retries--;

        // retries counts resends, so a PDU with retries 2 is sent three times in all before the
        // null callback.
        try {
          if (sasclient != null) {
            sasclient.send(req.remoteHost, req.remotePort, req.data);
          } else {
            datagramSend(sock,
                new DatagramPacket(req.data, req.data.length,
                req.address, req.remotePort));
          }
        } catch (IOException e) {
          if (sasclient != null) {
            System.err.println("IO error resending to " + req.remoteHost + "  : " + Integer.toString(req.remotePort));
          } else {
            System.err.println("IO error resending to " + req.address.toString() + "  : " + Integer.toString(req.remotePort));
          }
        }

        if (API.DEBUG == true) {
          // Through the relay a request has only its host string, no address.
          if (client == null) {
            API.client.debugPrint("Timed out: Resent to "
                + (sasclient != null ? req.remoteHost : req.address.toString()) + "  : "
                + req.remotePort + "  ReqID: "
                + req.reqid);
          } else {
            client.debugPrint("Timed out: Resent to "
                + (sasclient != null ? req.remoteHost : req.address.toString()) + "  : "
                + req.remotePort + "  ReqID: "
                + req.reqid);
          }
        }

        // Increase timeout for exponential backoff
        elapsed = req.time_expires - req.time_sent;
        req.time_sent = date.getTime();
        // Each resend doubles the wait: with timeout 5000 the expiries fall 5000, then 10000, then
        // 20000 ms after each send.
        req.time_expires = req.time_sent + 2 * elapsed;
      }
    }
    // If the response queue has filled up, make room.
    // Bump off the oldest responses to make room for new ones.
    int more = responseList.size() - RESP_QUEUE_SIZE;

    // Bumped request IDs go into the timeout list so that a syncSend waiting on one of them
    // returns null instead of waiting for its deadline. deQ with ID 0 takes the oldest entry.
    for (int i = 0; i < more; ++i) {

      bumped_off = deQ(responseList, 0);

      // Add this bumped request to a list of recently
      // bumped requests:
      if (timeouts.size() >= TIMEOUT_QUEUE_SIZE) {
        timeouts.removeElementAt(0);
      }
      timeouts.addElement(new Integer(bumped_off.reqid));

      if (API.DEBUG == true) {
        if (client == null) {
          API.client.debugPrint("Resp Queue full: bumped reqid " + bumped_off.reqid);
        } else {
          client.debugPrint("Resp Queue full: bumped reqid " + bumped_off.reqid);
        }
      }
    }
  }

  /**
   * Receives all incoming datagrams and builds an SnmpPDU from each.
   * A PDU that matches a request in the request queue takes over its
   * send time. Responses with no matching request are dropped; all
   * other PDUs are handed to the SnmpCallback thread for processing.
   */
  private void receiver() {

    byte[] buf;
    SnmpPDU pdu;
    SnmpPDU request;

    if (API.DEBUG == true) {
      if (client == null) {
        API.client.debugPrint("Starting Receiver on this session");
      } else {
        client.debugPrint("Starting Receiver on this session");
      }
    }

    // Receive packets repeatedly until the socket is closed
    buf = new byte[maxDatagramReceiveBuffer];

    while (true) {
      // Spin until a socket or relay exists.
      if (sock == null && sasclient == null) {
        Thread.yield();
        continue;
      }

      DatagramPacket packet = new DatagramPacket(buf, buf.length);

      try {
        if (sasclient != null) {
          sasclient.receive();
        } else {
          // open waits for this flag, so it is set just before the first blocking receive.
          receiverStrt = true;
          // socket will wait until a packet is available
          sock.receive(packet);
        }
      } catch (IOException e) {
        if (sasclient == null) {
          // Other receive errors are treated as transient and the loop keeps listening.
          if (closeSocket) {
            break;
          } else {
            continue;
          }
        } else {
          System.err.println("Receive error: Aborting session receiver");
          interrupt();
          return;
        }
      } catch (SnmpException e) {
        System.out.println("Receive error: Ignoring the Received message and starting receiver again");
        continue;
      }

      // A packet that arrives while the session is closing is discarded.
      if (closeSocket) {

        // do socket close
        sock.close();

        if (API.DEBUG == true) {
          if (client == null) {
            API.client.debugPrint("Closed socket and stopping SnmpSession Receiver.");
          } else {
            client.debugPrint("Closed socket and stopping SnmpSession Receiver.");
          }
        }
        System.out.println("Interrupt");
        interrupt();
        break;
      }

      request = null;
      pdu = null;

      try {
        if (sasclient != null) {
          // Construct an SnmpPDU from the packet:
          pdu = new SnmpPDU(API, sasclient.data);
          pdu.time_received = (new Date()).getTime();

          request = pdu.command == SnmpAPI.TRP_REQ_MSG ? null : deQ(requestList, pdu.reqid);

          // Taking the request off the queue stops monitorRequests from resending it. A response
          // with no queued request is dropped, such as a late reply to a request that already
          // timed out.
          if (request != null) {
            pdu.time_sent = request.time_sent;

            if (request.command == SnmpAPI.SET_REQ_MSG) {
              if (writeCommunity != null) {
                // Replies to a SetRequest are checked against writeCommunity in processPacket.
                pdu.useWriteValidate = true;
              }
            }
          } else if (pdu.command == SnmpAPI.GET_RSP_MSG) {
            // response without a matching request
            continue;
          }

          pdu.remoteHost = sasclient.remoteHost;
          pdu.remotePort = sasclient.port;

        } else {

          // Copy the received bytes into an array of the exact packet length
          int datagram_length = packet.getLength();

          // The receive buffer is allocated once and reused for every datagram, so the bytes are
          // copied out before the next receive overwrites them while the callback thread still
          // holds this PDU.
          byte[] bytes = new byte[datagram_length];
          System.arraycopy(packet.getData(), 0, bytes, 0, datagram_length);

          // Construct a pdu from the packet:
          pdu = new SnmpPDU(API, bytes);
          pdu.time_received = (new Date()).getTime();

          // Check if there is a matching request (a trap carries no request id):
          request = pdu.command == SnmpAPI.TRP_REQ_MSG ? null : deQ(requestList, pdu.reqid);
          if (request != null) {
            pdu.time_sent = request.time_sent;

            if (request.command == SnmpAPI.SET_REQ_MSG) {
              if (writeCommunity != null) {
                pdu.useWriteValidate = true;
              }
            }
          } else if (pdu.command == SnmpAPI.GET_RSP_MSG) {
            // response without a matching request
            continue;
          }
        }

        if (snmpcallback == null) {
          snmpcallback = new SnmpCallback();
          snmpcallback.start();
        }
        // Decoding, authentication and callbacks run on the SnmpCallback thread, not in this loop.
        snmpcallback.enQ(packet, this, pdu);

      } catch (SnmpException e) {
        System.err.println("Error decoding Packet: " + e);
      }
    }
  }

  void processPacket(DatagramPacket packet, SnmpPDU pdu) {

    boolean write_flag = false;
    int datagram_length = pdu.data.length;

    if (sasclient == null) {
      pdu.address = packet.getAddress();
      pdu.remotePort = packet.getPort();
      pdu.remoteHost = SnmpIpAddress.netbToString(pdu.address.getAddress());
    }

    if (API.DEBUG == true) {
      String printString = printOctets(pdu.data, datagram_length);
      if (client == null) {
        API.client.debugPrint("Packet from: " + pdu.remoteHost + "  : " + pdu.remotePort + "\n" + "DATA:\n"
            + printString + "\n");
      } else {
        client.debugPrint("Packet from: " + pdu.remoteHost + "  : " + pdu.remotePort + "\n" + "DATA:\n"
            + printString + "\n");
      }
    }

    try {
      pdu.decode();
    } catch (SnmpException e) {

      String printString = printOctets(pdu.data, datagram_length);
      System.err.println("Error decoding Packet: " + e);
      System.err.println("Packet from: " + pdu.remoteHost + "  : " + pdu.remotePort + "\n" + "DATA:\n"
          + printString + "\n");
      return;
    }

    if (API.DEBUG == true) {
      if (client == null) {
        API.client.debugPrint("Packet ReqID: " + pdu.reqid);
      } else {
        client.debugPrint("Packet ReqID: " + pdu.reqid);
      }
    }

    if (pdu.command == SnmpAPI.SET_REQ_MSG) {
      if (writeCommunity != null) {
        write_flag = true;
      }
    }
    if (pdu.useWriteValidate) {
      write_flag = true;
    }

    // The write community is used for incoming SetRequests and for replies to our own Sets. With
    // no community and no write case, no authentication is done.
    if (community != null || write_flag == true) {

      if (client == null) {
        if (API.client != null && API.client.authenticate(pdu,
            (write_flag ? writeCommunity : community)) == false) {
          API.client.debugPrint("Authentication failure: community mismatch");
          return;
        }
      } else if (client.authenticate(pdu,
          (write_flag ? writeCommunity : community)) == false) {
        client.debugPrint("Authentication failure: community mismatch");
        return;
      }
    }

    // When the API is its own client, or there is no client, the PDU goes straight to the response
    // queue.
    if (client == null) {
      if (API.client != null && !(API.client instanceof SnmpAPI)) {
        // Hand the pdu to the application's SnmpClient.
        if (CALLBACK_THREAD == true) {
          if (snmpcallback == null) {
            snmpcallback = new SnmpCallback();
            snmpcallback.start();
          }
          snmpcallback.enQ(API.client, this, pdu, pdu.reqid);
          return;
        }

        // A true return means the client consumed the PDU; otherwise it is queued for receive or
        // syncSend.
        if (API.client.callback(this, pdu, pdu.reqid)) {
          return;
        }
      }
    } else {
      if (CALLBACK_THREAD == true) {
        if (snmpcallback == null) {
          snmpcallback = new SnmpCallback();
          snmpcallback.start();
        }
        snmpcallback.enQ(client, this, pdu, pdu.reqid);
        return;
      }

      if (client.callback(this, pdu, pdu.reqid)) {

        return;
      }
    }

    // Either we do not have a client or client ignored
    // this packet's callback. Add the packet to the
    // internal list of responses.
    
    enQ(responseList, pdu);
  }

  /**
   * Synchronized so that sends from callers and resends from monitorRequests do not interleave on
   * the socket.
   */
  private synchronized void datagramSend(DatagramSocket sock, DatagramPacket packet)
      throws IOException {
    sock.send(packet);
  }

  /**
   * A helper method to translate an array of bytes to printable
   * form. This can be used in debugging.
   * @param arr The byte array to translate.
   * @param len The number of bytes from the array to dump.
   */
  String printOctets(byte[] arr, int len) {

    StringBuffer buf = new StringBuffer();
    String tmp;
    int num = 0;

    // len is clamped to the array size, so a larger len never reads past the end.
    if (arr.length < len) {

      len = arr.length;
    }
    for (int i = 0; i < len; ++i) {

      // This prints 20 bytes per line: the newline is written before bytes 21, 41, and so on.
      if (num++ > 19) {
        num = 1;
        buf.append("\n");
      }
      tmp = Integer.toString(ASNTypes.byteToInt(arr[i]), 16);

      // Values below 16 get a leading zero, so each byte takes two hex digits.
      if (tmp.length() < 2) {
        tmp = "0" + tmp;
      }
      buf.append(tmp + " ");
    }
    return buf.toString();
  }
}
