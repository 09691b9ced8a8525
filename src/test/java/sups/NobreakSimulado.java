package sups;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;

/**
 * O nobreak dos testes: stubs/ups-agent/ups-agent.sh (snmpd) numa porta livre, com um arquivo de
 * valores do proprio teste.
 */
public class NobreakSimulado {

	public final int porta;
	public final File valores;
	private final Process snmpd;

	public NobreakSimulado(File dir) throws Exception {
		valores = new File(dir, "ups-valores.txt");
		valores(0, 45, -1);
		try (DatagramSocket s = new DatagramSocket(0)) {
			porta = s.getLocalPort();
		}
		snmpd = new ProcessBuilder("sh", "stubs/ups-agent/ups-agent.sh", "" + porta, valores.getPath())
				.redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(snmpd.getInputStream()));
		for (String l = r.readLine(); l != null && !l.startsWith("NET-SNMP version"); l = r.readLine())
			;
		Thread t = new Thread(() -> { try { while (r.readLine() != null); } catch (IOException e) { } });
		t.setDaemon(true);
		t.start();
	}

	/** Regrava o arquivo de valores: segundos em bateria, minutos restantes, desligamento programado. */
	public void valores(int secOnBat, int estMinRem, int shutAfterDelay) throws IOException {
		valores(".1.3.6.1.2.1.33.1.1.1.0 string Exemplo Energia\n"
				+ ".1.3.6.1.2.1.33.1.1.5.0 string UPS 1500 VA\n"
				+ ".1.3.6.1.2.1.33.1.2.2.0 integer " + secOnBat + "\n"
				+ ".1.3.6.1.2.1.33.1.2.3.0 integer " + estMinRem + "\n"
				+ ".1.3.6.1.2.1.33.1.8.2.0 integer " + shutAfterDelay + "\n");
	}

	public void valores(String linhas) throws IOException {
		File tmp = new File(valores.getPath() + ".tmp");
		try (FileWriter w = new FileWriter(tmp)) {
			w.write(linhas);
		}
		tmp.renameTo(valores);
	}

	public void parar() {
		snmpd.destroy();
	}
}
