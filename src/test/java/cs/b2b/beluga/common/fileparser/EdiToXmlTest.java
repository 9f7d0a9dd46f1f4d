package cs.b2b.beluga.common.fileparser;

import static cs.b2b.beluga.TestFiles.read;
import static org.junit.jupiter.api.Assertions.*;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.EDIProcessResult;
import org.junit.jupiter.api.Test;

/** Jobs L1 and L2: EDI and flat files to XML. */
class EdiToXmlTest {

	UIFFileParser parser = new UIFFileParser();

	@Test
	void x12WithTwoTransactions() throws Exception {
		String xml = parser.parseEDI2XML(read("edi2xml/x12_850_2txn.edi"), read("edi2xml/x12_850.def.xml"));
		assertTrue(xml.startsWith("<X12_850><ISA><I01_01>00</I01_01>"), xml);
		assertTrue(xml.contains("<ST><E143_01>850</E143_01><E329_02>0001</E329_02></ST>"), xml);
		assertTrue(xml.contains("<ST><E143_01>850</E143_01><E329_02>0002</E329_02></ST>"), xml);
		assertTrue(xml.contains("<E127_02>R&amp;D &quot;1&lt;2&quot;</E127_02>"), xml);
		assertTrue(xml.contains("<C040_04><E128_01>AB</E128_01><E127_02>CD</E127_02></C040_04>"), xml);
		assertTrue(xml.contains("<I15_16>></I15_16>"), xml);
		assertTrue(xml.endsWith("<IEA><I16_01>1</I16_01><I12_02>000000101</I12_02></IEA></X12_850>"), xml);
	}

	@Test
	void edifactWithUnaAndEscapes() throws Exception {
		String xml = parser.parseEDI2XML(read("edi2xml/edifact_iftmin_2msg.edi"), read("edi2xml/edifact_iftmin.def.xml"));
		assertTrue(xml.contains("<E1004_02>DOC+001</E1004_02>"), xml);
		assertTrue(xml.contains("<C058_03><E3124_01>ACME'S CO:LTD</E3124_01></C058_03>"), xml);
		assertTrue(xml.contains("<E4440_01>FREE TEXT WITH ? QMARK &amp; &lt;TAG></E4440_01>"), xml);
		assertTrue(xml.contains("<UNZ><E0036_01>2</E0036_01><E0020_02>REF001</E0020_02></UNZ>"), xml);
	}

	@Test
	void delimitedFlatFile() throws Exception {
		String xml = parser.parseEDI2XML(read("edi2xml/flat_csv_2orders.txt"), read("edi2xml/flat_csv.def.xml"));
		assertEquals("<ns0:Orders xmlns:ns0=\"urn:test:orders\"><Order><Header><OrderNo>ORDER001</OrderNo><OrderDate>20240101</OrderDate></Header>"
				+ "<Line><LineNo>1</LineNo><Item>WIDGET, LARGE</Item><Qty>10</Qty></Line><Line><LineNo>2</LineNo><Item>GADGET</Item><Qty>5.5</Qty><Note>rush</Note></Line>"
				+ "<Trailer><LineCount>2</LineCount></Trailer></Order><Order><Header><OrderNo>ORDER002</OrderNo><OrderDate>20240102</OrderDate></Header>"
				+ "<Line><LineNo>1</LineNo><Item>BOLT</Item><Qty>100</Qty></Line><Trailer><LineCount>1</LineCount></Trailer></Order></ns0:Orders>", xml);
	}

	@Test
	void definitionForms() throws Exception {
		// a group holding a field beside an untagged component
		String def = "<D ElementType=\"delimited\" ElementDelimiter=\",\"><Component Name=\"Doc\"><Field Name=\"Title\"/>"
				+ "<Component Name=\"Body\"><Field Name=\"Text\"/><Field Name=\"More\"/></Component>"
				+ "<Component Name=\"End\" TagIdentifier=\"END\"><Field Name=\"Count\"/></Component></Component></D>";
		assertEquals("<Doc><Title>My title</Title><Body><Text>hello</Text><More>world</More></Body><End><Count>1</Count></End></Doc>",
				parser.parseEDI2XML("My title\r\nhello,world\r\nEND,1\r\n", def));
		// a field written with a line break inside keeps its attributes
		def = read("edi2xml/flat_csv.def.xml").replace("MaxLength=\"10\"/>", "MaxLength=\"10\">\n</Field>");
		String xml = parser.parseEDI2XML(read("edi2xml/flat_csv_2orders.txt"), def);
		assertTrue(xml.contains("<Header><OrderNo>ORDER001</OrderNo><OrderDate>"), xml);
	}

