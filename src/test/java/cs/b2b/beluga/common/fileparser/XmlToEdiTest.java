/*
 * Drives UIFFileParser from XML to EDI: plain delimited output from a definition alone, and X12
 * and EDIFACT output whose envelope comes from a settings JSON. The envelope holds macros such as
 * %EDI_CTRL_NUM% and %GROUP_CTRL_NUM_IN_TXN% where control numbers go. controlNumbers shows
 * BelugaApiUtil.updateOutgoingEDIControlNumber filling those macros, and macroLeftOverThrows shows
 * it refusing a macro left in the text. Envelope date and time fields are matched by digit
 * patterns because they change with each run.
 */
package cs.b2b.beluga.common.fileparser;

import static cs.b2b.beluga.TestFiles.read;
import static org.junit.jupiter.api.Assertions.*;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.api.EdiControlNumberReplaceResult;
import org.junit.jupiter.api.Test;

/** Jobs L3, L4 and L5: XML to EDI, the envelope from the settings JSON, and the control numbers. */
class XmlToEdiTest {

	UIFFileParser parser = new UIFFileParser();

	/**
	 * Shared by x12EnvelopeFromSettings and controlNumbers, so both tests work on the same output.
	 */
	String x12() throws Exception {
		return parser.parseXML2EDIWithConfig(read("xml2edi/x12_business.xml"), read("xml2edi/x12_definition.xml"),
				read("xml2edi/x12_settings.json"));
	}

	@Test
	void plainDelimitedOutput() throws Exception {
		String edi = parser.parseXML2EDI(read("xml2edi/plain_business.xml"), read("xml2edi/plain_definition.xml"));
		// A value that holds quotes is wrapped in quotes with each inner quote doubled, sub-fields
		// are joined with a caret, and every record ends with CRLF.
		assertEquals("HDR|PO-42|20240105|\"ACME \"\"West\"\"\"|Ann^555-0101\r\n1|SKU-1|2.5|EA|12.50\r\n2|SKU-2|10|CAS|100\r\nTRL|2\r\n", edi);
		// an unnamed optional group before the lines does not hide them
		String def = read("xml2edi/plain_definition.xml").replace("<Component Name=\"Line\"",
				"<Component minOccurs=\"0\"><Component Name=\"Note\" TagIdentifier=\"NTE\"><Field Name=\"Text\"/></Component></Component><Component Name=\"Line\"");
		// The optional group has no data in the business XML, so the output must equal the first
		// one.
		assertEquals(edi, parser.parseXML2EDI(read("xml2edi/plain_business.xml"), def));
	}

	@Test
	void valueOverMaxLengthThrows() throws Exception {
		ValidationException e = assertThrows(ValidationException.class, () -> parser.parseXML2EDIWithConfig(
				read("xml2edi/x12_business_toolong.xml"), read("xml2edi/x12_definition.xml"), read("xml2edi/x12_settings.json")));
		// The message cuts the value to twenty characters plus dots, while the reported length
		// counts the whole value.
		assertTrue(e.getMessage().contains("Element 'BSN/E396_02' value 'SHIP002-THIS-VALUE-I...' length (44) over max-len required (30)"), e.getMessage());
	}

	@Test
	void x12EnvelopeFromSettings() throws Exception {
		// Each segment ends with a tilde and CRLF, so splitting on that gives one segment per
		// array slot.
		String[] lines = x12().split("~\r\n");
		// Date and time are matched as six and four digits, and the control number stays a macro
		// until it is filled.
		assertTrue(lines[0].matches("ISA\\*00\\*          \\*00\\*          \\*ZZ\\*SENDERID       \\*ZZ\\*RECEIVERID     \\*\\d{6}\\*\\d{4}\\*U\\*00401\\*%EDI_CTRL_NUM%\\*0\\*T\\*>"), lines[0]);
		assertTrue(lines[1].matches("GS\\*SH\\*SENDER\\*RECEIVER\\*\\d{8}\\*\\d{4}\\*%GROUP_CTRL_NUM%\\*X\\*004010"), lines[1]);
		// The transaction control number is the in-transaction macro followed by a four-digit
		// sequence, 0001 and then 0002.
		assertEquals("ST*856*%GROUP_CTRL_NUM_IN_TXN%0001", lines[2]);
		assertEquals("REF*BM*BOL-778**PO>PO-1", lines[4]);
		assertEquals("SE*4*%GROUP_CTRL_NUM_IN_TXN%0001", lines[5]);
		assertEquals("ST*856*%GROUP_CTRL_NUM_IN_TXN%0002", lines[6]);
		// the delimiters inside a value become the replacement char
		assertEquals("REF*CN*A^B^C^D", lines[8]);
		// GE counts two transactions, and IEA counts one group.
		assertEquals("GE*2*%GROUP_CTRL_NUM%", lines[10]);
		assertEquals("IEA*1*%EDI_CTRL_NUM%", lines[11]);
	}

	@Test
	void groupCountUnderFailCompleteMessage() throws Exception {
		String edi = parser.parseXML2EDIWithConfig(read("xml2edi/x12_business.xml"), read("xml2edi/x12_definition_failcomplete.xml"),
				read("xml2edi/x12_settings.json"));
		// Under the fail-complete definition the group trailer still counts both transactions.
		assertTrue(edi.contains("~\r\nGE*2*%GROUP_CTRL_NUM%~\r\n"), edi);
	}

