import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import Snmp.MibModule;
import Snmp.SnmpAPI;
import Snmp.SnmpException;
import Snmp.SnmpNull;
import Snmp.SnmpOID;
import Snmp.SnmpPDU;
import Snmp.SnmpSession;
import Snmp.SnmpString;
import Snmp.SnmpVar;
import Snmp.SnmpVarBind;

/**
 * Example of the Snmp library: a get and a get-next of an OID and, given a value, a set of the OID
 * followed by a get, printing the variable bindings of each reply. With -m MIBFILE the OID may use
 * the labels of that MIB module (sysContact.0), the replies show them, and the value of a set
 * takes the object's syntax (else it is an OCTET STRING). With -sas DIR it plays the applet host's
 * part: its Applet has DIR as document and code base, and the session opens through the relay
 * whose port is in DIR/SASocketPort (an Applet needs a display).
 *
 * java -cp target/supsjava.jar examples/SnmpExample.java [-m MIBFILE] [-sas DIR] HOST PORT COMMUNITY OID [VALUE]
 */
public class SnmpExample {

	@SuppressWarnings("removal")
	public static void main(String[] args) throws Exception {
		int a = 0;
		String sas = null;
		SnmpAPI api = new SnmpAPI();
		api.start();
		if (args.length > 1 && args[0].equals("-m")) {
			new MibModule(args[1], api, false); // joins api.modules
			a = 2;
		}
		if (args.length > a + 1 && args[a].equals("-sas")) {
			sas = args[a + 1];
			a += 2;
		}
		if (args.length - a < 4) {
			System.err.println("use: SnmpExample [-m MIBFILE] [-sas DIR] HOST PORT COMMUNITY OID [VALUE]");
			System.exit(1);
		}
		SnmpSession session = new SnmpSession(api);
		session.peername = args[a];
		session.remote_port = Integer.parseInt(args[a + 1]);
		session.community = args[a + 2];
		if (sas == null) {
			session.open();
		} else {
			URL base = new File(sas).toURI().toURL();
			Applet applet = new Applet();
			applet.setStub(new AppletStub() {
				public boolean isActive() { return true; }
				public URL getDocumentBase() { return base; }
				public URL getCodeBase() { return base; }
				public String getParameter(String name) { return null; }
				public AppletContext getAppletContext() { return null; }
				public void appletResize(int width, int height) { }
			});
			session.open(applet);
		}

		SnmpOID oid = new SnmpOID(args[a + 3], api);
		request(session, api, SnmpAPI.GET_REQ_MSG, oid, new SnmpNull());
		request(session, api, SnmpAPI.GETNEXT_REQ_MSG, oid, new SnmpNull());
		if (args.length - a > 4) {
			String value = args[a + 4];
			SnmpVar var = oid.node != null && oid.node.syntax != null ? oid.node.syntax.createVariable(value)
					: new SnmpString(value);
			request(session, api, SnmpAPI.SET_REQ_MSG, oid, var);
			request(session, api, SnmpAPI.GET_REQ_MSG, oid, new SnmpNull());
		}
		session.close();
		System.exit(0);
	}

	@SuppressWarnings("unchecked")
	static void request(SnmpSession session, SnmpAPI api, byte command, SnmpOID oid, SnmpVar var)
			throws SnmpException {
		SnmpPDU pdu = new SnmpPDU(api);
		pdu.command = command;
		SnmpVarBind vb = new SnmpVarBind();
		vb.oid = oid;
		vb.variable = var;
		pdu.variables.addElement(vb);
		SnmpPDU reply = session.syncSend(pdu);
		String name = command == SnmpAPI.GET_REQ_MSG ? "get" : command == SnmpAPI.SET_REQ_MSG ? "set" : "get-next";
		if (reply == null) {
			System.out.println(name + ": no reply");
		} else if (reply.errstat != 0) {
			System.out.println(name + ": " + SnmpException.exceptionString((byte) reply.errstat));
		} else {
			System.out.print(name + ":\n" + reply.printVarBinds());
		}
	}
}
