/*
 * Parses X12 850 and EDIFACT ORDERS samples with UIFFileParser.edi2xml into an EDIProcessResult.
 * It then checks the acknowledgement XML that FunctionalAckUtil builds from that result, and the
 * warning and error texts that BelugaApiUtil builds from it. The x12 helper reads both the sample
 * and the shared 850 definition from the ack resource folder, so the X12 tests differ only by
 * their EDI file. The checks match exact element text, so they fix the tag spellings and the
 * indentation of the generated XML.
 */
package cs.b2b.beluga.api;

import static cs.b2b.beluga.TestFiles.read;
import static org.junit.jupiter.api.Assertions.*;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.common.fileparser.UIFFileParser;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Jobs L7 and L6: the functional acknowledgement and the validation messages of a received file. */
class FunctionalAckTest {

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
	 * fresh helpers.
	 */
	FunctionalAckUtil ack = new FunctionalAckUtil();
	BelugaApiUtil api = new BelugaApiUtil();

	/**
	 * Every X12 case uses the same definition, so a change to x12_850_definition.xml affects all
	 * of them.
	 */
	EDIProcessResult x12(String edi) throws Exception {
		return new UIFFileParser().edi2xml(read("ack/" + edi), read("ack/x12_850_definition.xml"));
	}

	@Test
	void partiallyAccepted() throws Exception {
		// The file holds one transaction that passes and one whose BEG03 is too long, which gives
		// the partial action code and a count of one accepted transaction.
		String fa = ack.generateFAXml(x12("x12_850_two_txn.edi"));
		// Sender and receiver are swapped, because the acknowledgement goes back to whoever sent
		// the file.
		assertTrue(fa.contains("<SenderId>RECEIVERID</SenderId>"), fa);
		assertTrue(fa.contains("<ReceiverId>SENDERID</ReceiverId>"), fa);
		assertTrue(fa.contains("<InterchangeControlNumber>000000123</InterchangeControlNumber>"), fa);
		assertTrue(fa.contains("<GroupControlNumber>1001</GroupControlNumber>"), fa);
		assertTrue(fa.contains("<AcitonCode>PARITIALLY ACCEPTED</AcitonCode>"), fa);
		assertTrue(fa.contains("<NumberOfAcceptedTxn>1</NumberOfAcceptedTxn>"), fa);
		// Without a message request id no remark is written; allFailedIsRejected shows the remark
		// when an id is given.
		assertFalse(fa.contains("<Remark>Original EDI MSGID"), fa);
		// The text is cut from the second transaction's block onward, so the checks below cannot
		// match text that belongs to the first transaction.
		String second = fa.substring(fa.indexOf("<Sequence>2</Sequence>"));
		assertTrue(second.contains("<ActionCode>REJECTED</ActionCode>"), second);
		assertTrue(second.contains("<ID>Txn/BEG/BEG03</ID>"), second);
		assertTrue(second.contains("<Position>3</Position>"), second);
		assertTrue(second.contains("<ErrorCode>too long</ErrorCode>"), second);
		assertTrue(second.contains("<OrigData>PO1234567890123456789012345</OrigData>"), second);
	}

	@Test
	void nonAsciiDataUnderAnotherDefaultCharset() throws Exception {
		// A non-ASCII letter goes into the too-long value, so the OrigData check shows the
		// character survives as text whatever the JVM default charset is.
		String edi = read("ack/x12_850_two_txn.edi").replace("PO1234567890123456789012345", "P\u00d61234567890123456789012345");
		String fa = ack.generateFAXml(new UIFFileParser().edi2xml(edi, read("ack/x12_850_definition.xml")));
		assertTrue(fa.contains("<OrigData>P\u00d61234567890123456789012345</OrigData>"), fa);
	}

	@Test
	void allFailedIsRejected() throws Exception {
		// The request id goes into the remark, followed by two bars.
		String fa = ack.generateFAXmlWithMsgReqId(x12("x12_850_all_fail.edi"), "REQ-7");
		assertTrue(fa.contains("<AcitonCode>REJECTED</AcitonCode>"), fa);
		assertTrue(fa.contains("<Remark>Original EDI MSGID: REQ-7||</Remark>"), fa);
	}

	@Test
	void edifactMessageTypeAndVersion() throws Exception {
		EDIProcessResult r = new UIFFileParser().edi2xml(read("ack/edifact_orders_two_msg.edi"), read("ack/edifact_orders_definition.xml"));
		String fa = ack.generateFAXml(r);
		// The line feed and twelve-space indent are part of the match, so this check depends on
		// the formatter's layout.
		assertTrue(fa.contains("<MessageType>ORDERS</MessageType>\n            <Version>D</Version>\n            <Release>96A</Release>"), fa);
		assertTrue(fa.contains("<ID>Message/BGM/E1004</ID>"), fa);
	}

	@Test
	void missingUntaggedRecordIsReported() throws Exception {
		EDIProcessResult r = new UIFFileParser().edi2xml(read("ack/flat_untagged_missing_line.txt"), read("ack/flat_untagged_definition.xml"));
		String fa = ack.generateFAXml(r);
		// An untagged record has no tag to report, so the error carries an empty ID and only the
		// position.
		assertTrue(fa.contains("<ID></ID>\n                <Position>2</Position>\n                <ErrorCode>missing</ErrorCode>"), fa);
	}

	@Test
	void validationMessages() throws Exception {
		EDIProcessResult r = x12("x12_850_two_txn.edi");
		// Three APIs share this message: the summary adds a count prefix, and the warning list
		// adds a sequence/#/control-number/#/ prefix.
		String msg = "Transaction[2] 0002, Line 7 element 'Txn/BEG/BEG03' (PO123456789012345678...) length (27) over than maxReq (22); ";
		assertEquals("Transaction (1 of 2) validation failed. " + msg, api.getInvalidInfoToSingleString(r));
		assertEquals(List.of("2/#/0002/#/EDI reading failed, " + msg), api.getTxnWarning(r));
		assertEquals("EDI reading summary, total 2 transactions found, 1 transaction is failed on validation. ", api.getErrorSummary(r));
		assertTrue(api.getEDIProcessingToSingleString(r).startsWith("*******Parser Warning Info********Transaction (1 of 2)"));

		// When every transaction fails there is no output to show, so the summary call throws
		// instead of prefixing the warning.
		EDIProcessResult failed = x12("x12_850_all_fail.edi");
		ValidationException e = assertThrows(ValidationException.class, () -> api.getEDIProcessingToSingleString(failed));
		assertTrue(e.getMessage().startsWith("[Fatal Error] No success transaction, total 1 txn found."), e.getMessage());

		// A result with no output string is refused in the same way.
		EDIProcessResult noOutput = new EDIProcessResult();
		noOutput.outputString = null;
		assertThrows(ValidationException.class, () -> api.getEDIProcessingToSingleString(noOutput));
	}
}
