/*
 * Starts the relay server of stubs/sas-server as another JVM on a temporary folder, waits for it
 * to write SASocketPort there, and opens sessions through an Applet whose document and code base
 * is that folder. The tests compare a get through the relay with a direct one, forward a trap, use
 * the relay's file, lookup and call requests, and check that a folder with no port file leads the
 * session to its own socket. The relay and the snmpd agent are shared by all tests and stopped
 * after the last one.
 */
package Snmp;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.DatagramSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sups.NobreakSimulado;

/**
 * The applet relay: SnmpSession.open(Applet) through SASClient to the relay's stand-in
 * stubs/sas-server, started on a folder of the test's own, and to the UPS stand-in.
 */
public class SASClientTest {

	static final String FABRICANTE = ".1.3.6.1.2.1.33.1.1.1.0";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File dir;
	static Process sas;
	static NobreakSimulado ups;
	static SnmpAPI api = new SnmpAPI();

	@BeforeClass
	public static void iniciar() throws Exception {
		api.start();
		ups = new NobreakSimulado(tmp.newFolder());
		dir = tmp.newFolder();
		// The relay's output goes to sas.log in the temporary root, so it neither fills a pipe nor
		// is lost.
		sas = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/sas-server/SasServer.java",
				dir.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "sas.log")).start();
		// The loop ends when the port file appears or after 60 s; nothing is asserted here, so a
		// relay that never starts shows up as failures of the tests.
		long fim = System.currentTimeMillis() + 60000;
		while (!new File(dir, "SASocketPort").exists() && System.currentTimeMillis() < fim)
			Thread.sleep(50);
	}

	@AfterClass
	public static void parar() throws Exception {
		sas.destroy();
		ups.parar();
		// Waiting for the relay to exit after destroy keeps it from outliving the test run.
		sas.waitFor();
	}

	/** The applet host's part and no more: an Applet whose stub gives dir as document and code base. */
	static Applet applet(File dir) throws Exception {
		// toURI of an existing directory ends with a slash, so the base names the folder itself.
		URL base = dir.toURI().toURL();
		Applet a = new Applet();
		a.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		return a;
	}

	/**
	 * With a null folder the session opens its own socket; otherwise it opens through the Applet
	 * and so through the relay.
	 */
	static SnmpSession sessao(File dir) throws Exception {
		SnmpSession s = new SnmpSession(api);
		s.peername = "127.0.0.1";
		s.remote_port = ups.porta;
		if (dir == null)
			s.open();
		else
			s.open(applet(dir));
		return s;
	}

	@Test
	public void getPeloRelayDaOMesmoValorEGuardaAPortaDoAgente() throws Exception {
		SnmpSession direta = sessao(null), s = sessao(dir);
		try {
			// A non-null sasclient shows that the session really went through the relay.
			assertNotNull(s.sasclient);
			SnmpPDU req = new SnmpPDU(api);
			req.command = SnmpAPI.GET_REQ_MSG;
			req.addNull(new SnmpOID(FABRICANTE, api));
			SnmpPDU resp = s.syncSend(req);
			assertEquals("Exemplo Energia", ((SnmpVarBind) resp.variables.firstElement()).variable.toString());
			assertEquals(direta.get(FABRICANTE).toString(), ((SnmpVarBind) resp.variables.firstElement()).variable.toString());
			// The reply carries the agent's port as its source, not the relay's.
			assertEquals(ups.porta, resp.remotePort);
		} finally {
			direta.close();
			s.close();
		}
	}

	@Test
	public void trapChegaPeloTrapRequest() throws Exception {
		int porta;
		// Binding port 0 and closing at once finds a free port for the relay to take; another
		// process could still take it in between.
		try (DatagramSocket livre = new DatagramSocket(0)) {
			porta = livre.getLocalPort();
		}
		SnmpSession s = sessao(dir), origem = sessao(null);
		try {
			// Asks the relay to receive traps on that port and pass them to this session.
			s.sasclient.reqTraps(porta);
			SnmpPDU trap = new SnmpPDU(api), recebido = null;
			trap.command = SnmpAPI.TRP_REQ_MSG;
			trap.remoteHost = "127.0.0.1";
			trap.remotePort = porta;
			trap.trap_type = 6;
			trap.specific_type = 7;
			// Sent again until it arrives: the relay binds the port after the request, on its own time.
			for (long fim = System.currentTimeMillis() + 20000; recebido == null && System.currentTimeMillis() < fim;) {
				origem.send(trap);
				// Each round polls up to 10 times, 50 ms apart, before sending the trap again, for
				// at most 20 s in all.
				for (int i = 0; i < 10 && (recebido = s.receive(0)) == null; i++)
					Thread.sleep(50);
			}
			assertNotNull(recebido);
			assertEquals(SnmpAPI.TRP_REQ_MSG, recebido.command);
			assertEquals(7, recebido.specific_type);
			// The trap's source port is the sender's own port, so the relay keeps the original
			// sender.
			assertEquals(origem.local_port, recebido.remotePort);
		} finally {
			origem.close();
			s.close();
		}
	}

	@Test
	public void arquivosConsultasEChamadas() throws Exception {
		SnmpSession s = sessao(dir);
		try {
			SASClient c = s.sasclient;
			File a = new File(dir, "a.txt"), d = new File(dir, "d");
			c.saveFile("a.txt", "um ".getBytes());
			c.appendFile("a.txt", "dois".getBytes());
			c.createDir("d");
			// The relay serves a connection in order, so once a look-up is answered the calls sent
			// before it are done.
			assertEquals("127.0.0.1", c.getHostAddress("localhost", 0));
			assertEquals("um dois", new String(Files.readAllBytes(a.toPath())));
			assertTrue(d.isDirectory());
			c.deleteFile("a.txt");
			c.deleteDir("d");
			assertEquals("localhost", c.getHostName("127.0.0.1", 0));
			assertFalse(a.exists() || d.exists());
			// The reserved .invalid domain never resolves, so the lookup gives null rather than an
			// exception.
			assertNull(c.getHostAddress("nenhum.invalid", 0));
			byte[] pedido = "pedido".getBytes();
			// The relay answers a client call and a user request with the same bytes it was sent.
			assertArrayEquals(pedido, c.clientCall(pedido));
			assertArrayEquals(pedido, c.userSyncSend(30, pedido));
		} finally {
			s.close();
		}
	}

	@Test
	public void semServidorUsaOProprioSocket() throws Exception {
		// A fresh empty folder has no SASocketPort, so no relay is found and sasclient stays null.
		SnmpSession s = sessao(tmp.newFolder());
		try {
			assertNull(s.sasclient);
			assertEquals("Exemplo Energia", s.get(FABRICANTE).toString());
		} finally {
			s.close();
		}
	}

	@Test(timeout = 20000)
	public void semServidorUmaPortaLocalOcupadaEUmErro() throws Exception {
		// Keeping the chosen local port bound makes the session's own socket fail; the timeout
		// guards against a hang instead of the exception.
		try (DatagramSocket ocupada = new DatagramSocket(0)) {
			SnmpSession s = new SnmpSession(api);
			s.local_port = ocupada.getLocalPort();
			assertThrows(SnmpException.class, () -> s.open(applet(tmp.newFolder())));
		}
	}
}
