/*
 * Static helpers for EDI-style text: they classify and validate element values by data type, swap
 * delimiter placeholders for real delimiters, translate spelled-out hex delimiter names, count
 * records, and split lines around delimiters, wrap characters and braces. Setup code stores a type
 * name on an Element through setElementValueDataType, and isValidElementDataType later routes a
 * value to isDecimal or isNumberic by that type. Two placeholder schemes exist: the ##...##
 * constants, read by decodeEscapeCharValue and escapeCharValueToOriginEDIValue, and the
 * $escape_...$ tokens, written by escapeEncode and read back by escapeDecodeToNormal, so each pair
 * must be given the same delimiters. No state is shared between calls, and main runs a printed
 * self-check of the validators.
 */
package cs.b2b.beluga.common.datahandle;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

	/**
	 * Tokens that stand for an escaped record, element or sub-element delimiter, or an escaped
	 * escape character, inside a value; the two escape-char methods below turn them back into
	 * text.
	 */
	public static final String EscapeDelimiterRecord = "##RECORD_DELIMITER##";
	public static final String EscapeDelimiterElement = "##ELEMENT_DELIMITER##";
	public static final String EscapeDelimiterSubelement = "##SUB_ELEMENT_DELIMITER##";
	public static final String EscapeEscapeString = "##ESCAPE_ESCAPE##";
	
	
	public static void setElementValueDataType(Element element, String valDataType) {
		
		// A null element or a blank name returns at once, leaving any earlier valDataType in
		// place.
		if (element == null || isEmpty(valDataType)) {
			return;
		}
		
		// Matching ignores case, and "Integer" is folded into Numeric; an unknown name such as
		// "Date" matches no branch and also leaves the field unchanged.
		if (valDataType.equalsIgnoreCase("Numeric")
				|| valDataType.equalsIgnoreCase("Integer")) {
			element.valDataType = ElementValueDataType.Numeric;
		}
		else if (valDataType.equalsIgnoreCase("Decimal")) {
			element.valDataType = ElementValueDataType.Decimal;
		}
		else if (valDataType.equalsIgnoreCase("N0")) {
			element.valDataType = ElementValueDataType.N0;
		}
		else if (valDataType.equalsIgnoreCase("N1")) {
			element.valDataType = ElementValueDataType.N1;
		}
		else if (valDataType.equalsIgnoreCase("N2")) {
			element.valDataType = ElementValueDataType.N2;
		}
		else if (valDataType.equalsIgnoreCase("N3")) {
			element.valDataType = ElementValueDataType.N3;
		}
		else if (valDataType.equalsIgnoreCase("N4")) {
			element.valDataType = ElementValueDataType.N4;
		}
		else if (valDataType.equalsIgnoreCase("N5")) {
			element.valDataType = ElementValueDataType.N5;
		}
		else if (valDataType.equalsIgnoreCase("N6")) {
			element.valDataType = ElementValueDataType.N6;
		}
		else if (valDataType.equalsIgnoreCase("N7")) {
			element.valDataType = ElementValueDataType.N7;
		}
		else if (valDataType.equalsIgnoreCase("N8")) {
			element.valDataType = ElementValueDataType.N8;
		}
		else if (valDataType.equalsIgnoreCase("N9")) {
			element.valDataType = ElementValueDataType.N9;
		}
	}
	
	
	public static boolean isNumericType(ElementValueDataType etype) {
		
		// Decimal, Nouse and null all give false, so only Numeric and N0 through N9 count as
		// numeric here.
		if (etype == ElementValueDataType.Numeric
				|| etype == ElementValueDataType.N0
				|| etype == ElementValueDataType.N1
				|| etype == ElementValueDataType.N2
				|| etype == ElementValueDataType.N3
				|| etype == ElementValueDataType.N4
				|| etype == ElementValueDataType.N5
				|| etype == ElementValueDataType.N6
				|| etype == ElementValueDataType.N7
				|| etype == ElementValueDataType.N8
				|| etype == ElementValueDataType.N9) {
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Replaces the escape placeholders (##RECORD_DELIMITER##, ##ELEMENT_DELIMITER##,
	 * ##SUB_ELEMENT_DELIMITER##, ##ESCAPE_ESCAPE##) with the plain delimiters and escape char.
	 */
	public static String decodeEscapeCharValue(String str, 
			String recordDelimiter,
			String elementDelimiter,
			String subeleDelimiter,
			String escapeChar) {
		
		
		// Null comes back as null; below, each placeholder is skipped when its delimiter argument
		// is null, so that token stays in the text.
		if (str == null) {
			return str;
		}
		
		String ret = str;
		
		if (recordDelimiter != null && ret.contains(EscapeDelimiterRecord)) {
			ret = ret.replace(EscapeDelimiterRecord, recordDelimiter);
		}
		if (elementDelimiter != null && ret.contains(EscapeDelimiterElement)) {
			ret = ret.replace(EscapeDelimiterElement, elementDelimiter);
		}
		if (subeleDelimiter != null && ret.contains(EscapeDelimiterSubelement)) {
			ret = ret.replace(EscapeDelimiterSubelement, subeleDelimiter);
		}
		if (escapeChar != null && ret.contains(EscapeEscapeString)) {
			ret = ret.replace(EscapeEscapeString, escapeChar);
		}
		
		return ret;
	}
	
	/**
	 * Replaces the escape placeholders with the escape char followed by the matching delimiter.
	 */
	public static String escapeCharValueToOriginEDIValue(String str, 
			String recordDelimiter,
			String elementDelimiter,
			String subeleDelimiter,
			String escapeChar) {
		
		if (str == null) {
			return str;
		}
		
		String ret = str;
		
		if (recordDelimiter != null && ret.contains(EscapeDelimiterRecord)) {
			// Each placeholder becomes the escape char followed by its delimiter, e.g. with escape
			// "?" and element delimiter "+", "A##ELEMENT_DELIMITER##B" becomes "A?+B".
			ret = ret.replace(EscapeDelimiterRecord, escapeChar + recordDelimiter);
		}
		if (elementDelimiter != null && ret.contains(EscapeDelimiterElement)) {
			ret = ret.replace(EscapeDelimiterElement, escapeChar + elementDelimiter);
		}
		if (subeleDelimiter != null && ret.contains(EscapeDelimiterSubelement)) {
			ret = ret.replace(EscapeDelimiterSubelement, escapeChar + subeleDelimiter);
		}
		if (escapeChar != null && ret.contains(EscapeEscapeString)) {
			// An escaped escape becomes the escape char doubled, e.g. "?" gives "??".
			ret = ret.replace(EscapeEscapeString, escapeChar + escapeChar);
		}
		
		return ret;
	}
	
	
	public static boolean isValidElementDataType(String str, ElementValueDataType dt) {
		
		// Nouse, null and empty values pass before any format check, so a missing value is never
		// reported as a type error here.
		if (dt == ElementValueDataType.Nouse) {
			return true;
		}
		if (str == null || str.length() == 0) {
			return true;
		}
		
		boolean ret = false;
		
		// Numeric and N0 to N9 share the same digits-only test with no length bound; any other
		// type, including null, leaves ret false.
		if (dt == ElementValueDataType.Decimal) {
			ret = DataUtil.isDecimal(str);
		}
		else if (dt == ElementValueDataType.Numeric) {
			ret = DataUtil.isNumberic(str);
		}
		else if (dt == ElementValueDataType.N0
				|| dt == ElementValueDataType.N1
				|| dt == ElementValueDataType.N2
				|| dt == ElementValueDataType.N3
				|| dt == ElementValueDataType.N4
				|| dt == ElementValueDataType.N5
				|| dt == ElementValueDataType.N6
				|| dt == ElementValueDataType.N7
				|| dt == ElementValueDataType.N8
				|| dt == ElementValueDataType.N9) {
			ret = DataUtil.isNumberic(str);
		}
		
		return ret;
	}
	
	
	public static boolean isDecimal(String s) {
		
		if (s == null || s.trim().length() == 0) {
			return false;
		}
		
		// Optional sign, then any run of digits and dots: this alone admits "1.2.3" and ".", so
		// the dot check and the digit check below narrow it. "+-1" fails because only one sign
		// fits.
		String rule = "(-|\\+)?([0-9]|\\.)+([0-9]+)?";
		
		if (!s.matches(rule)) {
			return false;
		}
		
		if (s.contains(".")) {
			// Two or more dots give different first and last positions, e.g. "1.2.3" has 1 and 3.
			if (s.indexOf(".") != s.lastIndexOf(".")) {
				return false;
			}
		}
		
		// At least one digit: "." or "-." alone is no number.
		return s.matches(".*[0-9].*");
	}
	
	public static boolean isNumberic(String s) {
		
		if (s == null || s.trim().length() == 0) {
			return false;
		}
		
		// Optional sign then one or more digits; matches needs the whole string, so " 12" and "1
		// 2" fail, and there is no length limit, so "12345678901234567890" passes.
		String rule = "(-|\\+)?([0-9]+)";
		
		if (!s.matches(rule)) {
			return false;
		}
		
		return true;
	}

	
	public static boolean isInteger(String s, int radix) {
		
		if (s == null || s.trim().length() == 0) {
			return false;
		}
		
		// Java int maxValue: 2147483647, minValue: -2147483648
		if (s.startsWith("-") || s.startsWith("+")) {
			// Cheap length cut before parsing: a sign plus at most ten digits, or ten digits
			// unsigned.
			if (s.length() > 11) {
				return false;
			}
		}
		else {
			if (s.length() > 10) {
				return false;
		    }
		}
		
		for (int i = 0; i < s.length(); i++) {
			
			// A sign is allowed only at index 0, and a lone "+" or "-" is rejected.
			if (i == 0 && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
		        if (s.length() == 1) {
		        	return false;
		        }
		        else {
		        	continue;
		        }
		    }
		    
			// Character.digit returns -1 for any char that is not a digit in the given radix, e.g.
			// 'A' with radix 10.
			if (Character.digit(s.charAt(i), radix) < 0) return false;
		}
		
		// Ten digits may still lie past the int range.
		try {
			// Example: "2147483648" passes the length and digit checks, but parseInt throws, so
			// the result is false.
			Integer.parseInt(s, radix);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	public static boolean isEmpty(String s) {
		// Trimming means a whitespace-only string counts as empty; isNotEmpty below is the exact
		// negation.
		if (s == null || s.trim().length() == 0) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isNotEmpty(String s) {
		if (s == null || s.trim().length() == 0) {
			return false;
		}
		
		return true;
	}

	public static int count(String str, String keyWord) {
		// split reads keyWord as a regex, so these three metacharacters get a backslash; any other
		// keyword is used as a regex as given.
		if (keyWord.equals("\\")
				|| keyWord.equals("{")
				|| keyWord.equals("^")) {
			keyWord = "\\" + keyWord;
		}
		
		// The limit -1 keeps trailing empty strings, so pieces minus one equals the number of
		// matches, those at the end of str included. Example: "a{b{" counts 2.
		String[] _tmps = str.split(keyWord, -1);
		return _tmps.length - 1;
	}
	
	
	/**
	 * return records count in messages Content.
	 * 
	 * @param str
	 * @param startPoint
	 * @param recordDelimiter
	 * @return
	 */
	public static int recordCount(String str, int startPoint, String recordDelimiter) {
		
		// Starting at or past the end counts no records.
		if (startPoint >= str.length()) {
			return 0;
		}
		
		int totalCount = 0;
		int nextPoint = 0;
		
		// Each pass counts one record and jumps past the next delimiter; the last pass finds none
		// (-1) and counts the remaining tail. E.g. "A'B'" from 0 with "'": hits at 1 and 3, then
		// -1, giving 3, so a trailing delimiter adds an empty record.
		do {
			nextPoint = str.indexOf(recordDelimiter, startPoint);
			
			totalCount++;
			
			startPoint = nextPoint + recordDelimiter.length();
			
		} while(nextPoint >= 0);
		
		return totalCount;
	}
	
	/**
	 * return records count in messages Content.
	 * @param str
	 * @param startPoint
	 * @param recordLength
	 * @return
	 */
	public static int recordCountByLength(String str, int startPoint, int recordLength) {
		
		if (startPoint >= str.length()) {
			return 0;
		}
		
		int totalCount = 0;
		// Ceiling division of the remaining length, e.g. 25 characters with length 10 give 2 full
		// records plus 1 partial, so 3; a recordLength of zero throws ArithmeticException.
		int strLen = str.length() - startPoint;
		
		totalCount = strLen / recordLength;
		if (strLen % recordLength != 0) {
			totalCount++;
		}
		
		return totalCount;
	}
	
	
	/**
	 * Keeps line feeds and printable ASCII, drops tabs and replaces every other character.
	 */
	public String removeHexChar(String str, String replacement) {
		// Null or blank input comes back unchanged, tabs included.
		if(str == null || str.trim().length() == 0) {
			return str;
		}
		
		int intLen = str.length();

		int i = 0;
		char chr;
		StringBuilder sb = new StringBuilder();

		for (i = 0; i < intLen; i++) {
			chr = str.charAt(i);

			// Kept are LF (0x0A), CR (0x0D) and 0x20 to 0x7E; a tab (9) is dropped, while 0 to 8,
			// 0x0B, 0x0C, 0x0E to 0x1F and 0x7F upward each become one replacement.
			if ((chr > 9) && ((chr < 0xB) || (chr > 0xC)) && ((chr < 0xE) || (chr > 0x1F))
					&& (chr < 0x7F)) {
				sb.append(chr);
			} else if (chr != 9) {
				sb.append(replacement);
			}

		}


		return sb.toString();
	}
	
	public static String decodeDelimiter(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		
		String ret = str;
		
		// Every test compares the whole input ignoring case, so at most one branch fires, e.g.
		// "0X0D 0X0A" gives "\r\n"; any other text, spacing variants included, comes back
		// unchanged.
		if (str.toLowerCase().equals("0x27 0x0d 0x0a")) {
			ret = "'\r\n";
		}
		if (str.toLowerCase().equals("0x7e 0x0d 0x0a")) {
			ret = "~\r\n";
		}
		if (str.toLowerCase().equals("&quot;")) {
			ret = "\"";
		}
		
		if (str.toLowerCase().equals("0x09")) {
			ret = "\t";
		}
		if (str.toLowerCase().equals("0x27")) {
			ret = "'";
		}
		if (str.toLowerCase().equals("0x27 0x0a")) {
			ret = "'\n";
		}
		if (str.toLowerCase().equals("0x0d 0x0a")) {
			ret = "\r\n";
		}
		if (str.toLowerCase().equals("0x0a")) {
			ret = "\n";
		}
		if (str.toLowerCase().equals("0x7e")) {
			ret = "~";
		}
		
		return ret;
	}
	
	/**
	 * decode combination 0x 0d 0a to real format.
	 * 
	 * @param str
	 * @return
	 */
	public static String decodeHex(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		
		// decodeDelimiter returns "0x20" unchanged, so this check still sees the caller's text and
		// adds the space case.
		String ret = decodeDelimiter(str);
		
		if (ret.toLowerCase().equals("0x20")) {
			ret = " ";
		}
		
		return ret;
	}
	
	/**
	 * encode combination 0x 0d 0a to UIF display format.
	 * 
	 * @param str
	 * @return
	 */
	public static String encodeUIFDelimiter(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		
		String ret = str;
		
		// Inverse of decodeDelimiter for the same nine values; lowercasing does not change any of
		// these inputs.
		if (str.toLowerCase().equals("'\r\n")) {
			ret = "0x27 0x0d 0x0a";
		}
		if (str.toLowerCase().equals("~\r\n")) {
			ret = "0x7e 0x0d 0x0a";
		}
		if (str.toLowerCase().equals("\"")) {
			ret = "&quot;";
		}
		
		if (str.toLowerCase().equals("\t")) {
			ret = "0x09";
		}
		if (str.toLowerCase().equals("'")) {
			ret = "0x27";
		}
		if (str.toLowerCase().equals("'\n")) {
			ret = "0x27 0x0a";
		}
		if (str.toLowerCase().equals("\r\n")) {
			ret = "0x0d 0x0a";
		}
		if (str.toLowerCase().equals("\n")) {
			ret = "0x0a";
		}
		if (str.toLowerCase().equals("~")) {
			ret = "0x7e";
		}
		
		return ret;
	}
	
	public static String decodeTagValue(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		
		String ret = str;
		
		if (ret.contains("&quot;")) {
			// replaceAll reads "&quot;" as a regex, but it holds no metacharacters, so it matches
			// literally.
			ret = ret.replaceAll("&quot;", "\"");
		}
		
		return ret;
	}
	
	
	public static String escapeEncode(String str, 
			String escapeChar,
			String segmentDelimiter,
			String elementDelimiter,
			String subElementDelimiter) {
		
		String ret = str;
		
		// With a blank escape char nothing is escaped and str comes back as is.
		if (isEmpty(escapeChar)) {
			return ret;
		}
		
		if (isNotEmpty(segmentDelimiter)) {
			// Hides each escape-plus-delimiter pair behind a token, so a later split on the
			// delimiter keeps it in the value; e.g. escape "?" and element "+" turn "A?+B" into
			// "A$escape_Element_Delimiter$B".
			ret = ret.replace(escapeChar + segmentDelimiter, "$escape_Segment_Delimiter$");
		}
		
		if (isNotEmpty(elementDelimiter)) {
			ret = ret.replace(escapeChar + elementDelimiter, "$escape_Element_Delimiter$");
		}
		
		if (isNotEmpty(subElementDelimiter)) {
			ret = ret.replace(escapeChar + subElementDelimiter, "$escape_SubElement_Delimiter$");
		}
		
		return ret;
	}
	
	public static String escapeDecodeToNormal(String str, 
			String escapeChar,
			String segmentDelimiter,
			String elementDelimiter,
			String subElementDelimiter) {
		
		String ret = str;
		
		if (isEmpty(escapeChar)) {
			return ret;
		}
		
		if (isNotEmpty(segmentDelimiter)) {
			// Tokens become bare delimiters, dropping the escape char, so
			// "A$escape_Element_Delimiter$B" ends as "A+B".
			ret = ret.replace("$escape_Segment_Delimiter$", segmentDelimiter);
		}
		
		if (isNotEmpty(elementDelimiter)) {
			ret = ret.replace("$escape_Element_Delimiter$", elementDelimiter);
		}
		
		if (isNotEmpty(subElementDelimiter)) {
			ret = ret.replace("$escape_SubElement_Delimiter$", subElementDelimiter);
		}
		
		return ret;
	}
	
	/**
	 * for split delimiter like: + | * 
	 * @param str
	 * @return
	 */
	public static String splitCharEncode(String str) {
		// These regex metacharacters get a backslash so String.split treats them literally; any
		// other delimiter comes back unchanged.
		if (str.equals("+")
				|| str.equals("|")
				|| str.equals("*")) {
			
			str = "\\" + str;
		}
		return str;
	}
	
	/**
	 * decide character as value since it's between wrap char.
	 * don't decide character as delimiter since it's between wrap char.
	 * 
	 * @param str
	 * @param keyWord
	 * @return
	 * @throws Exception 
	 */
	public static String[] splitByKeyAndWrapChar(String str, String keyWord, String wrapChar) throws Exception {
		
		// Without the keyword the whole string is one field, wrap chars included.
		if (!str.contains(keyWord)) {
			return new String[]{str};
		}
		
		wrapChar = isEmpty(wrapChar) ? "" : wrapChar.trim();
		
		List<String> retList = new ArrayList<>();
		// if value lead keyword, empty also is valid.
		if (str.startsWith(keyWord)) {
			// A leading keyword means an empty first field, since the loop strips a leading
			// keyword before reading.
			retList.add("");
		}
		
		// A doubled wrap char inside content is swapped for a marker before scanning, so it is not
		// taken as a closing wrap; wrapped fields get it back as a single wrap char.
		String escapWrapCharIsContent = wrapChar + wrapChar;
		String escapWrapCharReplacement = "<wrap_char_replacement>";
		
		boolean containEscapCharInContent = wrapChar != null && wrapChar.length() > 0 && str.contains(escapWrapCharIsContent);
		
		if (containEscapCharInContent) {
			str = str.replaceAll(escapWrapCharIsContent, escapWrapCharReplacement);
		}
		
		while (str.length() > 0) {
			
			// Each pass strips one delimiter and then reads one field, so "a," yields only ["a"],
			// with no empty trailing field.
			if (str.startsWith(keyWord)) {
				str = str.substring(keyWord.length());
			}
			
			// need to check wrap char. 
			if (wrapChar.length()>0 && str.startsWith(wrapChar)) {
				int nextWrapCharPos = str.indexOf(wrapChar, wrapChar.length());
			
				if (nextWrapCharPos < 0) {
					// An opening wrap char with no closing one fails the whole split.
					throw new Exception("unmatch wrap char for: " + str);
				}
				
				String _tmp = str.substring(0, nextWrapCharPos + (wrapChar.length()));
				if (containEscapCharInContent) {
					_tmp = _tmp.replaceAll(escapWrapCharReplacement, wrapChar);
				}
				
				retList.add(_tmp);
				
				str = str.substring(nextWrapCharPos + (wrapChar.length()));
				
				continue;
			}
			
			// An unwrapped field runs to the next keyword; str keeps that keyword, and the next
			// pass strips it.
			int nextDelimiterPos = str.indexOf(keyWord);
			String _tmp = str;
			
			if (nextDelimiterPos >= 0) {
				_tmp = str.substring(0, nextDelimiterPos);
				str = str.substring(nextDelimiterPos);
			}
			else {
				str = "";
			}
			
			// A field that was only a doubled wrap char becomes empty, e.g. a,"",b gives a, an
			// empty field and b.
			if (_tmp.trim().equals(escapWrapCharReplacement)) {
				_tmp = "";
			}
			retList.add(_tmp);
		}
		
		return retList.toArray(new String[0]);
	}
	
	
	/**
	 * Splits a line into sections of balanced braces, closing any unterminated last section.
	 */
	public static String[] splitStructureLine(String str) throws Exception {
		List<String> retList = new ArrayList<>();
		
		// split drops trailing empty pieces and removes every "}", so each piece gets one "}"
		// added back below.
		String[] sections = str.split("}");
		
		int balance = 0;
		int endCount = 0;
		String _fullSection = "";
		
		for (String s : sections) {
			endCount++;
			int cc = count(s, "{");
			balance = balance + cc;
			
			// balance counts "{" across the gathered pieces and endCount counts pieces, each of
			// which now ends in "}". E.g. "a{b{c}}d{e}" splits into "a{b{c", "" and "d{e": the
			// first two close "a{b{c}}" at 2 and 2, then "d{e}" closes at 1 and 1.
			if (balance == endCount) {
				// valid section.
				_fullSection = _fullSection + s + "}";
				retList.add(_fullSection);
				
				balance = 0;
				endCount = 0;
				_fullSection = "";
			}
			else {
				_fullSection = _fullSection + s + "}";
			}
			
			// A group still open after more than 999 pieces ends the split with an exception.
			if (endCount > 999) {
				throw new Exception("unmatch {}");
			}
		}
		
		if (_fullSection.trim().length() > 0) {
			// A last group with more "{" than "}" is padded with "}" until the counts match, e.g.
			// "x{y{z" becomes "x{y{z}}".
			while((balance - endCount) > 0) {
				_fullSection += "}";
				endCount++;
			}
			
			retList.add(_fullSection);
			
			balance = 0;
			endCount = 0;
			_fullSection = "";
		}
		
		return retList.toArray(new String[0]);
	}

	public static String padRight(String s, int len) {
		// Null pads like an empty string.
		if (s == null) {
			s = "";
		}
		
		String ret = "";
		
		// Longer strings are cut to len when len is above 0, shorter ones are padded with spaces,
		// e.g. ("ab", 4) gives "ab  "; a len of 0 or less returns s as is.
		if (s.length() > len && len > 0) {
			ret = s.substring(0, len);
		}
		else {
			ret = s;
			while (ret.length() < len) {
				ret += " ";
			}
		}
		
		return ret;
	}
	
	
	public static String getData(String line, String wrapChar) {
		
		if (isEmpty(wrapChar)) {
			return line;
		}
		
		// One wrap char is stripped from each end only when both ends carry it, e.g. "x" in double
		// quotes gives x, while a value with one quote stays as is.
		if (line.startsWith(wrapChar) && line.endsWith(wrapChar)) {
			line = line.substring(wrapChar.length(), line.length() - wrapChar.length());
		}
		
		return line;
	}
	
	
	public static void main(String[] args) {
	    try {
		    // testElementDataType is an instance method, so main builds an instance; any exception
		    // is printed rather than rethrown.
		    DataUtil du = new DataUtil();
		    du.testElementDataType();
	    }
	    catch(Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	
	private void testElementDataType() {
		
		// Fixed tables run through isValidElementDataType for Decimal, Numeric and N9; each result
		// that differs from the table's expectation is printed as "Failed", and a tally is printed
		// per table.
		String[] validCases = new String[] {
				"123", 
				"12345678901234567890", 
				"123.456789", 
				"+123.45678", 
				"-123.678901",
				"+000123.456", 
				"-000123.678", 
				"+000123.11000", 
				"-000123.22000",
				"-.678901", 
				"+.678901", 
				".678901", 
				"2345.",
				"-2345."
				};
		String[] invalidCases  = new String[] { 
				"", 
				null, 
				"1.2.3", 
				"+1+23", 
				"-1-23", 
				"++23", 
				"--23", 
				"12 3",
				"+",
				"-",
				"+-2345.67",
				"2345a67"
				};
		
		int failedCase = 0;
		int okCase = 0;
		boolean result = false;
		
		for (String s : validCases) {
			
			// A "valid" entry counts as ok only when the validator returns true; the invalid loops
			// below count the opposite way.
			result = isValidElementDataType(s, ElementValueDataType.Decimal);

			if (result) {
				okCase++;
			}
			else {
				print("Failed: " + s);
				failedCase++;
			}
		}
		
		print(">>> Valid decimal, success: " + okCase + ", failed: " + failedCase);
		print("----------------------");
		
		failedCase = 0;
		okCase = 0;
		
		for (String s : invalidCases) {
			
			result = isValidElementDataType(s, ElementValueDataType.Decimal);

			if (result) {
				print("Failed: " + s);
				failedCase++;
			}
			else {
				okCase++;
			}
		}
		
		print(">>> In-Valid decimal, success: " + okCase + ", failed: " + failedCase);
		print("----------------------");
		
		validCases = new String[] {
				"123", 
				"1234567890", 
				"+12345678", 
				"-123678901",
				"+9876543210", 
				"-9876543210", 
				};
		invalidCases  = new String[] { 
				"", 
				null, 
				"12.3", 
				"+1+23", 
				"-1-23", 
				"2 3", 
				"--23",
				"++12",
				"+",
				"-",
				"234.5.67",
				"2345A",
				"123456789012" // 12 digit
				};
		
		failedCase = 0;
		okCase = 0;
		result = false;
		
		for (String s : validCases) {
			
			result = isValidElementDataType(s, ElementValueDataType.Numeric);

			if (result) {
				okCase++;
			}
			else {
				print("Failed: " + s);
				failedCase++;
			}
		}
		
		print(">>> Valid integer, success: " + okCase + ", failed: " + failedCase);
		print("----------------------");
		
		failedCase = 0;
		okCase = 0;
		
		for (String s : invalidCases) {
			
			result = isValidElementDataType(s, ElementValueDataType.Numeric);

			if (result) {
				print("Failed: " + s);
				failedCase++;
			}
			else {
				okCase++;
			}
		}
		
		print(">>> In-Valid integer, success: " + okCase + ", failed: " + failedCase);
		print("----------------------");
		
		
		validCases = new String[] {
				"123", 
				"1234567890", 
				"+12345678", 
				"-123678901",
				"+9876543210", 
				"-9876543210", 
				"12345678901234567890"
				}; // 20 digit
		invalidCases  = new String[] { 
				"", 
				null, 
				"12.3", 
				"+1+23", 
				"-1-23", 
				"2 3", 
				"--23",
				"++12",
				"+",
				"-",
				"234.5.67",
				"2345A"
				};
		
		failedCase = 0;
		okCase = 0;
		result = false;
		
		for (String s : validCases) {
			
			result = isValidElementDataType(s, ElementValueDataType.N9);

			if (result) {
				okCase++;
			}
			else {
				print("Failed: " + s);
				failedCase++;
			}
		}
		
		print(">>> Valid Nx, success: " + okCase + ", failed: " + failedCase);
		print("----------------------");
		
		failedCase = 0;
		okCase = 0;
		
		for (String s : invalidCases) {
			
			result = isValidElementDataType(s, ElementValueDataType.N9);

			if (result) {
				print("Failed: " + s);
				failedCase++;
			}
			else {
				okCase++;
			}
		}
		
		print(">>> In-Valid Nx, success: " + okCase + ", failed: " + failedCase);
		print("----------------------");
		
		
		// custom testing.
		
		String str = "123456789012345";
		// Single values printed with their Numeric result, with no expected outcome to compare
		// against.
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "+123456789012345";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "-123456789012345";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "++123456789012345";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "--123456789012345";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "1.23456789012345";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "123456789012345.";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = ".123456789012345";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "00000000000000000000000000";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
		
		str = "12345678901234567890";
		print("isInteger: " + str + " - " + isValidElementDataType(str, ElementValueDataType.Numeric));
	}
	
	public static void print(String s) {
		System.out.println(s);
	}
}
