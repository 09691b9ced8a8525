/*
 * Starts SupsJ as a separate process through NobreakSimulado.supsJ in a temporary folder and
 * checks its command line and settings through the exit code, the captured saida.txt and the log
 * file it is given. The last test instead calls SupsJ.setLocale in this JVM. After each test, fim
 * destroys the process and stops the NobreakSimulado if one was created.
 */
package sups.comuns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sups.NobreakSimulado.espera;
import static sups.NobreakSimulado.ler;
import static sups.NobreakSimulado.supsJ;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sups.NobreakSimulado;

/** A linha de comando e as configuracoes. */
public class SupsJTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private NobreakSimulado ups;
	private Process sups;

	@After
	public void fim() {
		if (sups != null)
			sups.destroy();
		if (ups != null)
			ups.parar();
	}

	@Test
	public void opcaoErradaMostraUsoESai1() throws Exception {
		File dir = tmp.getRoot();
		// Each set must be rejected: an unknown option, two options, and three positional
		// arguments.
		for (String[] args : new String[][] { { "-x" }, { "-v", "-a" }, { "ini", "log", "x" } }) {
			sups = supsJ(dir, args);
			// waitFor with a timeout returns false while the process still runs, so a hang fails
			// after 20 s instead of blocking the test.
			assertTrue(sups.waitFor(20, TimeUnit.SECONDS));
			assertEquals(1, sups.exitValue());
			assertTrue(ler(dir, "saida.txt").startsWith("use: "));
		}
	}

	@Test
	public void iniLidoEGravadoNoLogNoIdiomaPedido() throws Exception {
		File dir = tmp.getRoot();
		ups = new NobreakSimulado(dir);
		File ini = ups.ini("language", "en", "country", "US", "periodo_snmp", "7");
		sups = supsJ(dir, "-v", ini.getPath(), new File(dir, "supsj.log").getPath());
		// The whole log is read only after the start message appears.
		assertTrue(espera(() -> ler(dir, "supsj.log").contains("UPS monitoring started.")));
		String log = ler(dir, "supsj.log");
		assertTrue(log.contains("Configuration file loaded."));
		assertTrue(log.contains("periodo_snmp=7"));
		// The same setting also reaches saida.txt, so -v writes the settings to both outputs.
		assertTrue(ler(dir, "saida.txt").contains("periodo_snmp=7"));
	}

	@Test
	public void iniIlegivelUsaOsPadroes() throws Exception {
		File dir = tmp.getRoot();
		sups = supsJ(dir, "-v", new File(dir, "nao-existe.ini").getPath(), new File(dir, "supsj.log").getPath());
		// A missing file leaves the defaults, such as port 161 and a period of 30.
		assertTrue(espera(() -> ler(dir, "supsj.log").contains("agente_snmp_porto=161")));
		String log = ler(dir, "supsj.log");
		assertTrue(log.contains("Erro ao ler o arquivo de configura\u00e7\u00e3o; usando os valores padr\u00e3o."));
		assertTrue(log.contains("nao-existe.ini"));
		assertTrue(log.contains("periodo_snmp=30"));
	}

	@Test
	public void idiomaTrocaAsMensagens() {
		// The JVM default locale is changed below and restored in finally, so other tests are not
		// affected.
		Locale antes = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			SupsJ.setLocale("pt", "BR");
			assertEquals("Falta de energia em: ", SupsJ.messages.getString("monitor.falta1"));
			SupsJ.setLocale("en", "US");
			assertEquals("Power failure at: ", SupsJ.messages.getString("monitor.falta1"));
			// With a pt_BR default, asking for es_ES still gives Spanish, and earlier a US default
			// gave Portuguese for pt_BR. So the requested locale wins over the default in both
			// directions.
			Locale.setDefault(new Locale("pt", "BR"));
			SupsJ.setLocale("es", "ES");
			assertEquals("Falta de energ\u00eda en: ", SupsJ.messages.getString("monitor.falta1"));
		} finally {
			Locale.setDefault(antes);
		}
	}
}
