/*
 * Runs each command-line tool, either through its main in a fresh working directory with inputs
 * laid out at the relative paths the tool reads, or through its public method. A definition
 * produced by a tool is fed to UIFFileParser through parse, so a test passes only if that
 * definition really reads the sample file. Each test gets its own folder under target/tools-test,
 * emptied first, so runs do not see each other's files.
 */
package cs.b2b.beluga.common.tools;

import static cs.b2b.beluga.TestFiles.read;
import static cs.b2b.beluga.TestFiles.runMain;
import static org.junit.jupiter.api.Assertions.*;

import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.fileparser.UIFFileParser;
import cs.b2b.beluga.common.filereader.StructureFlatFile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import org.junit.jupiter.api.Test;

/** Jobs T1 to T11: the command-line tools, each through its main or its public method. */
class ToolsTest {

	/**
	 * Inputs are read from the source tree, so the tests must run with the project root as the
	 * working directory.
	 */
	static final Path RES = Paths.get("src/test/resources/tools");

	/** A fresh working directory under target/. */
	static File workDir(String name) throws Exception {
		Path dir = Paths.get("target/tools-test", name).toAbsolutePath();
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Paths are deleted in reverse order so files go before the folders that hold
				// them, since File.delete does not remove a non-empty folder.
				s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(dir);
		return dir.toFile();
	}

	static void copy(String resource, File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(RES.resolve(resource), to.toPath());
	}

	/**
	 * The EDI comes from the class path's tools folder, while the definition is passed as text,
	 * often one a tool has just written.
	 */
	static String parse(String ediResource, String definition) throws Exception {
		return new UIFFileParser().parseEDI2XML(read("tools/" + ediResource), definition);
	}

	@Test
	void sqlScriptHoldsTheJar() throws Exception {
		File work = workDir("sql");
		// The folder is laid out under work, where the tool, run from work, looks for the jar.
		File folder = new File(work, "C:/1_GIT/beluga/ProjectResource/ProductionRelease");
		folder.mkdirs();
		byte[] jar = new byte[5000];
		// A fixed seed gives the same bytes on every run, so a failure repeats.
		new Random(1).nextBytes(jar);
		Files.write(new File(folder, "b2b-beluga-ediparser-1.8.9.jar").toPath(), jar);

		runMain(GenerateRISQL4LightBCJarLibrary.class, work);
		// Exactly one SQL script is expected beside the jar.
		File[] sql = folder.listFiles((d, n) -> n.endsWith(".sql"));
		assertEquals(1, sql.length);
		String script = FileUtil.readFileToString(sql[0].getPath(), "UTF-8");
		StringBuilder base64 = new StringBuilder();
		// The script holds the base64 in chunks, the first in the insert's values and the rest in
		// concat calls; joining all captured chunks in order must give back the jar bytes.
		Matcher m = Pattern.compile("(?:sysdate, 'jdoe', '|concat\\(CLASS_FILE_BASE64,')([A-Za-z0-9+/=]+)'").matcher(script);
		while (m.find()) {
			base64.append(m.group(1));
		}
		assertArrayEquals(jar, Base64.getDecoder().decode(base64.toString()));
		// The script also states the total base64 length in a case clause.
		assertTrue(script.contains("when (" + base64.length() + ") then 10010101"), script);
	}

	@Test
	void definitionFromForesightSchema() throws Exception {
		DefinitionGeneratorFromForesight gen = new DefinitionGeneratorFromForesight();
		// the loop's element holds an annotation beside its complexType
		File xsd = new File(workDir("foresight"), "x12_310.xsd");
		Files.writeString(xsd.toPath(), read("tools/foresight/x12_310.xsd").replace("<xs:element name=\"L-N1_PartyLoop\">", ANNOTATED_LOOP));
		// The delimiters are passed in the order record, element, sub-element, escape, as the
		// values show, and X12 gets an empty escape.
		String x12 = gen.generateDefinition(xsd.getPath(), "~", "*", ":", "", "dev");
		// Parsing the sample with the new definition is the real check: the loop must come out
		// right even though its element starts with an annotation.
		String xml = parse("x12_310.edi", x12);
		assertTrue(xml.contains("<S-B3><E-145_BillNo>BILL1</E-145_BillNo><E-380_Quantity>5</E-380_Quantity>"
				+ "<C-C040_Reference><E-128_RefQual>BM</E-128_RefQual><E-127_RefId>REF1</E-127_RefId></C-C040_Reference></S-B3>"
				+ "<Loop_L-N1_PartyLoop><S-N1><E-98_EntityId>SH</E-98_EntityId>"), xml);

		// The EDIFACT record delimiter is given as a space-separated list of hex codes instead of
		// literal characters.
		String edifact = gen.generateDefinition(RES.resolve("foresight/edifact_iftmbf.xsd").toString(), "0x27 0x0d 0x0a", "+", ":", "?", "dev");
		xml = parse("sample_iftmbf.edi", edifact);
		assertTrue(xml.contains("<S-NAD><E-3035_PartyQual>CZ</E-3035_PartyQual><E-3039_PartyId>ACME</E-3039_PartyId></S-NAD>"), xml);
	}

