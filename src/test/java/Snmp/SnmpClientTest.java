package Snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sups.NobreakSimulado;

/**
 * Asynchronous requests to the UPS stand-in and to a silent port, whose responses and
 * timeouts reach an SnmpClient directly or through the callback thread, or wait in the queues.
 */
public class SnmpClientTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static NobreakSimulado ups;
	static DatagramSocket silent;

	@BeforeClass
	public static void start() throws Exception {
		ups = new NobreakSimulado(dir.getRoot());
		silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	@AfterClass
	public static void stop() {
		ups.parar();
		silent.close();
	}

	record Call(SnmpPDU pdu, int reqid) {
	}

	/** Records each callback; takes the PDUs (returns true) or leaves them, as told. */
	static class Recorder implements SnmpClient {
		final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
		final boolean takes;

		Recorder(boolean takes) {
			this.takes = takes;
		}

		public boolean callback(SnmpSession session, SnmpPDU pdu, int reqid) {
			calls.add(new Call(pdu, reqid));
			return takes;
		}

		public boolean authenticate(SnmpPDU pdu, String community) {
			return community.equals(pdu.community);
		}

		public void debugPrint(String s) {
		}

		/** The next callback, or null after 10 s. */
		Call next() throws InterruptedException {
			return calls.poll(10, TimeUnit.SECONDS);
		}
	}

	/** A session of api, started now, with a short timeout and no retries (requests name their port). */
	static SnmpSession session(SnmpAPI api) throws SnmpException {
		api.start();
		SnmpSession s = SnmpSessionTest.session(api, 161, "public");
		s.timeout = 300;
		return s;
	}

	/** Sends a get of the UPS manufacturer to the port and returns its request id. */
	static int request(SnmpAPI api, SnmpSession s, int port) throws SnmpException {
		SnmpPDU pdu = new SnmpPDU(api);
		pdu.command = SnmpAPI.GET_REQ_MSG;
		pdu.remotePort = port;
		pdu.addNull(new SnmpOID(SnmpSessionTest.MANUFACTURER, api));
		return s.send(pdu);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
	}

	/** The client gets the response of the agent and the timeout (null PDU) of the silent port. */
	static void answeredAndTimedOut(Recorder client, SnmpAPI api, SnmpSession s) throws Exception {
		int answered = request(api, s, ups.porta), timedOut = request(api, s, silent.getLocalPort());
		Map<Integer, SnmpPDU> got = new HashMap<>();
		for (int i = 0; i < 2; i++) {
			Call c = client.next();
			assertNotNull(c);
			got.put(c.reqid(), c.pdu());
		}
		assertEquals("Exemplo Energia", ((SnmpVarBind) got.get(answered).variables.firstElement()).variable.toString());
		assertTrue(got.containsKey(timedOut));
		assertNull(got.get(timedOut));
		if (!client.takes) {
			waitFor(() -> s.checkResponses() != null);
			assertNotNull(s.receive(answered));
		}
	}

	@Test
	public void theApiClientGetsResponsesAndTimeouts() throws Exception {
		SnmpAPI api = new SnmpAPI();
		Recorder client = new Recorder(true);
		api.client = client;
		answeredAndTimedOut(client, api, session(api));
	}

	@Test
	public void theCallbackThreadDeliversAndQueuesWhatTheClientLeaves() throws Exception {
		SnmpAPI api = new SnmpAPI();
		SnmpSession s = session(api);
		Recorder client = new Recorder(false);
		s.client = client;
		s.CALLBACK_THREAD = true;
		answeredAndTimedOut(client, api, s);
	}

	@Test
	public void theApiChecksResponsesAndTimeouts() throws Exception {
		SnmpAPI api = new SnmpAPI();
		SnmpSession s = session(api);
		assertTrue(api.checkResponses().isEmpty());
		int answered = request(api, s, ups.porta), timedOut = request(api, s, silent.getLocalPort());
		waitFor(() -> api.checkResponses().contains(s));
		assertEquals(answered, s.checkResponses()[0]);
		assertNotNull(s.receive(answered));
		waitFor(() -> api.checkTimeouts().contains(s));
		assertTrue(s.checkTimeout(timedOut));
	}

	@Test
	public void closeEndsTheCallbackThreadQuietly() throws Exception {
		SnmpAPI api = new SnmpAPI();
		SnmpSession s = session(api);
		request(api, s, ups.porta);
		waitFor(() -> s.checkResponses() != null);
		SnmpCallback thread = s.snmpcallback;
		List<Throwable> uncaught = new Vector<>();
		thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		s.close();
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertEquals(List.of(), uncaught);
	}
}
