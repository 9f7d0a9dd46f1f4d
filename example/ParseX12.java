import cs.b2b.beluga.common.fileparser.UIFFileParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Turns an X12 file into XML by a definition XML and prints the XML.
 * Usage: ParseX12 <definition.xml> <edi file>
 */
public class ParseX12 {
	public static void main(String[] args) throws Exception {
		// Both files are read as UTF-8 whatever the platform default charset, so non-ASCII data is
		// read the same in any locale.
		String definition = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		String edi = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		System.out.println(new UIFFileParser().parseEDI2XML(edi, definition));
	}
}
