/*
 * Checks two building blocks directly. DataUtil.splitStructureLine cuts a string into top-level
 * brace-balanced sections. ComponentXML matches an XML body against a definition tree read by
 * FileReaderXML.
 */
package cs.b2b.beluga.common.datahandle;

import static org.junit.jupiter.api.Assertions.*;

import cs.b2b.beluga.common.filereader.FileReaderXML;
import org.junit.jupiter.api.Test;

/** The parts that jobs L1 to L4 rest on: the brace splitting of DataUtil and the XML definition tree of ComponentXML. */
class DataHandleTest {

	@Test
	void bracesSplitIntoBalancedSections() throws Exception {
		// Nested braces stay inside their outer section; only a brace that closes the top level
		// ends a section.
		assertArrayEquals(new String[] {"{a{}}"}, DataUtil.splitStructureLine("{a{}}"));
		assertArrayEquals(new String[] {"{}", "{b}"}, DataUtil.splitStructureLine("{}{b}"));
	}

	@Test
	void xmlComponentPassesAnUnnamedGroupBy() throws Exception {
		String def = "<Component Name=\"Orders\" TagIdentifier=\"Orders\" ElementDelimiter=\"|\"><Field Name=\"Id\"/>"
				+ "<Component><Component Name=\"Note\" TagIdentifier=\"Note\"><Field Name=\"Text\"/></Component></Component>"
				+ "<Component Name=\"Trailer\" TagIdentifier=\"Trailer\"><Field Name=\"Count\"/></Component></Component>";
		ComponentXML orders = new ComponentXML();
		orders.setDefinitionFile(new FileReaderXML(def, true).xe);
		orders.setFileBodyIntoGroup(new FileReaderXML("<Orders><Id>1</Id><Trailer><Count>2</Count></Trailer></Orders>", true).xe);
		assertEquals("1", ((Element) orders.subLineElements.get(0)).value);
		// Trailer sits at index 2 because the unnamed group keeps index 1, even though the body
		// holds no Note.
		assertEquals("2", ((Element) ((ComponentXML) orders.subLineElements.get(2)).subLineElements.get(0)).value);
	}
}
