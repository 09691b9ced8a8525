/*
 * Runs Paths in a new JVM, with only its class folder on the classpath, twice: from the build's
 * class folder and from a copy under a folder named "jarra-exemplo". Each run must exit with 0 and
 * write the four service scripts into the parent of the class folder, with SUPSJAVA_HOME set to
 * that parent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Paths grava os quatro scripts do servico na pasta acima da que tem Paths.class. */
public class PathsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gravaOsQuatroScriptsDoServico() throws Exception {
		File classes = new File(Paths.class.getResource("Paths.class").toURI()).getParentFile();
		// Uma pasta cujo nome contem "jar" e "exe" continua sendo uma pasta de classes.
		File copia = new File(tmp.newFolder("jarra-exemplo"), "classes");
		copia.mkdir();
		Files.copy(new File(classes, "Paths.class").toPath(), new File(copia, "Paths.class").toPath());
		for (File c : new File[] { classes, copia }) {
			File pasta = c.getParentFile();
			String[] nomes = { "installService.bat", "uninstallService.bat", "startService.bat", "stopService.bat" };
			// Deleting the scripts first makes the existence checks prove that this run wrote
			// them.
			for (String n : nomes)
				new File(pasta, n).delete();
			// The working directory is "/", so the scripts' folder cannot come from the current
			// directory.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", c.getPath(), "Paths")
					.directory(new File("/")).inheritIO().start();
			assertEquals(0, p.waitFor());
			for (String n : nomes)
				assertTrue(n, new File(pasta, n).exists());
			String install = Files.readString(new File(pasta, "installService.bat").toPath());
			assertTrue(install.contains("SET SUPSJAVA_HOME=\"" + pasta.getPath().substring(1) + "\""));
			assertTrue(Files.readString(new File(pasta, "startService.bat").toPath()).contains("net start \"Fornecedor SupsJava\""));
		}
	}
}
