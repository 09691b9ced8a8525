/*
 * Builds the real main window in this JVM by calling SupsJ.main once with -vx against a
 * NobreakSimulado whose ini is written in a class-wide temporary folder, then drives menus and
 * dialogs through Swing. abrir clicks a menu item later on the EDT and polls the open windows for
 * the dialog it shows; naEDT runs code on the EDT and rethrows its exception in the test thread;
 * ate polls a condition; componentes flattens the component tree for searches by type or text. All
 * tests share the static SupsJ window, properties and agent, so a test that changes the language
 * sets it back to Portuguese before it ends.
 */
package sups.interfaces.grafica;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.MediaTracker;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Snmp.SnmpAPI;
import Snmp.SnmpSession;
import sups.NobreakSimulado;
import sups.comuns.SupsJ;
import sups.threads.MonitorDeSinalizacao;

/** A janela (-vx) como SupsJ.main a monta, contra o nobreak simulado. */
public class JanelaTest {

	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();
	static NobreakSimulado nobreak;
	static File ini;

	@BeforeClass
	public static void iniciar() throws Exception {
		nobreak = new NobreakSimulado(pasta.getRoot());
		// These values are the ones the configuration test reads back, for example eTempophora
		// showing 7.
		ini = nobreak.ini("sinaliza_shut_phora", "1", "tempo_phora_sinal", "7", "envia_msg_sinal", "0",
				"tempo_shut", "0", "executar_arq_retorno", "0");
		// SupsJ.main runs here rather than as a process, so the static mainWindow and getAgente it
		// sets are reachable from every test.
		SupsJ.main(new String[] { "-vx", ini.getPath(), new File(pasta.getRoot(), "supsj.log").getPath() });
	}

	@AfterClass
	public static void encerrar() throws Exception {
		// Stops the monitor by flag and by interrupt, disposes the window on the EDT and clears
		// the statics, so later classes in the same JVM start without a GUI.
		SupsJ.getAgente().setFimMonitor();
		SupsJ.getAgente().interrupt();
		naEDT(() -> { SupsJ.mainWindow.dispose(); return null; });
		SupsJ.mainWindow = null;
		SupsJ.guiOpt = false;
		nobreak.parar();
	}

