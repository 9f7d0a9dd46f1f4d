package cs.b2b.beluga.common.datahandle;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLUtil {

	/**
	 * Escapes &amp;, &lt; and the double quote for element text and attribute values. Every other
	 * character, '&gt;' included, stays as it is, so the delimiter checks still see it. The code
	 * page does not change the escaping.
	 */
	public String encodeXml(String val, String codepage) {
		if (val == null) {
			return null;
		}
		// '&' goes first; replaced later, it would turn the "&lt;" just written into "&amp;lt;".
		return val.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public static String encodeAllXmlChar(String s) {
		if (s == null) {
			return null;
		}
		// '&' is replaced first for the same reason as in encodeXml.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String decodeAllXmlChar(String s) {
		if (s == null) {
			return null;
		}
		// "&amp;" is decoded last, so "&amp;lt;" comes back as the text "&lt;" and not as '<'.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static boolean isValidXmlChar(int c) {
		return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
	}

	/**
	 * True when a character lies outside those XML 1.0 allows.
	 */
	public static boolean isInvalidXmlChar(String s) {
		// codePoints() joins surrogate pairs, so a character outside the BMP is checked as one
		// code point and passes. A lone surrogate fails.
		return s != null && s.codePoints().anyMatch(c -> !isValidXmlChar(c));
	}

	/**
	 * The hex codes of the characters XML 1.0 does not allow, e.g. "0x01 0x1F".
	 */
	public static String getInValidXMLCharactersInfo(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			s.codePoints().filter(c -> !isValidXmlChar(c)).forEach(c -> {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				// "%02X" pads to at least two digits; a larger code point prints in full, e.g.
				// 0xFFFE.
				sb.append(String.format("0x%02X", c));
			});
		}
		return sb.toString();
	}

	public static Document parseXmlFile(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// A StringReader hands the parser characters, so an encoding named in the XML
			// declaration is not used for decoding.
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Every failure, checked or not, comes out as a RuntimeException that keeps the cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * With indent the text is pretty printed with CRLF line ends; the white space between elements
	 * is dropped first, so formatting the output again gives the same text.
	 */
	public static String format(Document doc, boolean indent) {
		try {
			if (indent) {
				// Whitespace-only text is removed first; otherwise the old line breaks stay and
				// are indented again.
				removeWhitespaceNodes(doc.getDocumentElement());
			}
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			tf.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			StringWriter sw = new StringWriter();
			tf.transform(new DOMSource(doc), new StreamResult(sw));
			String out = sw.toString();
			// CRLF first becomes LF so the second replace cannot yield CR CR LF; every line end
			// then ends up as CRLF.
			return indent ? out.replace("\r\n", "\n").replace("\n", "\r\n") : out;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static void removeWhitespaceNodes(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			// next is taken before removeChild, which leaves child without siblings.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeWhitespaceNodes(child);
			}
			child = next;
		}
	}
}