	static final String ANNOTATED_LOOP = "<xs:element name=\"L-N1_PartyLoop\"><xs:annotation><xs:documentation>parties</xs:documentation></xs:annotation>";

	/** Lays the Smart tool's config, schema and template where its main reads them. */
	static String smartWork(String name, String config) throws Exception {
		// The folder name also names the output: the definition is written as CUS_D99B_IFTMBF.xml
		// in the same folder.
		File work = workDir(name);
		File folder = new File(work, "C:/1_GIT/beluga/ProjectResource/IG/br/CUS_D99B_IFTMBF");
		// The tool reads its config under this fixed name, whichever config the test passes.
		copy("foresight/" + config, new File(folder, "genfile.json_incoming_edifact.txt"));
		// the loop's element holds an annotation beside its complexType; CTA ends with an inline element
		// holding only a line break
		Files.writeString(new File(folder, "edifact_iftmbf.xsd").toPath(), read("tools/foresight/edifact_iftmbf.xsd")
				.replace("<xs:element name=\"L-SG1_Parties\">", ANNOTATED_LOOP.replace("L-N1_PartyLoop", "L-SG1_Parties"))
				.replace("<xs:element ref=\"E-3139_ContactFn\"/>", "<xs:element ref=\"E-3139_ContactFn\"/><xs:element name=\"E-9999_Extra\" minOccurs=\"0\">\n</xs:element>"));
		copy("foresight/edifact_iftmbf.sef", new File(folder, "edifact_iftmbf.sef"));
		// The template path is relative to the project root, so it is copied into work at the same
		// relative path for the tool to find.
		String template = "src/main/java/cs/b2b/beluga/common/tools/GroovyMappingStructureTemplate.txt";
		new File(work, template).getParentFile().mkdirs();
		Files.copy(Paths.get(template), new File(work, template).toPath());
		// Returns what main printed, because a failure shows up there as a printed exception and
		// is not thrown to the test.
		return runMain(DefinitionGeneratorFromForesightSchemaSmart.class, work);
	}

	@Test
	void smartDefinitionWithAndWithoutSef() throws Exception {
		smartWork("smart", "genfile.json_incoming_edifact.txt");
		// The same folder that smartWork made, seen from the test's own working directory.
		File folder = new File("target/tools-test/smart/C:/1_GIT/beluga/ProjectResource/IG/br/CUS_D99B_IFTMBF");
		String def = FileUtil.readFileToString(new File(folder, "CUS_D99B_IFTMBF.xml").getPath(), "UTF-8");
		// E-0074 and E-0036 are numeric elements reached by ref, without length facets: the SEF file gives the lengths
		assertTrue(def.contains("<Field Name=\"E0074_01\" DataType=\"Numeric\" MinLength=\"1\" MaxLength=\"10\"/>"), def);
		assertTrue(def.contains("<Field Name=\"E0036_01\" DataType=\"Numeric\" MinLength=\"1\" MaxLength=\"6\"/>"), def);
		// The loop gets the group's ObjID and its occurrence limits.
		assertTrue(def.contains("<Component Name=\"SG1_SG1\" ObjID=\"SG1\" minOccurs=\"0\" maxOccurs=\"9\">"), def);
		assertTrue(def.contains("<Field Name=\"E9999_02\" minOccurs=\"0\"/>"), def);
		String xml = parse("sample_iftmbf.edi", def);
		assertTrue(xml.contains("<UNT><E0074_01>5</E0074_01><E0062_02>M1</E0062_02></UNT>"), xml);
		String groovy = FileUtil.readFileToString(new File(folder, "IFTMBF_Mapping.groovy").getPath(), "UTF-8");
		// The mapping script's root takes the message type of the definition.
		assertTrue(groovy.contains("\toutXml.'IFTMBF' {"), groovy);
		assertTrue(new File(folder, "IFTMBF_JavaBeans.groovy").exists());

		// with no SEF file named, none is read, and a numeric element without lengths is reported
		String printed = smartWork("smart-nosef", "genfile.json_incoming_edifact.nosef.txt");
		assertTrue(printed.contains("java.lang.Exception: Cannot find out min/max setting for Integer field: E0074_01"), printed);
	}

