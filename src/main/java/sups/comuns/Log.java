package sups.comuns;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
	Classe da informações de log
*/

public class Log {
	private FileOutputStream F;
	private DataOutputStream out;
	
	/**
		Cria ou abre, em modo de acréscimo, o arquivo de nome logName para gravar os dados de log<br>
		Cria o objeto que manipulará a gravação de dados no arquivo
	*/
	
	public Log(String logName) throws IOException { 
		// true opens the file in append mode, so earlier runs are kept.
		F = new FileOutputStream(logName, true);
		out = new DataOutputStream(F);
	}
	
	/**
		Escreve o cabeçalho no arquivo<br>
		Cabeçalho possui um divisor e a identificação da data de entrada.
	*/

	public void writeHeader() {
		// Each line is locked separately, so writes from other threads can land between the header
		// lines.
		this.writeln("", false);
		this.writeln("-----------------------------------------------------------------", false);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		Date agora = new Date();
		this.writeln(SupsJ.messages.getString("log.header1") + df.format(agora), false);
		this.writeln("", false);
	}
	
	/**
		Escreve uma mensagem no arquivo.<br><br>
		A mensagem também é enviada à janela principal, se a interface gráfica estiver ativa.
		@param verbose  Caso verdadeiro manda a informação para a saida padrão.
	*/

	public synchronized void write(String msg, boolean verbose) {
		try { 
			// writeBytes keeps only the low byte of each char. Characters above 0xFF are stored
			// mangled.
			out.writeBytes(msg); 
			// The window is updated only when the GUI option is on and the window exists.
			if(SupsJ.guiOpt && SupsJ.mainWindow != null) SupsJ.mainWindow.appendLog(msg);
			if(verbose) System.out.print(msg);
		} catch (IOException e) { 
			// On failure the message is lost and only a notice goes to stdout. This needs
			// SupsJ.messages to be loaded.
			System.out.println(SupsJ.messages.getString("error.log.write")); 
		}
	}

	/**
		Escreve uma mensagem no arquivo<br><br>
		A mensagem vai para a saida padrão se a opção -v estiver selecionada.
	*/
	
	public synchronized void write(String msg) {
		write(msg, SupsJ.verboseOpt);
	}

	/**
		Escreve uma mensagem no arquivo e salva uma quebra de linha.
		@param verbose  Caso verdadeiro manda a informação para a saida padrão.
	*/
	
	public synchronized void writeln(String msg, boolean verbose) {
		// Always CRLF, whatever the platform.
		write(msg+"\r\n",verbose);
	}

	/**
		Escreve uma mensagem no arquivo e salva uma quebra de linha.<br>
		A mensagem vai para a saida padrão se a opção -v estiver ativada.
		@see SupsJ
	*/
	
	public synchronized void writeln(String msg) {
		writeln(msg, SupsJ.verboseOpt);
	}
	
	/**
		Fecha o arquivo.
	*/
	
	public void close() {
		try
		{
			// Closes the underlying file. Later writes through out fail and go to the catch in
			// write.
			F.close();
		}
		catch (IOException ex)
		{
		}
	}
	
	/**
		@return O arquivo agregado ao objeto
	*/
	
	public DataOutputStream getFile ()
	{
		// Writes through this stream bypass the synchronized write methods.
		return out;
	}
}
