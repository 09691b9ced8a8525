package sups.threads;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import sups.comuns.SupsJ;

/**
 * Classe da thread que dispara o desligamento.<BR>
 * Esta classe tem como unica tarefa disparar o arquivo de desligar do computador
 * apos o tempo de espera do shutdown.
 */
public class Shutdown extends Thread {
	
	private Properties atrs;
	
	/**
	 * Construtor.<BR>
	 * Somente guarda as propriedades de configuracao do shutdown.<BR>
	 */
	public Shutdown(Properties atrs) {
		this.atrs = atrs;
	}

	/**
	 * Aguarda o tempo configurado pelo usuario e chama o arquivo de shutdown.<BR>
	 */
	public void run() {
		
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		
		try {
			// tempo_shut is in seconds; for example, 120 gives 120000 ms.
			long periodo = Integer.parseInt(atrs.getProperty("tempo_shut")) * 1000;
			sleep(periodo);
			SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("shut.exec1") + df.format(new Date()));
			System.out.println("Manda desligar!!!");
			// executa o arquivo de shutdown
			Runtime.getRuntime().exec(atrs.getProperty("arquivo_shut"));
		}
		catch (InterruptedException e) {
			// Interrupting the thread during the wait cancels the shutdown script.
			return;
		}
		catch(IOException e) {
			SupsJ.logF.writeln(SupsJ.messages.getString("error.shut.exec1"), true);
			SupsJ.logF.writeln(SupsJ.messages.getString("error.status") + e.getMessage(), true);
		}
	}
}