	/** Um dialogo que um teste que falhou deixou aberto nao derruba os seguintes. */
	@After
	public void fecharDialogos() throws Exception {
		naEDT(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
			return null;
		});
	}

	@Test
	public void janelaMostraOnobreakEOTempoDeFaltaEmVermelho() throws Exception {
		JPrincipal j = SupsJ.mainWindow;
		// Waits until the first reading, a shutdown time of -1, has reached the window before the
		// other fields are checked.
		ate(() -> "-1".equals(j.eTmpDes.getText()));
		assertEquals("Exemplo Energia - UPS 1500 VA", j.eNobreak.getText());
		assertEquals("45", j.eAutonomia.getText());
		assertEquals("0", j.eTmpFalta.getText());
		assertEquals(Color.black, j.eTmpFalta.getForeground());
		legendas("Arquivo", "Tempo de Falta", "Deseja realmente sair do SupsJava?");

		// NobreakSimulado.valores takes time on battery, autonomy and shutdown time in that order.
		// A nonzero time on battery turns the field red, and going back to 0 turns it black.
		nobreak.valores(120, 30, -1);
		ate(() -> "120".equals(j.eTmpFalta.getText()));
		assertEquals(Color.red, j.eTmpFalta.getForeground());
		assertEquals("30", j.eAutonomia.getText());
		nobreak.valores(0, 45, -1);
		ate(() -> "0".equals(j.eTmpFalta.getText()));
		assertEquals(Color.black, j.eTmpFalta.getForeground());
	}

	@Test
	public void configuracaoAplicarGravaRecarregaTrocaALinguaEReiniciaOMonitorSoSeOSnmpMudou() throws Exception {
		// References are kept to tell whether Apply replaced the properties and the monitor.
		Properties antes = SupsJ.getProperties();
		MonitorDeSinalizacao agente = SupsJ.getAgente();
		JConfig c = abrirConfig();
		assertEquals("127.0.0.1", c.eAgente.getText());
		assertEquals("" + nobreak.porta, c.ePorta.getText());
		assertEquals("public", c.eComunidade.getText());
		assertEquals("1", c.eConsultar.getText());
		assertEquals("7", c.eTempophora.getText());
		assertTrue(c.eComandos3.getText().endsWith("cmd.sh falta"));
		assertTrue(c.chTempophora.isSelected() && c.chFalta.isSelected());
		assertFalse(c.chAutonomia.isSelected() || c.chRetorno.isSelected());
		assertEquals("Português", c.cbLingua.getSelectedItem());
		assertEquals("Brasil", c.cbPais.getSelectedItem());

		// Index 1 in both combos is English and United States, as the reopened dialog shows. The
		// click runs inside naEDT, so its handler has finished before the ini is read.
		naEDT(() -> {
			c.cbLingua.setSelectedIndex(1);
			c.cbPais.setSelectedIndex(1);
			c.eTempophora.setText("9");
			botao(c, "Aplicar").doClick();
			return null;
		});
		Properties gravado = new Properties();
		try (FileInputStream in = new FileInputStream(ini)) {
			gravado.load(in);
		}
		assertEquals("en", gravado.getProperty("language"));
		assertEquals("US", gravado.getProperty("country"));
		assertEquals("9", gravado.getProperty("tempo_phora_sinal"));
		// Apply loads a new Properties object equal to what it wrote.
		assertNotSame(antes, SupsJ.getProperties());
		assertEquals(gravado, SupsJ.getProperties());
		// Only the language and tempo_phora_sinal changed, with no SNMP field among them, so the
		// same monitor thread stays.
		assertSame(agente, SupsJ.getAgente());
		legendas("File", "Time on Battery", "Do you really want to exit SupsJava?");

		JConfig c2 = abrirConfig();
		// SNMP threads are counted before the SNMP change, so the old monitor's release can be
		// checked against this number.
		long snmp = snmpVivas();
		assertEquals("English", c2.cbLingua.getSelectedItem());
		assertEquals("United States", c2.cbPais.getSelectedItem());
		// Changing the community is an SNMP change, so this Apply starts a new monitor. Index 0
		// restores Portuguese for later tests, and the button is "Apply" because the dialog is now
		// in English.
		naEDT(() -> {
			c2.eComunidade.setText("private");
			c2.cbLingua.setSelectedIndex(0);
			c2.cbPais.setSelectedIndex(0);
			botao(c2, "Apply").doClick();
			return null;
		});
		assertNotSame(agente, SupsJ.getAgente());
		assertTrue(SupsJ.getAgente().isAlive());
		// The old monitor stops on its own thread, so the test waits for it instead of checking at
		// once.
		ate(() -> !agente.isAlive());
		// O monitor que parou fechou a sua sessao SNMP e a sua API.
		ate(() -> snmpVivas() <= snmp);
		assertEquals("private", SupsJ.getProperties().getProperty("comunidade_snmp"));
		legendas("Arquivo", "Tempo de Falta", "Deseja realmente sair do SupsJava?");
	}

	@Test
	public void configuracaoFecharNaoGravaNada() throws Exception {
		// The file's bytes are kept to prove Fechar writes nothing at all.
		byte[] arquivo = Files.readAllBytes(ini.toPath());
		Properties atrs = SupsJ.getProperties();
		MonitorDeSinalizacao agente = SupsJ.getAgente();
		JConfig c = abrirConfig();
		naEDT(() -> {
			c.eAgente.setText("127.0.0.2");
			c.eComunidade.setText("outra");
			c.cbLingua.setSelectedIndex(2);
			botao(c, "Fechar").doClick();
			return null;
		});
		assertFalse(c.isShowing());
		assertArrayEquals(arquivo, Files.readAllBytes(ini.toPath()));
		assertSame(atrs, SupsJ.getProperties());
		assertEquals("127.0.0.1", atrs.getProperty("agente_snmp_id"));
		assertSame(agente, SupsJ.getAgente());
		// The menu stays Portuguese, so the language choice was discarded too.
		assertEquals("Arquivo", SupsJ.mainWindow.getJMenuBar().getMenu(0).getText());
	}

	@Test
	public void manualMostraAPaginaDoManual() throws Exception {
		// Menu 1 holds the manual at item 0 and the about box at item 1.
		JManual m = (JManual) abrir(1, 0, w -> w instanceof JManual);
		assertEquals("Manual", m.getTitle());
		JEditorPane p = (JEditorPane) componentes(m).stream().filter(x -> x instanceof JEditorPane).findFirst().get();
		// Polled, because the page text can arrive after the dialog is already showing.
		ate(() -> texto(p).contains("SupsJava - Manual do usuário") && texto(p).contains("Como iniciar"));
		naEDT(() -> { botao(m, "Ok").doClick(); return null; });
		assertFalse(m.isShowing());
	}

	@Test
	public void sobreMostraOLogo() throws Exception {
		JSobre s = (JSobre) abrir(1, 1, w -> w instanceof JSobre);
		ImageIcon logo = (ImageIcon) componentes(s).stream()
				.filter(x -> x instanceof JLabel && ((JLabel) x).getIcon() != null)
				.map(x -> ((JLabel) x).getIcon()).findFirst().get();
		// A complete load with a size of 133 by 136 shows that the logo resource was found and
		// decoded.
		assertEquals(MediaTracker.COMPLETE, logo.getImageLoadStatus());
		assertEquals(133, logo.getIconWidth());
		assertEquals(136, logo.getIconHeight());
		naEDT(() -> { botao(s, "Ok").doClick(); return null; });
		assertFalse(s.isShowing());
	}

	@Test
	public void listaStrSeparaPorPontoEVirgulaComoDizOComentario() {
		assertArrayEquals(new String[] { "Brasil", "Estados Unidos", "Espanha" },
				JConfig.listaStr("Brasil;Estados Unidos;Espanha"));
		// A leading ';' stays in the first item, ";;" puts the second ';' at the start of the next
		// item, a trailing ';' adds no empty item, and an empty string gives no items.
		assertArrayEquals(new String[] { ";a" }, JConfig.listaStr(";a"));
		assertArrayEquals(new String[] { "a", ";b" }, JConfig.listaStr("a;;b"));
		assertArrayEquals(new String[] { "a", "b" }, JConfig.listaStr("a;b;"));
		assertEquals(0, JConfig.listaStr("").length);
	}

	/** Menus e rotulos da janela principal, e a pergunta do Sair (respondida com Nao). */
	private static void legendas(String menu, String rotulo, String pergunta) throws Exception {
		JPrincipal j = SupsJ.mainWindow;
		assertEquals(menu, j.getJMenuBar().getMenu(0).getText());
		assertTrue(componentes(j).stream().anyMatch(x -> x instanceof JLabel && rotulo.equals(((JLabel) x).getText())));
		// Menu 0, item 2 is the exit item; its dialog is recognised by the JOptionPane it holds.
		Window d = abrir(0, 2, w -> componentes(w).stream().anyMatch(x -> x instanceof JOptionPane));
		JOptionPane p = (JOptionPane) componentes(d).stream().filter(x -> x instanceof JOptionPane).findFirst().get();
		Object msg = p.getMessage();
		// Setting NO_OPTION answers the confirmation with No, so the window must still be showing
		// afterwards.
		naEDT(() -> { p.setValue(JOptionPane.NO_OPTION); return null; });
		ate(() -> !d.isShowing());
		assertEquals(pergunta, msg);
		assertTrue(j.isShowing());
	}

	/** As threads vivas de sessoes e APIs SNMP. */
	private static long snmpVivas() {
		// The SNMP sessions and APIs run as threads, so this count drops when a monitor closes
		// them.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof SnmpSession || t instanceof SnmpAPI).count();
	}

	private static JConfig abrirConfig() throws Exception {
		return (JConfig) abrir(0, 0, w -> w instanceof JConfig);
	}

	/** Escolhe o item do menu sem esperar (os dialogos sao modais) e acha a janela que ele abre. */
	private static Window abrir(int menu, int item, Predicate<Window> qual) throws Exception {
		JMenuItem mi = SupsJ.mainWindow.getJMenuBar().getMenu(menu).getItem(item);
		// invokeLater is used because doClick on a modal dialog would block until that dialog
		// closed.
		SwingUtilities.invokeLater(() -> mi.doClick());
		Window[] achada = new Window[1];
		ate(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != SupsJ.mainWindow && qual.test(w))
					achada[0] = w;
			return achada[0] != null;
		});
		return achada[0];
	}

	private static AbstractButton botao(Container c, String texto) {
		return (AbstractButton) componentes(c).stream()
				.filter(x -> x instanceof AbstractButton && texto.equals(((AbstractButton) x).getText())).findFirst().get();
	}

	private static List<Component> componentes(Container c) {
		List<Component> l = new ArrayList<>();
		// Depth-first walk, so nested panels' children are included after their container.
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container)
				l.addAll(componentes((Container) x));
		}
		return l;
	}

	private static String texto(JEditorPane p) {
		try {
			return p.getDocument().getText(0, p.getDocument().getLength());
		} catch (Exception e) {
			// An unreadable document counts as empty, so ate simply keeps polling.
			return "";
		}
	}

	private static <T> T naEDT(Callable<T> c) throws Exception {
		// The one-element arrays carry the result and exception out of the Runnable, which cannot
		// assign local variables.
		Object[] r = new Object[1];
		Exception[] erro = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				erro[0] = e;
			}
		});
		// The exception is rethrown in the calling thread, so a failure inside the EDT code fails
		// the test.
		if (erro[0] != null)
			throw erro[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	private static void ate(BooleanSupplier cond) throws InterruptedException {
		// 20 s deadline, checked every 50 ms; when it passes, the test fails.
		long fim = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > fim)
				fail("esperou 20 s em vao");
			Thread.sleep(50);
		}
	}
}