	@Test
	void positionalFile() throws Exception {
		String xml = parser.parseEDI2XML(read("edi2xml/positional_lines.txt"), read("edi2xml/positional.def.xml"));
		assertEquals("<Shipments><Header><RecType>H</RecType><ShipmentId>SHIP00001</ShipmentId><ShipDate>20240105</ShipDate></Header>"
				+ "<Item><RecType>D</RecType><Sku>SKU00001</Sku><Qty>00012</Qty><Desc>BLUE WIDGET</Desc></Item>"
				+ "<Item><RecType>D</RecType><Sku>SKU00002</Sku><Qty>00003</Qty><Desc>RED GADGET</Desc></Item>"
				+ "<Trailer><RecType>T</RecType><Count>0002</Count></Trailer></Shipments>", xml);
	}

	@Test
	void processResultAndJson() throws Exception {
		EDIProcessResult r = parser.edi2xml(read("edi2xml/x12_850_err_maxlen.edi"), read("edi2xml/x12_850.def.xml"));
		assertEquals(2, r.txnTotalCount);
		assertEquals(1, r.txnSuccessCount);
		assertEquals(1, r.txnFailCount);
		assertEquals("SENDERID", r.ediSender);
		assertEquals("RECEIVERID", r.ediReceiver);
		assertEquals("000000101", r.ediInterchangeControlNumber);
		assertEquals("101", r.ediGroupControlNumber);
		assertEquals(1, r.successInfos.size());
		assertEquals(1, r.invalidateInfos.size());

		String json = parser.edi2XmlReturnJsonStr(read("edi2xml/x12_850_2txn.edi"), read("edi2xml/x12_850.def.xml"));
		assertTrue(json.contains("\"txnTotalCount\":2"), json);
		assertTrue(json.contains("\"txnSuccessCount\":2"), json);
		assertTrue(json.contains("\"ediSender\":\"SENDERID\""), json);
	}

	@Test
	void valueOverMaxLengthDropsTheTransactionWithAWarning() throws Exception {
		String xml = parser.parseEDI2XML(read("edi2xml/x12_850_err_maxlen.edi"), read("edi2xml/x12_850.def.xml"));
		assertTrue(xml.startsWith("*******Parser Warning Info********Transaction (1 of 2) validation failed. Transaction[2] 0002, Line 11 element 'Loop_ST/BEG/E324_03'"), xml);
		assertTrue(xml.contains("length (28) over than maxReq (22); *******Parser Warning End*******<X12_850>"), xml);
		assertTrue(xml.contains("<E329_02>0001</E329_02>"));
		assertFalse(xml.contains("<E329_02>0002</E329_02>"));
	}

	@Test
	void unknownRecordIsFatal() throws Exception {
		ValidationException e = assertThrows(ValidationException.class,
				() -> parser.parseEDI2XML(read("edi2xml/flat_csv_err_unknown_record.txt"), read("edi2xml/flat_csv.def.xml")));
		assertEquals("[Fatal Error] Line 3 ('XXX,unknown record') expected: HDR/TRL; ", e.getMessage());
	}

	@Test
	void characterChecks() throws Exception {
		String def = read("edi2xml/edifact_iftmin.def.xml");
		// a control character is not allowed in XML 1.0
		String xml = parser.parseEDI2XML(read("edi2xml/edifact_iftmin_err_ctrlchar.edi"), def);
		assertTrue(xml.contains("Group_UNH/BGM/E1004_02 value ('DOC\u0001002') contains unexpected character: 0x01 ;"), xml);
		// a character outside the BMP is
		xml = parser.parseEDI2XML(read("edi2xml/edifact_iftmin_supplementary_char.edi"), def);
		assertTrue(xml.contains("<E1004_02>DOC\uD83D\uDE0002</E1004_02>"), xml);
		assertFalse(xml.contains("Warning"), xml);
		// an X12 sub-element delimiter in a simple element is reported
		xml = parser.parseEDI2XML(read("edi2xml/x12_850_subdelim_in_simple.edi"), read("edi2xml/x12_850.def.xml"));
		assertTrue(xml.contains("Line 6 unexpected element found in value: 'ACME>WAREHOUSE'"), xml);
	}
}