	@Test
	void definitionKeepingForesightNames() throws Exception {
		DefinitionGenByForesightSchemaKeepForesithOutput gen = new DefinitionGenByForesightSchemaKeepForesithOutput();
		// The SEF text is handed over as a field instead of a file; the generator keeps the
		// schema's own names, such as E-0074_SegCount.
		gen.sefBody = read("tools/foresight/edifact_iftmbf.sef");
		String def = gen.generateDefinition(gen, RES.resolve("foresight/edifact_iftmbf_txnonly.xsd").toString(), "0x27 0x0d 0x0a", "+", ":", "?", "dev");
		assertTrue(def.contains("<Field Name=\"E-0074_SegCount\" MinLength=\"1\" MaxLength=\"10\" >"), def);
		String xml = parse("sample_iftmbf_txnonly.edi", def);
		assertTrue(xml.contains("<S-UNT><E-0074_SegCount>5</E-0074_SegCount><E-0062_MsgRef>M1</E-0062_MsgRef></S-UNT>"), xml);
	}

	@Test
	void definitionFromBiztalkSchema() throws Exception {
		String def = new DefinitionGeneratorFromBiztalkSchema().schemaDefinition(RES.resolve("biztalk/CARRIER_315_crlf_spelled.xsd").toString(), false);
		assertTrue(def.contains("Codepage=\"65001\" EscapeChar=\"\\\" >"), def);
		assertTrue(def.contains("<Component Name=\"CARRIER_315\" ><Component Name=\"Header\" TagIdentifier=\"HDR\" >"), def);
		// The sample is parsed with the generated text directly, so the header attributes must be
		// ones the parser accepts.
		String xml = parse("biztalk/sample_315.txt", def);
		assertTrue(xml.contains("<Party><Code>CZ</Code><Name>ACME</Name></Party></Header><Detail><ContainerNo>ABCU1234567</ContainerNo>"), xml);
	}

	@Test
	void xsdValidatesTheParsedXml() throws Exception {
		File work = workDir("xsd");
		// Where backslash is not a path separator this is one file name inside work; the tool
		// writes its schema at the same name plus _xsd.xsd.
		String name = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\ack\\x12\\CUS_4010_997_CS.xml";
		copy("x12_310_definition.xml", new File(work, name));
		runMain(XSDGeneratorFromDefinitionXML.class, work);
		String xml = parse("x12_310.edi", read("tools/x12_310_definition.xml"));
		// validate throws on the first mismatch, which fails the test, so no assertion is needed.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(work, name + "_xsd.xsd"))
				.newValidator().validate(new StreamSource(new StringReader(xml)));
	}

