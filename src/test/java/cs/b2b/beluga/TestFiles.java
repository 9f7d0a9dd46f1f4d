package cs.b2b.beluga;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the test data from the class path, and runs a tool's main in a working directory of its own.
 */
public class TestFiles {

	public static String read(String resource) throws IOException {
		// The leading slash makes the name absolute on the class path, not relative to this
		// package. A missing resource gives a null stream and a NullPointerException.
		try (InputStream in = TestFiles.class.getResourceAsStream("/" + resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs mainClass in workDir, as a user runs the tool, and returns what it printed. */
	public static String runMain(Class<?> mainClass, File workDir) throws Exception {
		workDir.mkdirs();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass.getName())
				.directory(workDir).redirectErrorStream(true).start();
		// All output is read before waitFor; waiting first could block once the child fills the
		// pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}
}
