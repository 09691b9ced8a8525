/*
 * Starts SupsJ with -v as a process against a new NobreakSimulado, in a new folder for each inicia
 * call. It then changes the readings and checks what appears in saida.txt, the commands recorded
 * in comandos.txt and the log lines. espera polls for a condition, and conta counts occurrences so
 * the tests can check that an action happened exactly once.
 */
package sups.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sups.NobreakSimulado.espera;
import static sups.NobreakSimulado.ler;
import static sups.NobreakSimulado.supsJ;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sups.NobreakSimulado;

/** Leitura do nobreak, falta e retorno de energia, sinalizacao de shutdown, falhas SNMP. */
public class MonitorDeSinalizacaoTest {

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

	/**
	 * inicia replaces this for each run, so a run in a loop never sees an earlier run's files.
	 */
	private File dir;

	private void inicia(String... pares) throws Exception {
		dir = tmp.newFolder();
		ups = new NobreakSimulado(dir);
		sups = supsJ(dir, "-v", ups.ini(pares).getPath(), new File(dir, "supsj.log").getPath());
	}

	private int conta(String texto, String parte) {
		// parte is a regex, so callers escape parentheses. The -1 limit keeps trailing empty
		// pieces, so a match at the end still counts: "a1a" split on "a" gives three pieces, which
		// means two matches.
		return texto.split(parte, -1).length - 1;
	}

	@Test
	public void mostraONobreakESuasLeituras() throws Exception {
		inicia();
		// Two occurrences prove at least two polling cycles have run.
		assertTrue(espera(() -> conta(ler(dir, "saida.txt"), "ups Exemplo Energia - UPS 1500 VA") >= 2));
		String saida = ler(dir, "saida.txt");
		assertTrue(saida.contains("Autonomia (min): 45"));
		assertTrue(saida.contains("Tempo de falta (seg): 0"));
		assertTrue(saida.contains("desligamento (seg): -1"));
	}

	@Test
	public void faltaERetornoExecutamCadaComandoUmaVez() throws Exception {
		inicia();
		assertTrue(espera(() -> ler(dir, "saida.txt").contains("Autonomia (min): 45")));
		ups.valores(30, 40, -1);
		// Three readings at 30 s mean several cycles ran on battery, while the falta command must
		// still appear only once.
		assertTrue(espera(() -> conta(ler(dir, "saida.txt"), "Tempo de falta \\(seg\\): 30") >= 3));
		ups.valores(0, 45, -1);
		assertTrue(espera(() -> ler(dir, "comandos.txt").contains("retorno")));
		// The extra 2.5 s lets more cycles pass, so a repeated command would show up in the file.
		Thread.sleep(2500);
		assertEquals("falta\nretorno\n", ler(dir, "comandos.txt"));
		String log = ler(dir, "supsj.log");
		assertEquals(1, conta(log, "Falta de energia em: "));
		assertEquals(1, conta(log, "Retorno de energia em: "));
	}

	@Test
	public void cadaRegraSinalizaUmaVezEOShutdownVemDepoisDeTempoShut() throws Exception {
		String[][] regras = {
				{ "sinaliza_shut_autonomia", "1", "executar_arq_falta", "0", "tempo_autonomia_sinal", "5" },
				{ "sinaliza_shut_falta", "1", "executar_arq_falta", "0", "tempo_falta_sinal", "1" },
				{ "sinaliza_shut_phora", "1", "executar_arq_falta", "0", "tempo_phora_sinal", "1" } };
		// Each row of readings goes with the rule at the same index and is chosen to trip that
		// rule.
		int[][] leituras = { { 30, 3, -1 }, { 60, 40, -1 }, { 30, 40, 50 } };
		for (int i = 0; i < regras.length; i++) {
			inicia(regras[i]);
			ups.valores(leituras[i][0], leituras[i][1], leituras[i][2]);
			assertTrue(espera(() -> ler(dir, "comandos.txt").contains("sinal")));
			long sinal = System.currentTimeMillis();
			assertEquals("sinal\n", ler(dir, "comandos.txt"));
			assertTrue(espera(() -> ler(dir, "comandos.txt").contains("shut")));
			// The shutdown command must come more than a second after the signal.
			assertTrue(System.currentTimeMillis() - sinal > 1000);
			Thread.sleep(2500);
			assertEquals("sinal\nshut\n", ler(dir, "comandos.txt"));
			assertEquals(1, conta(ler(dir, "supsj.log"), "Shutdown sinalizado por "));
			// Each run's process and NobreakSimulado are stopped here before inicia replaces them,
			// since the @After method only sees the last run.
			fim();
		}
	}

	@Test
	public void oidQueFaltaEReportadoEAConsultaContinua() throws Exception {
		inicia();
		// As the no-such-variable message checked below shows, this value makes the agent report
		// the shutdown OID as missing.
		ups.valores(0, 45, Integer.MIN_VALUE);
		assertTrue(espera(() -> ler(dir, "supsj.log").contains("Erro na comunica\u00e7\u00e3o SNMP com o nobreak.")));
		assertTrue(ler(dir, "supsj.log").contains("There is no such variable name in this MIB."));
		// Once a normal value is back, 77 appears in the output, so polling goes on after the SNMP
		// error.
		ups.valores(0, 45, 77);
		assertTrue(espera(() -> ler(dir, "saida.txt").contains("desligamento (seg): 77")));
	}
}
