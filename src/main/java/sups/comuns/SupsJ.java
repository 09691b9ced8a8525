package sups.comuns;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import sups.interfaces.grafica.JPrincipal;
import sups.threads.MonitorDeSinalizacao;

/**
	Classe principal que efetua operações iniciais do sistema
*/

public class SupsJ {

	public static Locale locale = null;
	public static String iniFileName;
	private static MonitorDeSinalizacao Agente;
	public static Log logF;
	public static ResourceBundle messages;
	public static boolean verboseOpt = false, guiOpt = false;
	public static JPrincipal mainWindow;

	/**
	 * null until loadAtrs() runs.
	 */
	private static Properties atrs = null;

	/**
		@return As propriedades do agente de controle de sinalização
	*/

	public static Properties getProperties () {
		return atrs;
	}

	/**
	 * Replaces every setting with the defaults. Used only when reading the ini file fails.
	 */
	private static void initAtrs ()
	{
		atrs = new Properties();
		atrs.put("language", "pt");
		atrs.put("country", "BR");
		atrs.put("sinaliza_shut_autonomia", "1");
		atrs.put("sinaliza_shut_falta", "0");
		atrs.put("sinaliza_shut_phora", "0");
		atrs.put("envia_msg_sinal", "0");
		atrs.put("executar_arq_falta", "0");
		atrs.put("executar_arq_retorno", "0");
		atrs.put("tempo_autonomia_sinal", "5");
		atrs.put("tempo_falta_sinal", "5");
		atrs.put("tempo_phora_sinal", "5");
		atrs.put("tempo_shut", "0");
		atrs.put("agente_snmp_porto", "161");
		atrs.put("periodo_snmp", "30");
		atrs.put("arquivo_msg_sinal", "");
		atrs.put("arquivo_shut", "");
		atrs.put("arquivo_falta", "");
		atrs.put("arquivo_retorno", "");
		atrs.put("comunidade_snmp", "public");
		atrs.put("agente_snmp_id", "");
	}

	/**
		Abre o arquivo ini e lê as informações do agente.<br><br>
		Utilizado para importar as variavéis do programa<br>
		Se não for possível ler o arquivo ini, usa os valores padrão<br>
		Em seguida lista os atributos, grava-os no log e repassa ao agente
		@see Properties
	*/

	public static void loadAtrs()
	{
		try
		{
			// Any exception here falls back to the defaults. This includes an unreadable file, a
			// missing language key (new Locale rejects null) and a missing message. A file loaded
			// correctly is then discarded.
			try (FileInputStream in = new FileInputStream(iniFileName)) {
				atrs = new Properties();
				atrs.load(in);
			}
			setLocale(atrs.getProperty("language"), atrs.getProperty("country"));
			// logF must exist before loadAtrs() is called. main creates it first.
			logF.writeln(messages.getString("agente.param1"));
			logF.writeln(messages.getString("agente.param2"));
		}
		catch (Exception e)
		{
			initAtrs();
			setLocale(atrs.getProperty("language"), atrs.getProperty("country"));
			// Exceptions in this catch, such as a missing bundle or key, propagate out of
			// loadAtrs().
			logF.writeln(messages.getString("error.inifile.load"), true);
			logF.writeln(messages.getString("error.status") + e.getMessage(), true);
			logF.writeln(messages.getString("agente.param2"));
		}
	// When guiOpt is set, main has already created mainWindow.
	if(guiOpt) mainWindow.listAtrs(atrs);
	if(verboseOpt) atrs.list(System.out);

		try
		{
			// Writes the properties in .properties format straight to the log stream, outside
			// Log's locking.
			atrs.store(logF.getFile(), "");
		}
		catch (IOException ex)
		{
		}
		// Agente is null on the first load. Later reloads pass the new settings to the running
		// monitor.
		if(Agente != null) Agente.setProperties(atrs);
	}

	/**
		Define o idioma e carrega as mensagens correspondentes.
	*/

	public static void setLocale(String language, String country)
	{
		locale = new Locale(language, country);
		// Throws MissingResourceException when no bundle matches.
		messages = ResourceBundle.getBundle("sups.comuns.config.MsgSupsJ", locale);

		if(guiOpt && mainWindow != null) mainWindow.setLocaleProperties();
	}

	/**
		@return O agente de controle de sinalização
		@see MonitorDeSinalizacao
	*/

	public static MonitorDeSinalizacao getAgente() {
		return Agente;
	}