	@Test
	void edifactEnvelopeFromSettings() throws Exception {
		String edi = parser.parseXML2EDIWithConfig(read("xml2edi/edifact_business.xml"), read("xml2edi/edifact_definition.xml"),
				read("xml2edi/edifact_settings.json"));
		// EDIFACT segments here end with an apostrophe and a bare line feed, not CRLF.
		String[] lines = edi.split("'\n");
		// The UNA advice comes first, as lines[0], ahead of UNB.
		assertTrue(edi.startsWith("UNA:+.? '\nUNB+"), edi);
		assertTrue(lines[1].matches("UNB\\+UNOC:3\\+SENDERID:ZZZ\\+RECEIVERID:ZZZ\\+\\d{6}:\\d{4}\\+%EDI_CTRL_NUM%\\+\\+\\+\\+\\+\\+1"), lines[1]);
		assertEquals("UNH+%GROUP_CTRL_NUM_IN_TXN%0001+IFTMBF:D:99B:UN", lines[2]);
		// Each colon, plus, apostrophe and question mark inside the value is preceded by the
		// question mark release character; the last bare colon separates a component.
		assertEquals("FTX+AAI+++Mind?: 2?+2 isn?'t 5??:line two", lines[4]);
		assertEquals("UNT+4+%GROUP_CTRL_NUM_IN_TXN%0001", lines[5]);
		// The second message has one segment fewer, so its UNT count is 3.
		assertEquals("UNT+3+%GROUP_CTRL_NUM_IN_TXN%0002", lines[8]);
		assertEquals("UNZ+2+%EDI_CTRL_NUM%", lines[9]);
	}

	@Test
	void emptyOutputIsRefused() throws Exception {
		ValidationException e = assertThrows(ValidationException.class, () -> parser.parseXML2EDIWithConfig(
				read("xml2edi/edifact_business_wrongroot.xml"), read("xml2edi/edifact_definition.xml"), read("xml2edi/edifact_settings.json")));
		// A root element that the definition does not know yields no output, and empty output is
		// refused instead of returned.
		assertEquals("Empty XML2EDI output string. ", e.getMessage());
	}

	@Test
	void envelopeInTheBusinessXmlIsRefused() throws Exception {
		ValidationException e = assertThrows(ValidationException.class, () -> parser.parseXML2EDIWithConfig(
				read("xml2edi/x12_business_with_envelope.xml"), read("xml2edi/x12_definition.xml"), read("xml2edi/x12_settings.json")));
		// The business XML must hold only the transactions, because the envelope comes from the
		// settings.
		assertTrue(e.getMessage().startsWith("Find unexpected ISA/GS segment"), e.getMessage());
	}

	@Test
	void badTransactionIsReportedAndTheGoodOneKept() throws Exception {
		// xml2edi returns the result instead of throwing, so the valid transaction stays in the
		// output and the long one is listed in invalidateInfos.
		EDIProcessResult r = parser.xml2edi(read("xml2edi/x12_business_toolong.xml"), read("xml2edi/x12_definition.xml"),
				read("xml2edi/x12_settings.json"));
		String edi = r.outputString.toString();
		assertTrue(edi.contains("BSN*00*SHIP001*20240105~"), edi);
		assertFalse(edi.contains("SHIP002"), edi);
		assertEquals(1, r.invalidateInfos.size());
		assertTrue(new BelugaApiUtil().getInvalidInfoToSingleString(r).contains("BSN/E396_02"));
	}

	@Test
	void controlNumbers() throws Exception {
		// 123 is padded to nine digits for ISA and IEA, and group number 45 fills GE and, followed
		// by a four-digit sequence, each ST.
		EdiControlNumberReplaceResult c = new BelugaApiUtil().updateOutgoingEDIControlNumber(x12(), read("xml2edi/x12_settings.json"), 123, 45);
		assertEquals("000000123", c.outputEdiControlNumber);
		assertEquals("450001", c.outputEdiFirstTxnCtrlNum);
		assertTrue(c.outputEdiBody.contains("*000000123*0*T*>~"), c.outputEdiBody);
		assertTrue(c.outputEdiBody.contains("~\r\nST*856*450002~\r\n"), c.outputEdiBody);
		assertTrue(c.outputEdiBody.contains("~\r\nGE*2*45~\r\nIEA*1*000000123~"), c.outputEdiBody);

		String settings = read("xml2edi/x12_settings_formats.json");
		String edi = parser.parseXML2EDIWithConfig(read("xml2edi/x12_business.xml"), read("xml2edi/x12_definition.xml"), settings);
		c = new BelugaApiUtil().updateOutgoingEDIControlNumber(edi, settings, 1234567890L, 45);
		// The formats in this settings file change both results: the interchange number keeps its
		// last nine digits, 234567890, and the second ST gets 67890002 instead of 450002.
		assertEquals("234567890", c.outputEdiControlNumber);
		assertTrue(c.outputEdiBody.contains("~\r\nST*856*67890002~\r\n"), c.outputEdiBody);
		assertTrue(c.outputEdiBody.contains("~\r\nIEA*1*234567890~"), c.outputEdiBody);
	}

	@Test
	void macroLeftOverThrows() {
		// This call does not fill %TXN_COUNT%, so the leftover macro throws even with null
		// settings.
		ValidationException e = assertThrows(ValidationException.class,
				() -> new BelugaApiUtil().updateOutgoingEDIControlNumber("GE*%TXN_COUNT%*%GROUP_CTRL_NUM%~", null, 1, 2));
		assertEquals("BelugaOcean output edi contains edi control macro %TXN_COUNT%. ", e.getMessage());
	}
}
