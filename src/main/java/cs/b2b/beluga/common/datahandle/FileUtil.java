package cs.b2b.beluga.common.datahandle;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes whole text files. Line ends are kept as they are in the file.
 */
public class FileUtil {

	/**
	 * A null encoding reads with the platform default charset.
	 */
	public static String readFileToString(String fileFullName, String encoding) throws IOException {
		return new String(Files.readAllBytes(Paths.get(fileFullName)), charset(encoding));
	}

	/**
	 * Reads with the platform default charset, as readBigFileContentDirectly does.
	 */
	public static String readBigFileContent(String fileFullName) throws IOException {
		return readFileToString(fileFullName, null);
	}

	public static String readBigFileContentDirectly(String fileFullName) throws IOException {
		return readFileToString(fileFullName, null);
	}

	/**
	 * A null encoding falls back to the platform default charset.
	 */
	public static String readBigFileContentDirectlyWithEncoding(String fileFullName, String encoding) throws IOException {
		return readFileToString(fileFullName, encoding);
	}

	public static void writeToFile(String fileFullName, String text) throws IOException {
		writeToFileWithEncoding(fileFullName, text, null);
	}

	/**
	 * Writes the file anew; a null encoding writes with the platform default charset.
	 */
	public static void writeToFileWithEncoding(String fileFullName, String text, String encoding) throws IOException {
		// Files.write truncates an existing file, so nothing of an earlier, longer text remains.
		Files.write(Paths.get(fileFullName), text.getBytes(charset(encoding)));
	}

	private static Charset charset(String encoding) {
		// An unknown encoding name makes Charset.forName throw; it does not fall back to the
		// default.
		return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
	}
}
