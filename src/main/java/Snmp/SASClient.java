package Snmp;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Class for communicating with the SAS server
 *
 */
public class SASClient
        implements Serializable {

    /**
     * Set only after the socket and both streams are open. The request methods below write to outp
     * without checking it.
     */
    public boolean connected = false;
    Socket sock;
    DataInputStream inp;
    DataOutputStream outp;
    String hostname;
    String sasSocketPortDir;
    Applet app;
    int sas_listen_port;
    boolean DEBUG = false;
    /**
     * Message type codes, written as the first int of every message in both directions.
     */
    static final int SAS_INVALID_TYPE = -1;
    static final int SAS_OPEN = 1;
    static final int SAS_SEND = 2;
    static final int SAS_RECEIVED = 3;
    static final int SAS_CLOSE = 4;
    static final int SAS_SAVE = 5;
    static final int SAS_ERROR = 6;
    static final int SAS_APPEND = 7;
    static final int SAS_DELETE_FILE = 8;
    static final int SAS_CREATE_DIR = 9;
    static final int SAS_DELETE_DIR = 10;
    static final int SAS_CLIENT_CALL = 11;
    static final int SAS_CLIENT_RESPONSE = 12;
    static final int SAS_ALIVE = 13;
    static final int SAS_TRAP_REQUEST = 14;
    static final int SAS_NAME_LOOKUP = 15;
    static final int SAS_ADDRESS_LOOKUP = 16;
    /**
     * Types up to this value are reserved, so userSyncSend() only accepts types from 26 upward.
     */
    static final int SAS_VALID_TYPES = 25; //Last defined SAS type.

    // Various data returned in an incoming packet
    int port;
    int len;
    byte data[];
    String remoteHost;
    String remoteHostName;
    /**
     * addr and host also act as the pending-lookup state shared by the lookup methods and
     * receive(). A non-null value marks which lookup is waiting for its reply.
     */
    private volatile String addr;
    private volatile String host;
    // To indicate whether or not a response has been received from a clientCall
    volatile boolean gotResponse = true;
    // Data received from the call
    byte callData[];
    // Timeout period for client call 
    int CALL_TIMEOUT = 60; // sec 
    /**
     * Set by receive() when a reply of type user_req_type arrives. user_req_type is -1 while no
     * user request is pending.
     */
    volatile boolean gotUserResponse = false;
    byte userRcvData[];
    int user_req_type = -1;

    /**
     * Constructs a SASClient object, makes socket connection and initializes
     * DataInputStream and DataOutputStream objects
     *
     * @param app- Applet object
     * @param debug- True ?output debug statements : don't
     * @exception SnmpException when connection to socket fails
     *
     */
    public SASClient(Applet app, boolean debug) throws SnmpException {
        this.app = app;
        this.DEBUG = debug;


        // An applet loaded from a file has an empty code base host, so the SAS server is expected
        // on the local machine.
        hostname = app.getCodeBase().getHost();
        if (hostname.equals("")) // Probably an application.
        {
            hostname = "localhost"; //Need to find saserver running on local machine.
        }

        //Get the directory of the port file from the applet parameters
        sasSocketPortDir = app.getParameter("SAS_PORT_DIR");
        if (sasSocketPortDir == null) {
            //Use the default
            sasSocketPortDir = "./";
        } else {
            // The port file name is appended directly, so the separator is added here. Without the
            // parameter the path is relative to the document base.
            sasSocketPortDir = sasSocketPortDir + "/";
        }

        connectToHost(app);
    }

    /**
     * Make Socket connection and initialize DataInputStream and
     * DataOutputStream objects
     *
     * @param app- Applet object
     * @exception SnmpException when connection couldn't be established with
     * SASServer
     *
     */
    private void connectToHost(Applet app) throws SnmpException {
        int port = 0;

        try {

            //Retrieve the port from the port file in the directory given by "SAS_PORT_DIR"
            URL url = new URL(app.getDocumentBase(), sasSocketPortDir + "SASocketPort");
            // The port file holds the port number as one writeUTF string. A non-numeric value
            // throws NumberFormatException, which ends up in the catch below.
            String portstring;
            try (DataInputStream portIn = new DataInputStream(url.openStream())) {
                portstring = portIn.readUTF();
            }
            port = Integer.parseInt(portstring);

            //Now try to open the port.            
            InetAddress adr = InetAddress.getByName(hostname);
            sock = new Socket(adr, port);

            // Both directions are buffered, so every request must end with flush() or it may stay
            // in the client.
            outp =
                    new DataOutputStream(new BufferedOutputStream(sock.
                    getOutputStream()));
            inp =
                    new DataInputStream(new BufferedInputStream(sock.
                    getInputStream()));
        } catch (Exception e) {
            // A zero port means the failure came before the port file was parsed, so only the
            // exception text is reported.
            if (port != 0) {
                System.err.println("Failed to connect: " + hostname + ":" + port + " - " + e);
            }
            throw new SnmpException("Error: Connecting to Applet Host : " + e);
        }
        // Reached only when nothing above threw.
        connected = true;
    }

    /**
     * Calls connectToHost(), opens Socket connection with SASServer and sends
     * SAS_OPEN command to start asynchronous packet transmission
     *
     * @param app- Applet object
     * @param debug- True ?output debug statements : don't
     * @param sas_listen_port- Port at which SASServer is listening
     * @exception SnmpException when connection to socket fails
     *
     */
    private void open(Applet app, boolean debug, int sas_listen_port)
            throws SnmpException {

        // Opens a fresh connection, replacing the current socket and streams, then registers the
        // listen port on it. Write errors are only logged.
        connectToHost(app);
        System.out.println("Connected to SASserver again");
        try {
            this.outp.writeInt(SAS_OPEN);
            this.outp.writeInt(sas_listen_port);
            outp.flush();

        } catch (IOException e) {
            System.err.println("Error opening socket at applet host.");
            return;
        }
    }

    /**
     * Registers a listen port with the SAS by sending the SAS_OPEN command
     *
     * @param traps_port
     *
     */
    void open(int traps_port) {
        // The port is stored even when the write below fails. The error is only logged.
        sas_listen_port = traps_port;
        try {
            this.outp.writeInt(SAS_OPEN);
            this.outp.writeInt(traps_port);
            outp.flush();

        } catch (IOException e) {
            System.err.println("Error opening socket at applet host.");
            return;
        }
    }

    /**
     * Sends SAS_TRAP_REQUEST command with the given listen port
     */
    public synchronized void reqTraps(int sas_serv_listen_port) // Trap port
            throws IOException {
        this.outp.writeInt(SAS_TRAP_REQUEST);
        this.outp.writeInt(sas_serv_listen_port);
        this.outp.flush();
    }

    /**
     * Sends data to the provided host and port
     *
     * @param rhost- Target IP address
     * @param rport- Target UDP port
     * @param data- Data to be send to target
     *
     */
    public synchronized void send(String rhost, int rport, byte[] data)
            throws IOException {
        // Wire layout: type, host as writeUTF, port, length, then the raw bytes. The length prefix
        // tells the reader how many bytes follow, so it must equal the bytes written.
        this.outp.writeInt(SAS_SEND);
        this.outp.writeUTF(rhost);
        this.outp.writeInt(rport);
        int len = data.length;
        this.outp.writeInt(len);
        this.outp.write(data, 0, len);
        this.outp.flush();
    }

    /**
     * Saves the given file
     *
     * @param filename- Name of the file to be saved
     * @param fileData- Contents of the file
     *
     */
    public synchronized void saveFile(String filename, byte[] fileData) throws IOException {
        // Same framing as send(), without host and port.
        this.outp.writeInt(SAS_SAVE);
        this.outp.writeUTF(filename);
        int len = fileData.length;
        this.outp.writeInt(len);
        this.outp.write(fileData, 0, len);
        this.outp.flush();
    }

    /**
     * Sends SAS_ADDRESS_LOOKUP to get the host name for provided address Waits for
     * a minimum of timeout milli seconds for response from SAS
     *
     * @param addr String representation of IPAddress
     * @param timeout- Minimum time to wait before timing out
     *
     */
    public synchronized String getHostName(String addr, int timeout)
            throws IOException {

        // A null address returns at once, without sending a request.
        if (addr == null) {
            return null;
        }

        // Zero selects the default of 2000 ms.
        if (timeout == 0) {
            timeout = 2000;
        }

        long t1 = System.currentTimeMillis();
        this.outp.writeInt(SAS_ADDRESS_LOOKUP);
        this.outp.writeUTF(addr);
        // Setting addr marks an address lookup as pending. receive() stores the reply only while
        // addr is non-null, and it must be running on another thread for host to become non-null.
        this.addr = addr;
        this.outp.flush();
        //pause
        while (this.host == null) {
            //Try to take a nap.
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }

            long t2 = System.currentTimeMillis();
            // Checked after each 20 ms nap, so the wait can exceed timeout by up to one nap. On
            // expiry the pending state is cleared so a late reply is discarded.
            if (t2 - t1 > timeout) {

                this.addr = null;
                this.host = null;
                return null;
            }
        }

        String result;
        // The pending state is cleared so the next lookup starts empty.
        synchronized (this.addr) {
            result = this.host;
            this.addr = null;
            this.host = null;
        }

        // The string "NULL" from the server is mapped to a null return.
        if (result.equals("NULL")) {
            return null;
        }

        return result;

    }

    /**
     * Sends SAS_NAME_LOOKUP to get the IP address for provided host name Waits
     * for a minimum of timeout milli seconds for response from SAS
     *
     * @param host- name of the host
     * @param timeout- Minimum time to wait before timing out
     *
     */
    public synchronized String getHostAddress(String host, int timeout)
            throws IOException {
        if (timeout == 0) {
            timeout = 2000;
        }
        if (host == null) {
            return null;
        }

        long t1 = System.currentTimeMillis();
        // host is set before the request goes out so receive() accepts the reply.
        this.host = host;
        this.outp.writeInt(SAS_NAME_LOOKUP);
        this.outp.writeUTF(host);
        this.outp.flush();

        //pause
        while (this.addr == null) {
            //Try to take a nap.
            try {
                Thread.sleep(20L);
            } catch (Exception e) {
            }

            long t2 = System.currentTimeMillis();
            if (t2 - t1 > timeout) {

                this.addr = null;
                this.host = null;
                return null;
            }
        }

        String result;
        synchronized (this.host) {
            result = this.addr;
            this.host = null;
            this.addr = null;
        }

        if (result.equals("NULL")) {
            return null;
        }
        return result;
    }

    /**
     * Appends data to the contents of the file
     *
     * @param filename- Name of the file to append to
     * @param fileData- Data to append
     *
     */
    public synchronized void appendFile(String filename, byte[] fileData)
            throws IOException {
        this.outp.writeInt(SAS_APPEND);
        this.outp.writeUTF(filename);
        int len = fileData.length;
        this.outp.writeInt(len);
        this.outp.write(fileData, 0, len);
        this.outp.flush();
    }

    /**
     * Reads messages from the SASServer until a SAS_RECEIVED indication
     * arrives. The datagram is stored in remoteHost, port, len and data.
     * Client responses, user responses and lookup replies are handled on
     * the way.
     */
    public void receive() throws SnmpException, IOException {
        int msg_type = -1;
        int data_len = -1;
        try {
            while (true) {

                // Every message starts with its type. Each branch must consume exactly the rest of
                // that message, or the next readInt starts in the middle of a payload.
                msg_type = this.inp.readInt();

                if (msg_type == SAS_ALIVE) {
                    // Keep-alive message, nothing more to read


                } else if (msg_type == SAS_CLIENT_RESPONSE) {
                    // Reply to clientCall(): a length followed by that many bytes.
                    data_len = this.inp.readInt();
                    this.callData = readBytes(data_len);
                    gotResponse = true;
                } else if (msg_type == this.user_req_type) {
                    // Types above SAS_VALID_TYPES are recognized only while a userSyncSend() with
                    // that type is pending. Otherwise they fall to the default branch and throw.
                    data_len = this.inp.readInt();
                    this.userRcvData = readBytes(data_len);
                    this.gotUserResponse = true;
                    this.user_req_type = -1;
                } else {
                    switch (msg_type) {
                        case SAS_RECEIVED:
                            // The only message that ends the loop. Source, port and payload stay
                            // in fields until the next call.
                            this.remoteHost = this.inp.readUTF();
                            this.port = this.inp.readInt();
                            this.len = this.inp.readInt();
                            this.data = readBytes(len);
                            return;

                        case SAS_NAME_LOOKUP:
                            // Both strings are always read, even with no lookup pending, to keep
                            // the stream aligned.
                            if (this.host == null) {
                                // No lookup pending, discard the reply
                                this.inp.readUTF();
                                this.inp.readUTF();
                                this.addr = null;
                                this.host = null;
                            } else {
                                // Name replies carry the host first, then the address. Address
                                // replies carry them in the reverse order.
                                this.host = this.inp.readUTF();
                                this.addr = this.inp.readUTF();
                            }

                            break;
                        case SAS_ADDRESS_LOOKUP:
                            if (this.addr == null) {
                                // No lookup pending, discard the reply
                                this.inp.readUTF();
                                this.inp.readUTF();
                                this.addr = null;
                                this.host = null;
                            } else {
                                this.addr = this.inp.readUTF();
                                this.host = this.inp.readUTF();
                            }

                            break;


                        default:
                            // An unexpected type cannot be skipped because its length is unknown.
                            // SnmpException is not caught below and reaches the caller.
                            throw new SnmpException("Receive error");
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Error communicating with SAS Server. ");
            // The caught exception is replaced by a new IOException that carries only its message.
            throw new IOException("Receive Error " + e.getMessage());
        }
    }

    /**
     * Reads n bytes from the SAS connection, growing the buffer as the data
     * arrives.
     */
    private byte[] readBytes(int n) throws IOException {
        // A negative length cannot be read, so it is rejected before any allocation.
        if (n < 0) {
            throw new IOException("Invalid data length " + n);
        }
        // At most 8 KB is allocated up front, so a large announced length costs memory only as
        // bytes actually arrive. readFully blocks until each chunk is complete or throws
        // EOFException.
        byte[] chunk = new byte[Math.min(n, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = n;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            this.inp.readFully(chunk, 0, count);
            buf.write(chunk, 0, count);
            remaining -= count;
        }
        return buf.toByteArray();
    }

    /**
     * Sends SAS_CLOSE command to the SAS
     *
     */
    public synchronized void close() {
        try {
            // Errors are ignored. Closing the socket also closes its streams.
            this.outp.writeInt(SAS_CLOSE);
            this.outp.flush();
            this.sock.close();
        } catch (IOException e) {
        }
    }

    /**
     * Sends a syncronous request to other agents in same workspace Waits for
     * SAS_CLIENT_RESPONSE indication from SAS
     *
     * @param request- Request string encoded in byte array
     * @return byte[]- Byte response send by the SAS indicating response for
     * clientCall, or null on error or timeout
     */
    public synchronized byte[] clientCall(byte[] request) {
        // Cleared before sending so a result from an earlier call is not returned. receive(), on
        // another thread, sets gotResponse.
        gotResponse = false;
        int n = 0;
        this.callData = null;
        try {
            this.outp.writeInt(SAS_CLIENT_CALL);
            int len = request.length;
            this.outp.writeInt(len);
            this.outp.write(request, 0, len);
            this.outp.flush();

        } catch (IOException e) {
            System.err.println("IO error: " + e);
            return null;
        }
        while (true) {
            if (gotResponse) {
                break;
            }
            try {
                Thread.sleep(50);
                // Gives up after about CALL_TIMEOUT * 20 naps of 50 ms: 60 * 20 = 1200 naps,
                // roughly 60 s.
                if (n++ <= CALL_TIMEOUT * 20) {
                    continue;
                }
                System.err.println("Client Call Timeout.");
                return null;
            } catch (Exception e) {
            }
        }

        return callData;
    }

    /**
     * Synchronously sends a user data to SAS with a unknown SAS type Waits for
     * a response received from the SAS. Atleast on agent will be running in the
     * same workspace to reply to the request.
     *
     * @param user_type- Any number greater than SAS_VALID_TYPES
     *
     * @param data- Data packet to send which is modeled by a previous
     * understading between the sender and receiver.
     *
     * @return data- Response from the agent to the SAS.
     */
    public synchronized byte[] userSyncSend(int user_type, byte[] data) {
        // Types 25 and below, including zero and negatives, are refused because they could collide
        // with built-in messages.
        if (isKnownSASType(user_type)) {
            System.err.println("User should use unknown SAS type( 26 onwards ) as userType ");
            return null;

        }
        gotUserResponse = false;
        int n = 0;
        this.userRcvData = null;
        // Set before the request is written so receive() can recognize the reply as soon as it
        // arrives.
        user_req_type = user_type;

        try {
            this.outp.writeInt(user_type);
            int len = data.length;
            this.outp.writeInt(len);
            this.outp.write(data, 0, len);
            this.outp.flush();

        } catch (IOException e) {
            System.err.println("IO error: " + e);
            return null;
        }
        while (true) {
            if (gotUserResponse) {
                break;
            }
            try {
                Thread.sleep(50);
                if (n++ <= CALL_TIMEOUT * 20) {
                    continue;
                }
                System.err.println("Client Call Timeout.");
                return null;
            } catch (Exception e) {
            }
        }
        // On timeout or write error the method returns before this line, so user_req_type stays
        // set and a late reply is still consumed by receive().
        user_req_type = -1;
        return userRcvData;

    }

    /**
     * Returns true if the given type is a known SAS type.
     *
     * @param _type- The type of the message specified by the user.
     *
     * @return boolean- True is the given type is a known one.
     */
    public boolean isKnownSASType(int _type) {
        // Every value up to SAS_VALID_TYPES counts as known, including unused codes such as 17 to
        // 25.
        return ((_type <= SAS_VALID_TYPES) ? true : false);
    }

    /**
     * Sends SAS_CREATE_DIR command to the SAS
     *
     */
    public synchronized void createDir(String path) throws IOException {
        this.outp.writeInt(SAS_CREATE_DIR);
        this.outp.writeUTF(path);
        this.outp.flush();
    }

    /**
     * Sends SAS_DELETE_FILE command to the SAS
     *
     */
    public synchronized void deleteFile(String path) throws IOException {
        this.outp.writeInt(SAS_DELETE_FILE);
        this.outp.writeUTF(path);
        this.outp.flush();
    }

    /**
     * Sends SAS_DELETE_DIR command to the SAS
     *
     */
    public synchronized void deleteDir(String path) throws IOException {
        this.outp.writeInt(SAS_DELETE_DIR);
        this.outp.writeUTF(path);
        this.outp.flush();
    }
}
// end class SAS client
