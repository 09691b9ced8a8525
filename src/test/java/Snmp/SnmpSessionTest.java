/*
 * Starts the snmpd agent once for the class with a manufacturer, the next OID after it and an IP
 * address, and runs synchronous get, get-next and set against it. An error status becomes an
 * SnmpException, an agent that never answers gives null, and ProxySNMP prints an IP address value
 * in dotted form.
 */
package Snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sups.NobreakSimulado;
import sups.comunica.ProxySNMP;
import sups.comunica.SNMPDef;

/** Synchronous get, get-next and set against the UPS stand-in; timeouts and error status. */
public class SnmpSessionTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static NobreakSimulado ups;
	static SnmpAPI api = new SnmpAPI();
	static final String MANUFACTURER = ".1.3.6.1.2.1.33.1.1.1.0", CONTACT = ".1.3.6.1.2.1.1.4.0",
			ADDRESS = ".1.3.6.1.2.1.33.1.1.6.0";

	@BeforeClass
	public static void start() throws Exception {
		ups = new NobreakSimulado(dir.getRoot());
		// These values replace the default file; the second OID follows MANUFACTURER, so a
		// get-next of it returns "UPS 1500 VA".
		ups.valores(MANUFACTURER + " string Exemplo Energia\n.1.3.6.1.2.1.33.1.1.5.0 string UPS 1500 VA\n"
				+ ADDRESS + " ipaddress 192.0.2.2\n");
		api.start();
	}

	@AfterClass
	public static void stop() {
		ups.parar();
	}

	/** An open session of api (already started) with the agent at 127.0.0.1:port. */
	static SnmpSession session(SnmpAPI api, int port, String community) throws SnmpException {
		// The api must already be started; the session is opened before it is returned.
		SnmpSession s = new SnmpSession(api);
		s.peername = "127.0.0.1";
		s.remote_port = port;
		s.community = community;
		s.open();
		return s;
	}

	@Test
	public void getGetNextAndSet() throws Exception {
		SnmpSession s = session(api, ups.porta, "private");
		assertEquals("Exemplo Energia", s.get(MANUFACTURER).toString());
		assertEquals("UPS 1500 VA", s.getnext(MANUFACTURER).toString());
		// The set returns the value that was written, and the get that follows reads it back from
		// the agent.
		assertEquals("Equipe SUPS", s.set(new SnmpOID(CONTACT, api), new SnmpString("Equipe SUPS")).toString());
		assertEquals("Equipe SUPS", s.get(CONTACT).toString());
		s.close();
	}

	@Test
	public void errorStatusIsAnExceptionAndASilentAgentNull() throws Exception {
		SnmpSession s = session(api, ups.porta, "public");
		// An OID the agent does not hold gives a noSuchName status, thrown with exactly the text
		// of exceptionString.
		assertEquals(SnmpException.exceptionString(SnmpAPI.SNMP_ERR_NOSUCHNAME),
				assertThrows(SnmpException.class, () -> s.get(".1.3.6.1.2.1.33.1.9.9.0")).getMessage());
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			SnmpSession q = session(api, silent.getLocalPort(), "public");
			// With a 200 ms timeout and one retry the get gives up quickly and returns null
			// instead of throwing.
			q.timeout = 200;
			q.retries = 1;
			assertNull(q.get(MANUFACTURER));
		}
	}

	@Test
	public void anIpAddressValueIsDotted() throws Exception {
		SNMPDef def = new SNMPDef();
		def.setAgent("127.0.0.1", ups.porta);
		def.setComunity("public");
		// ProxySNMP returns the ipaddress value as dotted text.
		assertEquals("192.0.2.2", new ProxySNMP(def).get(ADDRESS));
	}
}
