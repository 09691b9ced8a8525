/*
 * Stand-in for the applet host's relay server that Snmp.SASClient talks to (there is no such
 * server here). Run: java stubs/sas-server/SasServer.java DIR
 * It listens on a free TCP port on 127.0.0.1 and writes that port into DIR/SASocketPort (one
 * writeUTF string), where SASClient looks for it when the applet's document base is DIR. Per
 * connection it relays UDP datagrams (SAS_OPEN, SAS_SEND, SAS_TRAP_REQUEST; each datagram received
 * goes back as SAS_RECEIVED), acts on files under DIR, answers look-ups through InetAddress, and, as
 * there is no other agent here, answers a client call or a user type (above 25) with the request's
 * own bytes.
 */
import java.io.*;
import java.net.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SasServer {

	static File dir;
	static InetAddress local;

	public static void main(String[] args) throws IOException {
		dir = new File(args[0]);
		local = InetAddress.getByName("127.0.0.1");
		ServerSocket server = new ServerSocket(0, 50, local);
		File portFile = new File(dir, "SASocketPort"), tmp = new File(dir, "SASocketPort.tmp");
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(tmp))) {
			o.writeUTF("" + server.getLocalPort());
		}
		tmp.renameTo(portFile);
		Runtime.getRuntime().addShutdownHook(new Thread(portFile::delete));
		System.out.println("SasServer: port " + server.getLocalPort() + " in " + portFile);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/** One SASClient connection, until SAS_CLOSE, its end, or a type it cannot skip. */
	static void serve(Socket s) {
		List<DatagramSocket> udp = new ArrayList<>();
		DatagramSocket open = null;
		try (s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				int type = in.readInt();
				try {
					switch (type) {
					case 1: // SAS_OPEN port
						open = relay(in.readInt(), out, udp);
						break;
					case 2: { // SAS_SEND host, port, len, bytes
						String host = in.readUTF();
						int port = in.readInt();
						byte[] b = bytes(in);
						if (open == null)
							open = relay(0, out, udp);
						open.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
						break;
					}
					case 4: // SAS_CLOSE
						return;
					case 5: // SAS_SAVE file, len, bytes
					case 7: { // SAS_APPEND file, len, bytes
						File f = new File(dir, in.readUTF());
						byte[] b = bytes(in);
						try (FileOutputStream o = new FileOutputStream(f, type == 7)) {
							o.write(b);
						}
						break;
					}
					case 8: // SAS_DELETE_FILE path
					case 10: // SAS_DELETE_DIR path
						new File(dir, in.readUTF()).delete();
						break;
					case 9: // SAS_CREATE_DIR path
						new File(dir, in.readUTF()).mkdirs();
						break;
					case 11: // SAS_CLIENT_CALL len, bytes: answered SAS_CLIENT_RESPONSE
						reply(out, 12, bytes(in));
						break;
					case 14: // SAS_TRAP_REQUEST port
						relay(in.readInt(), out, udp);
						break;
					case 15: // SAS_NAME_LOOKUP host: answered host, addr
					case 16: { // SAS_ADDRESS_LOOKUP addr: answered addr, host
						String q = in.readUTF(), a;
						try {
							InetAddress i = InetAddress.getByName(q);
							a = type == 15 ? i.getHostAddress() : i.getHostName();
							if (type == 16 && a.equals(i.getHostAddress()))
								a = "NULL";
						} catch (UnknownHostException e) {
							a = "NULL";
						}
						reply(out, type, q, a);
						break;
					}
					default:
						if (type <= 25) { // a type whose length is unknown cannot be skipped
							System.err.println("SasServer: unexpected type " + type);
							return;
						}
						reply(out, type, bytes(in)); // user type len, bytes: answered the same way
					}
				} catch (IOException e) { // this request failed: say so and go on
					System.err.println("SasServer: type " + type + ": " + e);
				}
			}
		} catch (IOException e) {
		} finally {
			for (DatagramSocket d : udp)
				d.close();
		}
	}

	/** Binds a UDP socket on the port (0: any) and relays each datagram it receives as SAS_RECEIVED. */
	static DatagramSocket relay(int port, DataOutputStream out, List<DatagramSocket> udp) throws SocketException {
		DatagramSocket d = new DatagramSocket(port, local);
		udp.add(d);
		new Thread(() -> {
			byte[] buf = new byte[65535];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					d.receive(p);
					reply(out, 3, p.getAddress().getHostAddress(), p.getPort(), Arrays.copyOf(buf, p.getLength()));
				}
			} catch (IOException e) {
				d.close();
			}
		}).start();
		return d;
	}

	static byte[] bytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	/** Writes one message: the type, then strings by writeUTF, ints by writeInt, bytes as len, bytes. */
	static void reply(DataOutputStream out, int type, Object... parts) throws IOException {
		synchronized (out) {
			out.writeInt(type);
			for (Object o : parts) {
				if (o instanceof String)
					out.writeUTF((String) o);
				else if (o instanceof Integer)
					out.writeInt((Integer) o);
				else {
					out.writeInt(((byte[]) o).length);
					out.write((byte[]) o);
				}
			}
			out.flush();
		}
	}
}
