/*
 * Builds a jar from the compiled main classes and base64-encodes it. It then checks that the three
 * transforms of BelugaSericeClassLoader, run from that jar, give the same text as UIFFileParser
 * called directly. On the jar path an error comes back as returned text instead of a thrown
 * exception.
 */
package cs.b2b.beluga.common.classloader;

import static cs.b2b.beluga.TestFiles.read;
import static org.junit.jupiter.api.Assertions.*;

import cs.b2b.beluga.common.fileparser.UIFFileParser;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Job L8: the parser run from its jar held as a base64 string. */
class BelugaSericeClassLoaderTest {

	/** A jar of the compiled main classes, base64 encoded as a host stores it. */
	static String jarBase64() throws Exception {
		// The main classes must already be compiled into target/classes when this test runs.
		Path classes = Paths.get("target/classes");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes); Stream<Path> files = Files.walk(classes)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to the classes folder and use forward slashes, as jar
				// entries need, so the jar is built the same way on Windows.
				jar.putNextEntry(new JarEntry(classes.relativize(p).toString().replace('\\', '/')));
				jar.write(Files.readAllBytes(p));
				jar.closeEntry();
			}
		}
		// The MIME encoder breaks the text into lines, so the loader also receives line breaks
		// inside the string.
		return Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
	}

	@Test
	void runsTheParserFromTheJar() throws Exception {
		String jar = jarBase64();
		UIFFileParser direct = new UIFFileParser();

		String edi = read("edi2xml/x12_850_2txn.edi"), def = read("edi2xml/x12_850.def.xml");
		assertEquals(direct.parseEDI2XML(edi, def), BelugaSericeClassLoader.transformUIF2XML(edi, def, "1", jar));

		String xml = read("xml2edi/plain_business.xml"), plainDef = read("xml2edi/plain_definition.xml");
		assertEquals(direct.parseXML2EDI(xml, plainDef), BelugaSericeClassLoader.transformXML2UIF(xml, plainDef, "1", jar));

		String x12 = read("xml2edi/x12_business.xml"), x12Def = read("xml2edi/x12_definition.xml"), settings = read("xml2edi/x12_settings.json");
		String viaJar = BelugaSericeClassLoader.transformXML2UIFWithJsonConfig(x12, x12Def, "1", jar, settings);
		// The envelope carries date and time, which can differ between the two runs. Both sides
		// drop each run of four to eight digits before a star so those fields do not break the
		// comparison.
		assertEquals(direct.parseXML2EDIWithConfig(x12, x12Def, settings).replaceAll("\\d{4,8}\\*", ""), viaJar.replaceAll("\\d{4,8}\\*", ""));

		String err = BelugaSericeClassLoader.transformXML2UIFWithJsonConfig(read("xml2edi/edifact_business_wrongroot.xml"),
				read("xml2edi/edifact_definition.xml"), "1", jar, read("xml2edi/edifact_settings.json"));
		// Where the direct call throws ValidationException for empty output, the jar call returns
		// the message after a fixed header with CRLF breaks.
		assertTrue(err.startsWith("*** EDIParser Exception *** \r\nEmpty XML2EDI output string. \r\n"), err);
	}
}
