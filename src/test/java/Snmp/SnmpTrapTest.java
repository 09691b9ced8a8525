/*
 * Sends SNMPv1 traps with the snmptrap command to a session's local port and records them with a
 * Recorder that takes each PDU. Only a trap whose community matches the session reaches the
 * client, and a trap arriving while a request is pending does not end that request.
 */
package Snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

import Snmp.SnmpClientTest.Call;
import Snmp.SnmpClientTest.Recorder;

/** SNMPv1 traps sent by Debian's snmptrap to a session, and their community. */
public class SnmpTrapTest {

	/** Sends a trap of enterprise .1.3.6.1.4.1.99999, specific 1, with .1.3.6.1.4.1.99999.1.0 = 2. */
	static void trap(int port, String community) throws Exception {
		// The arguments after the address are enterprise, agent address, generic type 6, specific
		// type 1 and uptime 0, then one variable of type integer with value 2.
		Process p = new ProcessBuilder("snmptrap", "-v", "1", "-c", community, "127.0.0.1:" + port,
				".1.3.6.1.4.1.99999", "127.0.0.1", "6", "1", "0", ".1.3.6.1.4.1.99999.1.0", "i", "2")
				.inheritIO().start();
		// The snmptrap command must be installed and succeed, or the test fails here.
		assertEquals(0, p.waitFor());
	}

	@Test
	public void aTrapWithTheSessionCommunityReachesTheClientAndOthersNot() throws Exception {
		Recorder client = new Recorder(true);
		SnmpSession s = SnmpClientTest.session(new SnmpAPI());
		s.client = client;
		// The trap with the wrong community is sent first, so the first callback being the public
		// one shows it was dropped.
		trap(s.local_port, "wrong");
		trap(s.local_port, "public");
		SnmpPDU trap = client.next().pdu();
		assertEquals(SnmpAPI.TRP_REQ_MSG, trap.command);
		assertEquals("public", trap.community);
		assertEquals(".1.3.6.1.4.1.99999", trap.enterprise.toString());
		assertEquals(1, trap.specific_type);
		assertEquals("2", ((SnmpVarBind) trap.variables.firstElement()).variable.toString());
		// No further callback came and nothing was left in the response queue.
		assertNull(client.calls.poll());
		assertNull(s.receive(0));
	}

	@Test
	public void aTrapLeavesThePendingRequestAlone() throws Exception {
		Recorder client = new Recorder(true);
		SnmpAPI api = new SnmpAPI();
		SnmpSession s = SnmpClientTest.session(api);
		s.client = client;
		// A 2 s timeout leaves time for the trap to arrive first; the pending request still times
		// out afterwards with a null PDU and its own request id.
		s.timeout = 2000;
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			int pending = SnmpClientTest.request(api, s, silent.getLocalPort());
			trap(s.local_port, "public");
			assertEquals(SnmpAPI.TRP_REQ_MSG, client.next().pdu().command);
			Call timeout = client.next();
			assertNotNull(timeout);
			assertEquals(pending, timeout.reqid());
			assertNull(timeout.pdu());
		}
	}
}
