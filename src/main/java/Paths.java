/*
 * Works out the folder the program runs from by reading the location of its own class file, then
 * writes four Windows batch scripts there that install, uninstall, start and stop a Windows
 * service through javaservice and net commands. getTypeOfMain classifies the launch as a loose
 * class (-1), an archive (2) or a failed lookup (3). getPathGeral uses that result to cut the
 * resource path down to a folder and turn each "%20" into a space. getJREPath and the install
 * script build on that folder, and each create method computes the folder again before writing its
 * file.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class Paths {
	
	/**
	 * The script aborts with a message unless JAVA_HOME and SUPSJAVA_HOME both exist, and it sets
	 * neither itself, so it relies on the SET lines that getInstall_service_bat puts in front of
	 * it.
	 */
	private static String service_install = 
		  "@echo off\r\n"
		+ "cls\r\n"
		+ "\r\n"
		+ "REM verifica existencia dos diretorios\r\n"
		+ "if not exist %JAVA_HOME% goto java_home_erro\r\n"
		+ "\r\n"
		+ "if not exist %SUPSJAVA_HOME% goto supsjava_home_erro\r\n"
		+ "\r\n"
		+ "REM instala servi\u00e7o\r\n"
		+ "javaservice -install \"Fornecedor SupsJava\" %JAVA_HOME%/bin/client/jvm.dll -Djava.class.path=%SUPSJAVA_HOME%/supsjava.jar -start sups.comuns.SupsJ -params -vx %SUPSJAVA_HOME%/supsj.ini %SUPSJAVA_HOME%/supsj.log -err %SUPSJAVA_HOME%/erro.txt"
		+ "\r\n"
		+ "\r\n"
		+ "goto fim\r\n"
		+ "\r\n"
		+ ":java_home_erro\r\n"
		+ "echo ERRO - DIRETORIO DO JAVA NAO ENCONTRADO OU NAO INFORMADO\r\n"
		+ "goto fim\r\n"
		+ "\r\n"
		+ ":supsjava_home_erro\r\n"
		+ "echo ERRO - DIRETORIO DO SUPSJAVA NAO ENCONTRADO OU NAO INFORMADO\r\n"
		+ "\r\n"
		+ ":fim";		

	private static String service_uninstall = 
		  "REM Remove o servi\u00e7o\r\n"
		+ "javaservice -uninstall \"Fornecedor SupsJava\"";

	private static String service_start = 
		  "REM Inicia o servi\u00e7o previamente instalado\r\n"
		+ "net start \"Fornecedor SupsJava\"";

	private static String service_stop = 
		  "REM Interrompe o servi\u00e7o previamente instalado\r\n"
		+ "net stop \"Fornecedor SupsJava\"";
	
	/**
     * Metodo que identifica se o programa esta sendo executado por .class, jar ou exe
     * Retorna -1 para class
     *         2   para jar ou exe
     *         3   outro erro que nao se teve sucesso em descobrir como esta executando
     */		
	public static int getTypeOfMain(){
		// The -1 default survives when the class is found loose on disk, since neither archive
		// marker then appears in the path.
		int retorno = -1;
		String path = "C:/sempath";
		try{
		  // If the lookup throws, path keeps "C:/sempath", which contains neither ".exe!" nor ".jar!",
		  // so the result stays 3.
		  path = Paths.class.getResource("Paths.class").getFile();	
		}catch(Throwable t){
			t.printStackTrace();
			retorno = 3;
		}
		// exe: a class inside an archive is found after "!", so a folder name holding the letters
		// does not count
		if(path.indexOf(".exe!")!=-1){
			retorno = 2;
		} 
		// jar
		if(path.indexOf(".jar!")!=-1){
			retorno = 2;
		}
		
		return retorno;
	} 
	
	public static String getPathGeral(){
		String path = "-1";
		String tempFinal = "-1";
		int type1 = getTypeOfMain();
		
		// Caso por CLASS
		if (type1==-1){
			// A file URL path starts with "/" before the drive letter, which substring(1) removes;
			// the two cuts then drop the class file name and the folder holding it, e.g.
			// "/C:/app/bin/Paths.class" becomes "C:/app/bin/Paths.class", then "C:/app/bin", then
			// "C:/app".
			path = Paths.class.getResource("Paths.class").getFile().substring(1);
			path = path.substring(0,path.lastIndexOf("/"));
			path = path.substring(0,path.lastIndexOf("/"));
			tempFinal = path;
		}else{
			// Caso por JAR
			if(type1==2){
				// Inside an archive the path looks like "file:/C:/app/supsjava.jar!/Paths.class":
				// skipping six characters past "file" gives "C:/app/supsjava.jar!/Paths.class",
				// and starting one before the first ":" keeps the drive letter.
				String tempFull = Paths.class.getResource("Paths.class").getFile();
				
				if(tempFull.indexOf("file")!=-1)
				  tempFull = tempFull.substring(tempFull.indexOf("file")+6, tempFull.length());
				tempFull = tempFull.substring(tempFull.indexOf(":")-1, tempFull.length());
				// Cutting at "!" leaves the archive file, and the last "/" cut leaves its folder,
				// so the example gives "C:/app".
				int posicaoExclamacao = tempFull.indexOf("!");
				String tempIni = tempFull.substring(0, posicaoExclamacao);
				tempIni = tempIni.substring(0,tempIni.lastIndexOf("/"));
				tempFinal = tempIni;
				
			}else{
				// In this case tempFinal stays "-1" and is returned as is, so callers build paths
				// such as "-1/jre".
				if(type1==3){
					System.out.println("ERRO NO CAMINHO");
				}
			}
		}			
		
		// troca "%20" por espaco
		String tempBegin;
		String tempEnd;
		// Each pass replaces only the first "%20", and the loop ends when none are left, e.g.
		// "C:/My%20App" becomes "C:/My App".
		while (tempFinal.indexOf("%20")!=-1){
			
			int indice = tempFinal.indexOf("%20");
			System.out.println("indice:"+indice);	
			
			tempBegin = tempFinal.substring(0,indice);
			System.out.println("tempBegin:"+tempBegin);
			// tempBegin.length() equals indice, so adding 3 skips exactly the three characters of
			// "%20".
			tempEnd = tempFinal.substring(tempBegin.length()+3);
			System.out.println("tempEnd:"+tempEnd);
			tempFinal = tempBegin + " " + tempEnd;
		}
		
		return tempFinal;
	}
	
    /**
     * Retorna o path onde esta o JRE do software
     */
	public static String getJREPath(){
		return getPathGeral()+"/"+"jre";
	}
	
	// bat para instalar SERVICO NO WINDOWS       	
		public static String getInstall_service_bat(){			
			// The quotes become part of each variable's value, so a folder containing spaces still
			// expands to one argument in the script's "if not exist" checks.
			String pathG = "SET SUPSJAVA_HOME=\""+getPathGeral()+"\"";
			String jrePath = "SET JAVA_HOME=\""+getJREPath()+"\"";
			String retorno = jrePath+"\r\n"+pathG+"\r\n"+"\r\n"+service_install;			
			return retorno;
		}
		
		public static String getUninstall_service_bat(){
			return service_uninstall;
		}
			
		public static String getStart_service_bat(){
			return service_start;
		}
			
		public static String getStop_service_bat(){
			return service_stop;
		}
		
		public static void createInstall_service_bat(){
			try {
				// false makes the stream overwrite any earlier script; a missing folder only
				// prints the exception, and no file is written.
				PrintWriter output = new PrintWriter(new FileOutputStream( getPathGeral()+"/"+"installService.bat", false));
				output.println(getInstall_service_bat());
				output.flush();
			    output.close();
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}
			
		public static void createUninstall_service_bat(){
			try {
				PrintWriter output = new PrintWriter(new FileOutputStream( getPathGeral()+"/"+"uninstallService.bat", false));
				output.println(getUninstall_service_bat());
				output.flush();
			    output.close();
			} catch (FileNotFoundException e) {e.printStackTrace();}

		}
			
		public static void createStart_service_bat(){
			try {
				PrintWriter output = new PrintWriter(new FileOutputStream( getPathGeral()+"/"+"startService.bat", false));
				output.println(getStart_service_bat());
				output.flush();
			    output.close();
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}
			
		public static void createStop_service_bat(){
			try {
				PrintWriter output = new PrintWriter(new FileOutputStream( getPathGeral()+"/"+"stopService.bat", false));
				output.println(getStop_service_bat());
				output.flush();
			    output.close();
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}
		
		/**
		 * Each script is written with its own try block, so a failure on one does not stop the
		 * others.
		 */
		public static void createAllServiceFiles(){			
			createInstall_service_bat();			
			createUninstall_service_bat();
			createStart_service_bat();
			createStop_service_bat();
		}
		
		
		public static void main(String[] args) {
			
			new Paths();
			
			createAllServiceFiles();
		}

}
