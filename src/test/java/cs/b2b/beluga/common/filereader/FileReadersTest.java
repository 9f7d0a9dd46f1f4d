package cs.b2b.beluga.common.filereader;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/** The readers beside the ones the jobs use: the flat file reader and the SAX built XML tree. */
class FileReadersTest {

	@Test
	void flatFileSplitsOnAPipe() throws Exception {
		Path file = Paths.get("target/flat-pipe.txt");
		// The reader takes a path, so the text is written to a file under target/ first.
		Files.writeString(file, "HDR*1|DTL*2|TRL*3");
		FileReaderFlatFile reader = new FileReaderFlatFile(file.toString(), "|", "*", ":", null);
		// Records are counted from 0; index 2 is the third.
		assertEquals("HDR*1", reader.tryBodyNextLine(0));
		assertEquals("TRL*3", reader.tryBodyNextLine(2));
	}

	@Test
	void saxTreeKeepsWholeTexts() throws Exception {
		XmlElement root = new FileReaderXML("<r><a>caf\u00e9 &amp; co</a><b></b></r>", "sax").xe;
		assertEquals("caf\u00e9 & co", root.list.get(0).val);
		// An empty element gives a null value, not an empty string.
		assertNull(root.list.get(1).val);
	}
}