	@Test
	void groovyStructureAndBeans() throws Exception {
		String out = workDir("groovy").getPath();
		String def = RES.resolve("x12_310_definition.xml").toString();
		// Returns the path of the written script, which is then read back.
		String file = new GroovyMappingStructureGeneratorFromDefinitionXML().generateGroovyMappingStructure(def, out);
		String groovy = FileUtil.readFileToString(file, "UTF-8");
		// Tabs indent each level, lines end with CRLF, and each field starts as an empty string.
		assertTrue(groovy.contains("\tdef outXml = new MarkupBuilder(writer)\r\n\r\n\toutXml.'T310' {\r\n\t\t'ISA' {\r\n\t\t\t'I01_01' ''\r\n"), groovy);
		assertTrue(groovy.contains("\t\t\t\t'C040_03' {\r\n\t\t\t\t\t'E128_01' ''\r\n"), groovy);
		// The template's placeholder must be fully replaced.
		assertFalse(groovy.contains("<<mapping-script-body>>"));

		// The package gets the definition's root name appended, and the class name carries the
		// second argument in upper case.
		file = new GroovyMappingJavaBeansGeneratorFromDefinitionXML().generateJavaBeansForMappingSrouce("cs.b2b.beans", "abc", def, out);
		String beans = FileUtil.readFileToString(file, "UTF-8");
		assertTrue(beans.startsWith("package cs.b2b.beans.T310\r\n\r\npublic class EDI_ABC_T310 {"), beans);
		assertTrue(beans.contains("MultiElementList = [\"Loop_ST\""), beans);

		// an empty file reads as empty text
		File empty = new File(out, "empty.txt");
		empty.createNewFile();
		// assertTimeoutPreemptively runs the read in another thread and aborts it after five
		// seconds, so a read that hangs fails the test instead of stalling the build.
		assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> new GroovyMappingJavaBeansGeneratorFromDefinitionXML().readBigFileContentDirectly(empty.getPath())));
		assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> GroovyMappingStructureGeneratorFromDefinitionXML.readBigFileContentDirectly(empty.getPath())));
	}

	/**
	 * Runs a regression runner over a TestCases tree beside its working directory, with a plain
	 * file beside the type folders and a case that has no expected file.
	 */
	static String autoTest(Class<?> runner, String type) throws Exception {
		// Case files are copied under root, keeping their paths relative to the tools folder,
		// while the runner works in root/work.
		File root = workDir("autotest-" + type);
		Path from = RES.resolve("TestCases/" + type);
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				copy(RES.relativize(p).toString(), new File(root, RES.relativize(p).toString()));
			}
		}
		Files.writeString(root.toPath().resolve("TestCases/" + type + "/notes.txt"), "notes");
		// case3 has an input but no expected file, which the runner reports as a failure.
		Path noExpected = root.toPath().resolve("TestCases/" + type + "/CUS_IFTMBF/case3/in_3.txt");
		Files.createDirectories(noExpected.getParent());
		Files.writeString(noExpected, "in");
		return runMain(runner, new File(root, "work"));
	}

	@Test
	void regressionRunners() throws Exception {
		// case1 matches its expected file; case2's expected file was changed
		String in = autoTest(AutoTestIncomingMsg.class, "EDI_To_XML");
		assertTrue(in.contains("case case1 - ok."), in);
		// The runner names the first differing line and shows both versions of it.
		assertTrue(in.contains("case case2 - <<failure>>, Line 27 is not same: <E3039_02>ACMX</E3039_02> ==> <E3039_02>ACME</E3039_02>"), in);
		assertTrue(in.contains("case case3 - <<failure>>, [Error] In or Expected file can't found."), in);
		// The summary reports one in total and none passed although case1 printed ok, so it does
		// not count single cases.
		assertTrue(in.contains("Summary, total: 1, passed: 0"), in);
		String out = autoTest(AutoTestOutgoingMsg.class, "XML_To_EDI");
		assertTrue(out.contains("case case1 - ok."), out);
		assertTrue(out.contains("case case2 - <<failure>>, Line 3 is not same: BGM+340:6+DOC2' ==> BGM+340:6+DOC1'"), out);
		assertTrue(out.contains("Summary, total: 1, passed: 0"), out);
	}

	@Test
	void testerSampleAndDelimiters() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured as UTF-8 while main runs and restored in finally, so a failure
		// does not leave output redirected for other tests.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Tester.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// The sample settings that main prints give the record delimiter as a hex code.
		assertTrue(printed.toString("UTF-8").contains("\"recordDelimiter\": \"0x27\","), printed.toString("UTF-8"));

		// The LF line ends are turned into CRLF, so the detected record delimiter includes both
		// characters.
		Tester.delimiterX12(read("edi2xml/x12_850_2txn.edi").replace("~\n", "~\r\n"));
		Tester.checkDelimiter();
		// The delimiters are static fields, so each detection overwrites the previous values and
		// the EDIFACT checks below see only their own.
		assertEquals("*", Tester.elementDelimiter);
		assertEquals(">", Tester.subElementDelimiter);
		assertEquals("~\r\n", Tester.recordDelimiter);

		// The UNA advice sets the sub-element and element delimiters, and the record delimiter
		// also takes the CRLF after the apostrophe.
		Tester.delimiterEdifact("UNA:+.? '\r\nUNB+UNOC:3+SENDER'\r\n");
		assertEquals(":", Tester.subElementDelimiter);
		assertEquals("+", Tester.elementDelimiter);
		assertEquals("'\r\n", Tester.recordDelimiter);
	}
}
