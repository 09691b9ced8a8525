import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 11: Paths grava os quatro scripts do servico na pasta acima da que tem Paths.class. */
public class PathsTest {

	@Test
	public void gravaOsQuatroScriptsDoServico() throws Exception {
		File classes = new File(Paths.class.getResource("Paths.class").toURI()).getParentFile();
		File pasta = classes.getParentFile();
		String[] nomes = { "installService.bat", "uninstallService.bat", "startService.bat", "stopService.bat" };
		for (String n : nomes)
			new File(pasta, n).delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes.getPath(), "Paths")
				.directory(new File("/")).inheritIO().start();
		assertEquals(0, p.waitFor());
		for (String n : nomes)
			assertTrue(n, new File(pasta, n).exists());
		String install = Files.readString(new File(pasta, "installService.bat").toPath());
		assertTrue(install.contains("SET SUPSJAVA_HOME=\"" + pasta.getPath().substring(1) + "\""));
		assertTrue(Files.readString(new File(pasta, "startService.bat").toPath()).contains("net start \"Fornecedor SupsJava\""));
	}
}
