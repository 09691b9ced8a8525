package sups;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * O nobreak dos testes: stubs/ups-agent/ups-agent.sh (snmpd) numa porta livre, com um arquivo de
 * valores do proprio teste; e o SupsJava como processo, com um arquivo ini que aponta para ele.
 */
public class NobreakSimulado {

	public final int porta;
	public final File dir, valores;
	private final Process snmpd;

	public NobreakSimulado(File dir) throws Exception {
		this.dir = dir;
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
				+ (shutAfterDelay == Integer.MIN_VALUE ? "" : ".1.3.6.1.2.1.33.1.8.2.0 integer " + shutAfterDelay + "\n"));
	}

	public void valores(String linhas) throws IOException {
		File tmp = new File(valores.getPath() + ".tmp");
		try (FileWriter w = new FileWriter(tmp)) {
			w.write(linhas);
		}
		tmp.renameTo(valores);
	}

	/**
	 * Grava dir/supsj.ini apontando para este nobreak, com periodo de 1 s, cada comando escrevendo
	 * o seu nome em dir/comandos.txt, e as chaves dadas em pares (chave, valor).
	 */
	public File ini(String... pares) throws IOException {
		File cmd = new File(dir, "cmd.sh");
		Files.writeString(cmd.toPath(), "echo $1 >> " + new File(dir, "comandos.txt") + "\n");
		Properties p = new Properties();
		String[] padrao = { "language", "pt", "country", "BR", "agente_snmp_id", "127.0.0.1",
				"agente_snmp_porto", "" + porta, "comunidade_snmp", "public", "periodo_snmp", "1",
				"sinaliza_shut_autonomia", "0", "tempo_autonomia_sinal", "5", "sinaliza_shut_falta", "0",
				"tempo_falta_sinal", "1", "sinaliza_shut_phora", "0", "tempo_phora_sinal", "1",
				"envia_msg_sinal", "1", "tempo_shut", "2", "executar_arq_falta", "1", "executar_arq_retorno", "1" };
		for (int i = 0; i < padrao.length; i += 2)
			p.put(padrao[i], padrao[i + 1]);
		for (String c : new String[] { "msg_sinal:sinal", "shut:shut", "falta:falta", "retorno:retorno" })
			p.put("arquivo_" + c.split(":")[0], "sh " + cmd + " " + c.split(":")[1]);
		for (int i = 0; i < pares.length; i += 2)
			p.put(pares[i], pares[i + 1]);
		File ini = new File(dir, "supsj.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			p.store(out, null);
		}
		return ini;
	}

	/** Inicia o SupsJava como processo, com a saida padrao em dir/saida.txt. */
	public static Process supsJ(File dir, String... args) throws IOException {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "sups.comuns.SupsJ";
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "saida.txt")).start();
	}

	/** O conteudo de dir/nome ("" se nao existe); o log do SupsJava e gravado em ISO-8859-1. */
	public static String ler(File dir, String nome) throws IOException {
		File f = new File(dir, nome);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	/** Espera ate 20 s que a condicao seja verdadeira. */
	public static boolean espera(Callable<Boolean> condicao) throws Exception {
		for (long fim = System.currentTimeMillis() + 20000; System.currentTimeMillis() < fim; Thread.sleep(100))
			if (condicao.call())
				return true;
		return condicao.call();
	}

	public void parar() {
		snmpd.destroy();
	}
}
