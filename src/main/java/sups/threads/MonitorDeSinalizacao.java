package sups.threads;

import Snmp.SnmpException;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import sups.comunica.ProxySNMP;
import sups.comunica.SNMPDef;
import sups.comuns.SupsJ;

/**
 * Classe da thread de comunicacao SNMP com o nobreak.<BR>
 * Monitora os atributos de status dos nobreak atraves do controlador SNMP.<BR>
 * Esta thread e a responsavel pela sinalizacao para o shutdown.<BR>
 * 
 * Esta classe e composta de metodos de inicializacao da proxy SNMP
 * e do codigo de tratamento dos atributos SNMP lidos do nobreak.<BR>
 */
public class MonitorDeSinalizacao extends Thread {
	
	/**
	 * Cleared only by setFimMonitor; the loop in run checks it after each full pass, so stopping
	 * can take up to one polling period.
	 */
	private volatile boolean fimMonitor = true;
	private volatile Properties atrs;
	private boolean semEnergia = false;
	
	/**
	 * Set once a Shutdown thread has been started and never cleared here, so at most one shutdown
	 * is triggered per monitor.
	 */
	private boolean onShutdown = false;
	
	private String upsIdentManufacturer;
	private String upsIdentName;
	private int secOnBat = 0;
	private int estMinRem = 0;
	private int shutAfterDelay = 0;
	
	private ProxySNMP agenteSnmp;
	
	/**
	 * Define o proxy SNMP usado na comunicacao com o agente SNMP.<BR>
	 * @param agente Referencia para o proxy SNMP ja inicializado.<BR>
	 */
	public void setProxySnmp(ProxySNMP agente) {
		// Replacing the proxy reads the identification again; on failure only the name becomes
		// "unknown" and the manufacturer keeps its earlier value.
		agenteSnmp = agente;
		try {
			getNobreakId();
		} catch (SnmpException e) {
			upsIdentName = "unknown";
		}
	}
	
	/** 
	 * Identifica o nobreak no controlador SNMP (fabricante e modelo).<BR>
	 */
	private void getNobreakId() throws SnmpException {
		// fabricante do nobreak
		upsIdentManufacturer = (String)agenteSnmp.get(".1.3.6.1.2.1.33.1.1.1.0");

		// nome do nobreak
		upsIdentName = (String)agenteSnmp.get(".1.3.6.1.2.1.33.1.1.5.0");
		if(SupsJ.guiOpt) {
			SupsJ.mainWindow.setStatus(SupsJ.messages.getString("status.nobreak.id"), 0);
			SupsJ.mainWindow.setNobreakId(upsIdentManufacturer + " - " + upsIdentName);
			SupsJ.mainWindow.setStatus("", 0);
		}
	}
	