	/**
		Imprime a forma de utilização da classe principal.
	*/

	public static void printUsage() {
		System.out.println("use: java|jre SupsJava.jar [-v|-vx] [config_file] [log_file]\n");
		System.out.println(" v :            verbose option");
		System.out.println(" x :            graphical interface");
		System.out.println(" config_file :  configuration file - default: supsj.ini");
		System.out.println(" log_file :     log file - default: supsj.log\n");
	}

	/**
	 	Efetua a captura de parâmetros de início de programa.<br><br>
		[-v|-vx] [arquivo_ini] [arquivo_log]<br><br>
		-v  --> verbose<br>
		-vx --> verbose e interface gráfica<br>
	*/

	public static void main(String args[]) {
		// -1 means use the default file name.
		int ini = 0, log = 0;
		guiOpt = false;
		verboseOpt = false;
		
		try
		{
			switch (args.length)
			{
				// With no arguments the GUI opens, without verbose output.
				case 0:
					ini = -1;
					log = -1;
					guiOpt = true;
					break;

				case 1:
					// An empty argument makes charAt(0) throw. The outer catch prints it as an
					// error.
					if (args[0].charAt(0) == '-')
					{
						if (args[0].equals("-v"))
							verboseOpt = true;
						else
							if (args[0].equals("-vx"))
							{
								guiOpt = true;
								verboseOpt = true;
							}
							else
							{
								printUsage();
								System.exit(1);
							}
						ini = -1;
						log = -1;
					}
					else
					{
						ini = 0;
						log = -1;
					}
					break;

				case 2:
					// A second argument starting with '-' is rejected. Otherwise the arguments are
					// either flag and ini, or ini and log.
					if (args[1].charAt(0) == '-')
					{
						printUsage();
						System.exit(1);
					}
					else
						if (args[0].charAt(0) == '-')
						{
							if (args[0].equals("-v"))
								verboseOpt = true;
							else
								if (args[0].equals("-vx"))
								{
									guiOpt = true;
									verboseOpt = true;
								}
								else
								{
									printUsage();
									System.exit(1);
								}
							ini = 1;
							log = -1;
						}
						else
						{
							ini = 0;
							log = 1;
						}
					break;

				case 3:
					// With three arguments the flag must come first.
					if (args[0].charAt(0) != '-')
					{
						printUsage();
						System.exit(1);
					}
					ini = 1;
					log = 2;
					if (args[0].equals("-v"))
						verboseOpt = true;
					else
						if (args[0].equals("-vx"))
						{
							guiOpt = true;
							verboseOpt = true;
						}
						else
						{
							printUsage();
							System.exit(1);
						}
					break;

				default:
					printUsage();
					System.exit(1);
					break;
			}
			
			// The window is created before loadAtrs(), which calls listAtrs and
			// setLocaleProperties on it when guiOpt is set.
			if(guiOpt) mainWindow = new JPrincipal();
			if (log == -1)
				logF = new Log("supsj.log");
			else
				logF = new Log(args[log]);

			if (ini == -1)
				// Se não fornecido o caminho do arquivo ini ele procurará o arquivo
				// no diretório corrente
				iniFileName = "supsj.ini";
			else
				iniFileName = args[ini];

			// The settings must be loaded first, because initAgente() hands atrs to the new
			// monitor.
			loadAtrs();
			logF.writeHeader();
			initAgente();
			if(guiOpt)
			{
				mainWindow.setSize(630, 370);
				mainWindow.setVisible(true);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
		Inicializa o agente de controle de sinalização<br><br>
		Caso o agente já exista, ele manda encerrar a thread do agente.<br>
		Instancia a classe <b>MonitorDeSinalizacao</b> e informa quais atributos utilizar.<br>
		Após isso inicia-se o agente.
	*/

	public static void initAgente () {
		try { 
			if(Agente != null) { 
				// The old monitor is asked to stop and interrupted but not joined, so both may run
				// for a while.
				Agente.setFimMonitor(); 
				Agente.interrupt();
			}
			Agente = new MonitorDeSinalizacao(atrs);
			Agente.start();
			logF.writeln("\r\n" + messages.getString("agente.monitora1") + "\r\n" ); 
		} catch (NullPointerException ne) { 
			logF.writeln(messages.getString("error.error"), true);
			logF.writeln(messages.getString("error.status") + "NullPointerException : initAgente", true);
		}
	}
}