	/**
	 * Construtor 
	 */
	public MonitorDeSinalizacao(Properties atrs) {
		
		this.atrs = atrs;
		
		SNMPDef snmpDef = new SNMPDef();
		snmpDef.setAgent(atrs.getProperty("agente_snmp_id"), 
				Integer.parseInt(atrs.getProperty("agente_snmp_porto")));
		snmpDef.setComunity(atrs.getProperty("comunidade_snmp"));
		
		fimMonitor = true;
		// An SNMP failure while identifying keeps the proxy and carries on. Any other failure,
		// such as a non-numeric port, ends the whole process with status 1.
		try {
			SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("monitor.proxy1"));
			// monta a proxy snmp
			agenteSnmp = new ProxySNMP(snmpDef);
			if(SupsJ.mainWindow != null) {
				SupsJ.mainWindow.setStatus("", 0);
				SupsJ.mainWindow.setAutonomia(0);
				SupsJ.mainWindow.setFalta(0);
				SupsJ.mainWindow.setPHora(0);
				// message a ser exibida
				SupsJ.mainWindow.setStatus(SupsJ.messages.getString("monitor.proxy1"), 0);
			}
			// identifica o nobreak
			getNobreakId();
			SupsJ.logF.writeln(SupsJ.messages.getString("monitor.proxy2"));
		}
		catch (SnmpException e) {
			upsIdentName = "unknown";
		}
		catch (Exception e) {
			SupsJ.logF.writeln(SupsJ.messages.getString("error.snmp.init"), true);
			SupsJ.logF.writeln(SupsJ.messages.getString("error.status") + e.getMessage(), true);
			System.exit(1);
		}
	}
	
	/**
	 * Executa o script de sinalizacao e informa o inicio da thread de shutdown.<BR>
	 */
	private void sinalizaShutdown() {
		// The script is launched without waiting for it, and if it fails the shutdown thread is
		// still started.
		if(isTrue("envia_msg_sinal")) {
			try {
				SupsJ.logF.writeln(SupsJ.messages.getString("monitor.sinaliza1"));
				Runtime.getRuntime().exec(atrs.getProperty("arquivo_msg_sinal"));
			}
			catch (IOException e) {
				SupsJ.logF.writeln(SupsJ.messages.getString("error.monitor.sinaliza1"), true);
				SupsJ.logF.writeln(SupsJ.messages.getString("error.status") + e.getMessage(), true);
			}
		}
		System.out.println("Thread de Shutdown disparada!");
		new Shutdown(atrs).start();
		onShutdown = true;
		if(SupsJ.guiOpt)
			SupsJ.mainWindow.setStatus(SupsJ.messages.getString("status.shutdown.sinalizacao"), 1);
	}
	
	/**
	 * Verifica se o atributo inteiro esta ligado (diferente de zero).<BR>
	 * @param intAtributo atributo a ser verificado.<BR>
	 * @return true se o valor do atributo for diferente de zero.<BR>
	 */
	private boolean isTrue(String intAtributo) {
		// A missing or non-numeric property throws NumberFormatException. Any non-zero value
		// counts as on, so "1" and "-1" are both true.
		return Integer.parseInt(atrs.getProperty(intAtributo)) != 0;
	}
	
	/**
	 * Codigo de execucao da Thread.<BR>
	 * Faz a monitoracao via SNMP.<BR>
	 */
	public void run() {
		System.out.println("Processo da Thread inicializado");
		
		int lastEstMinRem = 0;
		
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		
		do {
			try {				
				// Read on every pass, so a new period from setProperties takes effect at the next
				// sleep.
				int periodoSnmp = Integer.parseInt(atrs.getProperty("periodo_snmp"));
				if(SupsJ.guiOpt)
					SupsJ.mainWindow.setStatus(SupsJ.messages.getString("status.snmp.sleep") + " " + periodoSnmp + " " + SupsJ.messages.getString("status.segundo.text") + "...", 0);
				// adormece com o tempo de espera de execucao da thread
				sleep(periodoSnmp*1000);
				if(SupsJ.guiOpt)
					SupsJ.mainWindow.setStatus(SupsJ.messages.getString("status.snmp.com"), 0);
				// The values are cast to Integer. If a read fails here, the fields not yet read
				// keep the previous pass's values.
				secOnBat = (Integer)agenteSnmp.get(".1.3.6.1.2.1.33.1.2.2.0");
				estMinRem = (Integer)agenteSnmp.get(".1.3.6.1.2.1.33.1.2.3.0");
				shutAfterDelay = (Integer)agenteSnmp.get(".1.3.6.1.2.1.33.1.8.2.0");

				// The first pass has no earlier reading, so the current value is used. Otherwise
				// the average below would be halved by the initial zero.
				if(lastEstMinRem == 0) { lastEstMinRem = estMinRem; }

				if(SupsJ.guiOpt) {
					SupsJ.mainWindow.setStatus("", 0);
					SupsJ.mainWindow.setAutonomia(estMinRem);
					SupsJ.mainWindow.setFalta(secOnBat);
					SupsJ.mainWindow.setPHora(shutAfterDelay);
					SupsJ.mainWindow.appendLog("\nSupsJava: " + df.format(new Date()) + "\n");
					SupsJ.mainWindow.appendLog("ups " + upsIdentManufacturer + " - " + upsIdentName + "\n");
					SupsJ.mainWindow.appendLog(SupsJ.messages.getString("monitor.shutAutonomia1") + estMinRem + "\n");
					SupsJ.mainWindow.appendLog(SupsJ.messages.getString("monitor.shutFalta1") + secOnBat + "\n");
					SupsJ.mainWindow.appendLog(SupsJ.messages.getString("monitor.shutPHora1") + shutAfterDelay + "\n");
					if(onShutdown)
						SupsJ.mainWindow.appendLog(SupsJ.messages.getString("shut.exec2") + "\n");
				}
				if(SupsJ.verboseOpt) {
					System.out.println("\nSupsJava: " + df.format(new Date()));
					System.out.println("ups " + upsIdentManufacturer + " - " + upsIdentName);
					System.out.println(SupsJ.messages.getString("monitor.shutAutonomia1") + estMinRem);
					System.out.println(SupsJ.messages.getString("monitor.shutFalta1") + secOnBat);
					System.out.println(SupsJ.messages.getString("monitor.shutPHora1") + shutAfterDelay);
					if(onShutdown)
						System.out.println(SupsJ.messages.getString("shut.exec2") + "\n");
				}
				// Scripts run only on the change between mains and battery, not on every pass
				// while the state lasts.
				if(semEnergia == false && secOnBat > 0) {
					SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("monitor.falta1") + df.format(new Date()));
					semEnergia = true;
					// executa o arquivo de falta de energia
					if(isTrue("executar_arq_falta")) {
						SupsJ.logF.writeln(SupsJ.messages.getString("monitor.falta2"));
						Runtime.getRuntime().exec(atrs.getProperty("arquivo_falta"));
					}
				}
				else if(semEnergia == true && secOnBat == 0) {
					SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("monitor.retorno1") + df.format(new Date()));
					semEnergia = false;
					// executa o arquivo de retorno de energia
					if(isTrue("executar_arq_retorno")) {
						SupsJ.logF.writeln(SupsJ.messages.getString("monitor.retorno2"));
						Runtime.getRuntime().exec(atrs.getProperty("arquivo_retorno"));
					}
				}
				// sinaliza no evento de reducao de autonomia
				if(isTrue("sinaliza_shut_autonomia") && semEnergia && ! onShutdown
						&& estMinRem <= Integer.parseInt(atrs.getProperty("tempo_autonomia_sinal"))
						&& estMinRem > 0
						&& ((estMinRem + lastEstMinRem) / 2) <= Integer.parseInt(atrs.getProperty("tempo_autonomia_sinal"))) {
					SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("monitor.shutAutonomia1") + estMinRem);
					SupsJ.logF.writeln(SupsJ.messages.getString("monitor.shutAutonomia2") + df.format(new Date()));
					sinalizaShutdown();
				}
				// sinaliza no evento de falta de energia
				if(isTrue("sinaliza_shut_falta") && ! onShutdown && secOnBat >= Integer.parseInt(atrs.getProperty("tempo_falta_sinal"))*60) {
					SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("monitor.shutFalta1") + secOnBat);
					SupsJ.logF.writeln(SupsJ.messages.getString("monitor.shutFalta2") + df.format(new Date()));
					sinalizaShutdown();
				}
				// verifica se estourou o prazo antes de agendar o shutdown
				if(isTrue("sinaliza_shut_phora") && ! onShutdown
						&& (shutAfterDelay <= Integer.parseInt(atrs.getProperty("tempo_phora_sinal"))*60))
				{
					// A delay of zero never signals, even though it passes the limit test above.
					if(shutAfterDelay > 0) {
						SupsJ.logF.writeln("\r\n" + SupsJ.messages.getString("monitor.shutPHora1") + shutAfterDelay);
						SupsJ.logF.writeln(SupsJ.messages.getString("monitor.shutPHora2") + df.format(new Date()));
						sinalizaShutdown();
					}
				}
			}
			catch (InterruptedException e) {
				break;
			}
			catch (IOException e) {
				SupsJ.logF.writeln(SupsJ.messages.getString("error.monitor.exec1"), true);
				SupsJ.logF.writeln(SupsJ.messages.getString("error.status") + e.getMessage(), true);
			}
			catch (SnmpException e) {
				SupsJ.logF.writeln(SupsJ.messages.getString("error.snmp.com"), true);
				SupsJ.logF.writeln(SupsJ.messages.getString("error.status") + e.getMessage(), true);
				if(SupsJ.guiOpt)
					SupsJ.mainWindow.setStatus(e.getMessage(), 1);
			}
			catch (Exception e) {
				SupsJ.logF.writeln(SupsJ.messages.getString("error.error"), true);
				SupsJ.logF.writeln(SupsJ.messages.getString("error.status") + e.getMessage(), true);
			}
			finally {
				// Runs even after a failed pass, so the next average uses the last value that was
				// kept.
				lastEstMinRem = estMinRem;
			}
		} while(fimMonitor);
		if(agenteSnmp != null) agenteSnmp.close();
	}
	
	/**
	 * Sinaliza a finalizacao da thread.<BR>
	 */
	public void setFimMonitor() {
		fimMonitor = false;
	}
	
	/**
	 * Sinaliza que o arquivo de properties foi atualizado.<BR>
	 */
	public void setProperties(Properties atrs) {
		this.atrs = atrs;
	}
}
