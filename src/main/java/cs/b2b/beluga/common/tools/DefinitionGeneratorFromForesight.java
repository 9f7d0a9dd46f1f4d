/*
 * Converts an XML Schema text into a delimited-parser definition XML.
 * generateDefinitionByForesightSchemaBody indexes the schema's top-level element declarations,
 * finds the root and the EDI format, and calls getElement to build a tree of ComponentUIF and
 * Element nodes. printDefinition then walks that tree and renders Component, Field and SubField
 * tags inside an E2XDefinition envelope that carries the delimiters. The steps share state in
 * instance fields: the element index, the schema prefix, the root name, the format and naming
 * flags, and the trailer buffers. Those fields are not cleared when a call starts.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataType;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.datahandle.XMLUtil;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;

public class DefinitionGeneratorFromForesight {

	String targetNameSpace = "";
	String targetNameSpacePrefix = "ns0";
	String fileDelimiterType = "";
	String delimitedFile_RecordDelimiter = "";
	int delimitedElementSettingDepth = 0; // default: 0
	String delimitedFile_ElementDelimiter = "";
	String delimitedFile_SubElementDelimiter = "";
	boolean isSuppressEmptyNodes = false;
	String codePage = "";
	String escapeChar = ""; // default: <empty>
	String devName = "Jordan";

	/* inner valuable */
	boolean debug = true;
	/**
	 * Top-level element declarations keyed by their name attribute. getElement resolves every ref
	 * attribute through this table, so it must be filled before the tree is built.
	 */
	Hashtable<String, XmlElement> hashElements = new Hashtable<String, XmlElement>();
	Hashtable<String, DataBase> hashDataBases = new Hashtable<String, DataBase>();
	/**
	 * Prefix bound to the XML Schema namespace in the input, colon included (for example "xs:").
	 * getElement matches element tags against it exactly.
	 */
	String xsNamePrefix = "";
	/**
	 * Name of the last top-level element whose name starts with "T-". It marks both the tree root
	 * and the point where printDefinition emits the held-back trailer segments.
	 */
	String rootName = "";

	boolean isUseEdiTagAndSequenceAsName = false;
	boolean isUseSmartTagName = false;
	boolean isOutgoingEDI = true;
	boolean isEdifact = false;
	boolean isX12 = false;

	/**
	 * While this stays true, both naming modes are switched off after format detection. Names then
	 * come straight from the schema, and ObjType, ObjID and ObjOrd are written as attributes.
	 */
	boolean isKeepOriginForesightName = true;

	/**
	 * Sample driver: each assignment to schemaFileName overwrites the previous one, so only the
	 * last path is read. The pretty-printed result is written next to that schema.
	 */
	public static void main(String[] args) {
		String schemaFileName = "D:\\_1_b2b_poc\\_CAR_BL\\IFTMCS_D99B_CAR_IFTMCS_20140813.XSD";
		schemaFileName = "D:\\_1\\__ct\\Translation.xsd"; // EDIFACT
		schemaFileName = "..\\IG\\bl\\310\\CS-SYSINT-CUS-Standard-IG-BL.310.4010_v20161201RENGA.xsd";
		// X12
		schemaFileName = "..\\IG\\bc\\301\\CS_sysint_Cust_X12_BC_301_00400_20160111.xsd";
		String escapeChar = "";
		String subelementDelimiter = "";
		String elementDelimiter = "*";
		// Copied verbatim into the RecordDelimiter attribute; nothing here interprets it.
		String recordDelimiter = "0x27 0x0d 0x0a";
		String devName = "Jordan";
		try {
			DefinitionGeneratorFromForesight util = new DefinitionGeneratorFromForesight();
			String def = util.generateDefinition(schemaFileName, recordDelimiter, elementDelimiter,
					subelementDelimiter, escapeChar, devName);
			System.out.println(def);
			String outfilename = schemaFileName + "-IG-Foresight-Definition.xml";
			FileUtil.writeToFile(outfilename, util.formatXml(def));
			System.out.println("Write to definition file successfully: " + outfilename);
			System.out.println("done.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes declarations, detects the format, builds the tree with getElement and renders it
	 * with printDefinition. The delimiters and devName are only copied into the envelope header
	 * and its leading comment.
	 */
	public String generateDefinitionByForesightSchemaBody(String foresightSchemaBody, String recordDelimiter,
			String elementDelimiter, String subelementDelimiter, String escapeChar, String devName) throws Exception {
		boolean isOutputForesightXML = false;
		// find out xs name prefix: xmlns:xsd="http://www.w3.org/2001/XMLSchema"
		// or xmlns:xs="http://www.w3.org/2001/XMLSchema"
		String _pfxOfXs = foresightSchemaBody
				.substring(0, foresightSchemaBody.indexOf("=\"http://www.w3.org/2001/XMLSchema\""));
		xsNamePrefix = _pfxOfXs.substring(_pfxOfXs.lastIndexOf(":") + 1);
		xsNamePrefix += ":";

		// read list of element
		FileReaderXML xr = new FileReaderXML(foresightSchemaBody, true);
		// Only direct children of the schema root are scanned, and only tags ending in ":element"
		// are indexed. A declaration written without a prefix is therefore never indexed.
		for (XmlElement _xe : xr.xe.list) {
			String tag = _xe.tag;
			String name = _xe.getAttributeVal("name");
			if (tag.endsWith(":element")) {
				if (name.startsWith("T-")) {
					rootName = name; // <x:element name="T-ARUS" type="T-SHP" />
				}
				// The three codes are the default values of attributes with those names inside the
				// declaration. A missing ObjType becomes "e", which getElement treats as a data
				// element.
				_xe.ObjID = findInRefMode(_xe, "ObjID");
				_xe.ObjType = findInRefMode(_xe, "ObjType");
				_xe.ObjOrd = findInRefMode(_xe, "ObjOrd");
				if (_xe.ObjType.length() == 0)
					_xe.ObjType = "e";
				// A later declaration with the same name replaces an earlier one.
				hashElements.put(name, _xe);
			}
		}
		print("Root name: " + rootName);
		if (DataUtil.isEmpty(rootName)) {
			throw new Exception("Can't find out root name.");
		}
		// The part after "T-" decides the format. "T-310" parses as an integer, so the input is
		// X12 with tag-and-sequence names. "T-ARUS" fails to parse, so the input is EDIFACT with
		// smart names.
		String checkFmt = rootName;
		if (checkFmt.startsWith("T-")) {
			checkFmt = checkFmt.substring(2);
			try {
				Integer.parseInt(checkFmt);
				isX12 = true;
				isUseEdiTagAndSequenceAsName = true;
				isUseSmartTagName = false;
			} catch (Exception exf) {
				isEdifact = true;
				isUseEdiTagAndSequenceAsName = false;
				isUseSmartTagName = true;
			}
		}
		// This runs after detection, so isX12 and isEdifact still control the envelope attributes
		// while both naming modes are forced off.
		if (isKeepOriginForesightName) {
			isUseEdiTagAndSequenceAsName = false;
			isUseSmartTagName = false;
		}
		print(">> Format: " + (isX12 ? "X.12" : "") + (isEdifact ? "Edifact" : ""));

		XmlElement root = hashElements.get(rootName);
		// The new component has an empty tagXMLNodeName, so getElement copies the root's name and
		// codes onto it.
		ComponentUIF cc = new ComponentUIF();
		getElement(root, cc);

		// isSuppressEmptyNodes is always written as true here, whatever the field holds. isX12 is
		// written only when the input is not EDIFACT, and isOutputForesightXML never, since the
		// local flag stays false.
		String definitionEnvelopHeader = "<!-- Beluga Parser Definition XML -->\r\n<!-- Created By: " + devName
				+ " -->\r\n" + "<E2XDefinition " + "EscapeChar=\"" + escapeChar + "\" ElementType=\"delimited\" "
				+ "RecordDelimiter=\"" + recordDelimiter + "\" ElementDelimiter=\"" + elementDelimiter + "\" "
				+ "SubElementDelimiter=\"" + subelementDelimiter + "\"" + " isSuppressEmptyNodes=\"true\" "
				+ (isEdifact ? "isEdifact=\"true\" " : "") + (isX12 && !isEdifact ? "isX12=\"true\" " : "")
				+ (isOutputForesightXML ? "isOutputForesightXML=\"true\" " : "")
				+ "xmlns=\"http://www.cargosmart.com/b2b/transformparser/e2x\" isFieldValueTrimRightSpace=\"false\" OutXMLTargetNameSpace=\"\" OutXMLTargetNameSpacePrefix=\"\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";

		String definitionEnvelopTailer = "\r\n" + "</E2XDefinition>\r\n";

		// Depth 1 marks the root, so printDefinition gives it no TagIdentifier.
		String def = printDefinition(cc, 1, 1);
		def = definitionEnvelopHeader + def + definitionEnvelopTailer;
		return def;
	}

	public String generateDefinition(String schemaFileName, String recordDelimiter, String elementDelimiter,
			String subelementDelimiter, String escapeChar, String devName) throws Exception {
		String schemaBody = FileUtil.readFileToString(schemaFileName, "utf-8");
		return generateDefinitionByForesightSchemaBody(schemaBody, recordDelimiter, elementDelimiter,
				subelementDelimiter, escapeChar, devName);
	}

	/**
	 * Parses and re-serialises the text through XMLUtil to indent it; only the sample driver calls
	 * it.
	 */
	private String formatXml(String xml) {
		Document doc = XMLUtil.parseXmlFile(xml);
		return XMLUtil.format(doc, true);

	}

	/**
	 * Builds the tag name used in the output. With both naming modes off, it only prefixes names
	 * that start with a digit.
	 */
	public String getDefinitionName(DataBase data, int eleSequence) throws Exception {
		String _name = data.tagXMLNodeName;
		if (data instanceof Element) {
			_name = ((Element) data).name;
		}

		String _objId = data.ObjID;
		String _objType = data.ObjType;
		_objType = _objType == null ? "" : _objType;
		// Keeps the text between the first "-" and the next "_". For example "S-BEG_2" becomes
		// "BEG_2", then "BEG". Both type branches apply the same cut.
		if (isUseEdiTagAndSequenceAsName || isUseSmartTagName) {
			// strip the name down to the part between "-" and "_"
			if (_objType.equalsIgnoreCase("t") || _objType.equalsIgnoreCase("l") || _objType.equalsIgnoreCase("I")
					|| _objType.equalsIgnoreCase("s") || _objType.equalsIgnoreCase("G")) {
				if (_name.contains("-"))
					_name = _name.substring(_name.indexOf("-") + 1);
				if (_name.contains("_"))
					_name = _name.substring(0, _name.indexOf("_"));
			} else if (_objType.equalsIgnoreCase("c") || _objType.equalsIgnoreCase("e")) {
				if (_name.contains("-"))
					_name = _name.substring(_name.indexOf("-") + 1);
				if (_name.contains("_"))
					_name = _name.substring(0, _name.indexOf("_"));
			}
		}
		// Smart naming: the ObjID, or the name when ObjID is empty, without its text up to the
		// first "-". Elements get a two-digit position, so ObjID "1050" at position 3 gives
		// "1050_03". Loops get ObjID + "_" + name, and other components get the ObjID alone.
		if (isUseSmartTagName) {
			if (DataUtil.isEmpty(_objId))
				_objId = _name;
			if (_objId.contains("-"))
				_objId = _objId.substring(_objId.indexOf("-") + 1);
			if (!_objType.equalsIgnoreCase("l")) { // not SegmentGroupLoop
				if (data instanceof Element) { // if type = Element, append
												// sequence
					_name = _objId + "_"
							+ (eleSequence > 9 ? eleSequence + "" : "0" + eleSequence);
				} else {
					_name = _objId;
				}
			} else { // in segment group, prefix with the ObjID
				_name = (_objId + "_" + _name);
			}

			// fix up name
			if (DataUtil.isEmpty(_objType) || _objType.equalsIgnoreCase("e")) {
				// A data-element name that begins with a digit is given an "E" prefix, so
				// "1050_03" becomes "E1050_03". An empty name makes charAt throw.
				char firstChar = _name.charAt(0);
				if (firstChar >= '0' && firstChar <= '9') { // E<nnn>
					_name = "E" + _name;
				}
			}
		}
		// Applies in every mode: a name starting with a digit gets the upper-cased ObjType in
		// front, so "310" with ObjType "t" becomes "T310". With an empty ObjType the name is
		// unchanged.
		if (_name.charAt(0) >= '0' && _name.charAt(0) <= '9') { // number
			_name = _objType.toUpperCase() + _name;
		}
		return _name;
	}

	/**
	 * Rendered fragments of the S-IEA, S-GE, S-UNZ and S-UNE nodes. They are held here instead of
	 * being written in place, and are appended once the root closes.
	 */
	String S_IEA = "";
	String S_GE = "";
	String S_UNZ = "";
	String S_UNE = "";

	/**
	 * Renders one node and its subtree recursively. loopIndex is the depth, with the root at 1,
	 * and eleSequence is the node's 1-based position under its parent.
	 */
	private String printDefinition(DataBase data, int loopIndex, int eleSequence) throws Exception {
		StringBuilder out = new StringBuilder();
		String _name = getDefinitionName(data, eleSequence);

		if (data instanceof ComponentUIF) {
			String _objId = data.ObjID;
			String _objType = data.ObjType;
			boolean isLoopEDIEnv = false;
			boolean isLoopComposite = false;
			ComponentUIF com = (ComponentUIF) data;
			if (_objType != null && (_objType.equalsIgnoreCase("I") || _objType.equalsIgnoreCase("G")))
				isLoopEDIEnv = true;
			if (_objType != null && _objType.equalsIgnoreCase("l"))
				isLoopComposite = true;
			// for transaction envelop behaviour
			if (_objId != null && (_objId.equals("ST") || _objId.equals("UNH"))) {
				out.append(
						"<!-- for txn envelop behavior, when IsTransactionEnvelope='true', then OnValidationFailBehaviour possible value are: 'FailCompleteMessage' or 'IgnoreProblematicTransactions' -->");
				out.append("<Component Name=\"").append(_objId.equals("UNH") ? "Group_" : "Loop_").append(_name + "\" ")
						.append(isOutgoingEDI ? ""
								: "IsTransactionEnvelope=\"true\" OnValidationFailBehaviour=\"FailCompleteMessage\"")
						.append(" maxOccurs=\"unbounded\" >");
			}
			// Segment Group - <Component > or <Component Loop>
			if (!isLoopEDIEnv) {
				// The "Loop_" prefix is used only for composite loops when smart naming is off.
				out.append("<Component Name=\"").append((isLoopComposite && !isUseSmartTagName ? "Loop_" : "") + _name)
						.append("\" ");

				// main loop printing
				if (loopIndex != 1) {
					if (isLoopComposite) { // for composite loop element
						out.append(data.ObjID.length() > 0 ? "ObjID=\"" + data.ObjID + "\" " : "");
						data.ObjID = "";
					} else { // for component (segment or segment group)
						out.append(DataUtil.isEmpty(data.getFirstTag()) ? "" : "TagIdentifier=\"" + data.getFirstTag() + "\" ");
					}
				}
				// Occurrence attributes are written only when they differ from 1. Unbounded
				// arrives from getElement as 99999999.
				out.append(data.minOccurs != 1 ? "minOccurs=\"" + data.minOccurs + "\" " : "")
						.append(data.maxOccurs != 1 ? "maxOccurs=\"" + data.maxOccurs + "\" " : "");
				if (!isUseEdiTagAndSequenceAsName && !isUseSmartTagName) {
					out.append(data.ObjType.length() > 0 ? "ObjType=\"" + data.ObjType + "\" " : "")
							.append(data.ObjID.length() > 0 ? "ObjID=\"" + data.ObjID + "\" " : "")
							.append(data.ObjOrd.length() > 0 ? "ObjOrd=\"" + data.ObjOrd + "\" " : "");
				}
				out.append(" >");
			}

			// Each child records this component as its parent and is rendered one level deeper,
			// with its 1-based index as its sequence.
			for (int i = 0; com.subLineElements != null && i < com.subLineElements.size(); i++) {
				DataBase _sd = com.subLineElements.get(i);
				_sd.fatherInstance = com;
				out.append(printDefinition(_sd, loopIndex + 1, i + 1));
			}
			// at the root, close it and append the deferred envelope trailer segments
			if (data.tagXMLNodeName.equalsIgnoreCase(rootName)) {
				out.append("</Component>");
				// postProcessRegion
				out.append(S_GE).append(S_IEA);
				out.append(S_UNE).append(S_UNZ);
				S_GE = "";
				S_IEA = "";
				S_UNE = "";
				S_UNZ = "";
			}

			// end
			if (!isLoopEDIEnv) {
				out.append("</Component>");
			}

			// envelope trailer segments are held back and written after the root
			if (data.tagXMLNodeName.equalsIgnoreCase("S-IEA")) {
				S_IEA = out.toString();
				out.setLength(0);
			}
			if (data.tagXMLNodeName.equalsIgnoreCase("S-GE")) {
				S_GE = out.toString();
				out.setLength(0);
			}
			if (data.tagXMLNodeName.equalsIgnoreCase("S-UNZ")) {
				S_UNZ = out.toString();
				out.setLength(0);
			}
			if (data.tagXMLNodeName.equalsIgnoreCase("S-UNE")) {
				S_UNE = out.toString();
				out.setLength(0);
			}

		} else { // element
			Element _e = (Element) data;
			// The X12 naming mode appends the two-digit position, for example "BEG" at position 3
			// gives "BEG_03". In smart mode, UNA fields are renamed to "UNA_" plus the position.
			if (isUseEdiTagAndSequenceAsName) {
				_name += "_" + (eleSequence > 9 ? eleSequence + "" : "0" + eleSequence);
			} else if (isUseSmartTagName && _name.startsWith("UNA")) {
				_name = "UNA_" + (eleSequence > 9 ? eleSequence + "" : "0" + eleSequence);
			}
			out.append("<Field Name=\"").append(_name).append("\" ")
					.append(data.minOccurs != 1 ? "minOccurs=\"" + data.minOccurs + "\" " : "")
					.append(data.maxOccurs != 1 ? "maxOccurs=\"" + data.maxOccurs + "\" " : "");
			if (!isUseEdiTagAndSequenceAsName && !isUseSmartTagName) {
				out.append(data.ObjType.length() > 0 ? "ObjType=\"" + data.ObjType + "\" " : "")
						.append(data.ObjID.length() > 0 ? "ObjID=\"" + data.ObjID + "\" " : "")
						.append(data.ObjOrd.length() > 0 ? "ObjOrd=\"" + data.ObjOrd + "\" " : "");
			}
			out.append(">");
			// Only the direct sub-elements of a composite become SubField tags; their own
			// sub-elements are not rendered here.
			for (int i = 0; _e.subElementList != null && i < _e.subElementList.size(); i++) {
				Element _sube = _e.subElementList.get(i);
				String _subName = getDefinitionName(_sube, i + 1);
				// A one-digit position is zero-padded, so 3 becomes "03" while 12 stays "12".
				String _subSeq = (i + 1) + "";
				if (_subSeq.length() == 1) {
					_subSeq = "0" + _subSeq;
				}
				if (isUseEdiTagAndSequenceAsName) {
					_subName = _subName + "_" + _subSeq;
				} else if (isUseSmartTagName) {
					// Smart mode drops any suffix from the first "_" onward, removes dashes and
					// appends the padded position. For example "E1131_02" becomes "E1131" and then
					// "E1131_02".
					if (_subName.indexOf("_") > 0)
						_subName = _subName.substring(0, _subName.indexOf("_"));
					_subName = _subName.replace("-", "") + "_" + _subSeq;
				}
				out.append("<SubField Name=\"").append(_subName).append("\" ")
						.append(_sube.minOccurs != 1 ? "minOccurs=\"" + _sube.minOccurs + "\" " : "")
						.append(_sube.maxOccurs != 1 ? "maxOccurs=\"" + _sube.maxOccurs + "\" " : "");
				if (!isUseEdiTagAndSequenceAsName && !isUseSmartTagName) {
					out.append(_sube.ObjType.length() > 0 ? "ObjType=\"" + _sube.ObjType + "\" " : "")
							.append(_sube.ObjID.length() > 0 ? "ObjID=\"" + _sube.ObjID + "\" " : "")
							.append(_sube.ObjOrd.length() > 0 ? "ObjOrd=\"" + _sube.ObjOrd + "\" " : "");
				}
				out.append(" />");
			}
			out.append("</Field>");
		}
		return out.toString();
	}

	/**
	 * Walks a schema node and attaches what it finds to db. Referenced or inline element
	 * declarations become children; every other tag (complexType, sequence, choice and so on) is
	 * walked with the same db, so those wrappers leave no node of their own.
	 */
	private void getElement(XmlElement xe, DataBase db) throws Exception {

		// set basic
		if (DataUtil.isEmpty(db.tagXMLNodeName)) {
			String _name = xe.getAttributeVal("name");
			db.tagXMLNodeName = _name;
			// Collects the tag used later as TagIdentifier. Type "t" gets none, and a segment
			// whose ObjID contains "UNA" uses "UNA" itself.
			if (!xe.ObjType.equals("t")) {
				if (xe.ObjType.equals("S") && xe.ObjID.contains("UNA")) {
					db.addMyTag("UNA");
				} else if (DataUtil.isNotEmpty(xe.ObjID)) {
					db.addMyTag(xe.ObjID);
				}
			}
			// assign ObjID/Type/Ord
			if (DataUtil.isNotEmpty(xe.ObjID)) {
				db.ObjID = xe.ObjID;
			}
			if (DataUtil.isNotEmpty(xe.ObjType)) {
				db.ObjType = xe.ObjType;
			}
			if (DataUtil.isNotEmpty(xe.ObjOrd)) {
				db.ObjOrd = xe.ObjOrd;
			}
		}

		if (xe.list == null)
			return;
		String _eletag = xsNamePrefix + "element"; // <x:element
		for (XmlElement _xe : xe.list) {
			if (_xe.tag.equals(_eletag)) {
				// <x:element ref="E-1050" minOccurs="0"/>
				// <x:element ref="E-1052" minOccurs="0" maxOccurs="10"/>
				String realtype = _xe.getAttributeVal("ref");
				String minOccurs = _xe.getAttributeVal("minOccurs");
				// A missing or blank minOccurs or maxOccurs means 1, and "unbounded" becomes
				// 99999999. Any other non-numeric value makes Integer.parseInt throw.
				minOccurs = (minOccurs == null) || minOccurs.trim().length() == 0 ? "1" : minOccurs;
				String maxOccurs = _xe.getAttributeVal("maxOccurs");
				maxOccurs = (maxOccurs == null) || maxOccurs.trim().length() == 0 ? "1" : maxOccurs;
				maxOccurs = maxOccurs.equals("unbounded") ? "99999999" : maxOccurs;
				if (DataUtil.isNotEmpty(realtype)) {
					// A ref must name an indexed top-level declaration; otherwise the walk stops
					// with an exception.
					XmlElement _rtype = hashElements.get(realtype);
					if (_rtype == null) {
						throw new Exception("Can't find out element define in xsd: " + _xe.tag + ", refType: " + realtype);
					}

					String _name = _rtype.getAttributeVal("name");
					if (_rtype.ObjType.equals("t") || _rtype.ObjType.equals("S") || _rtype.ObjType.equals("G")
							|| _rtype.ObjType.equals("s") || _rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")) {
						// *************** segment(s) branch ****************
						ComponentUIF cc = new ComponentUIF();
						cc.minOccurs = Integer.parseInt(minOccurs);
						cc.maxOccurs = Integer.parseInt(maxOccurs);
						if (_rtype.ObjType.equals("t")) {
							db.lineType = DataType.SegmentGroup;
						} else if (_rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")) {
							db.lineType = DataType.SegmentGroup;
						} else {
							db.lineType = DataType.Segment;
						}
						// for sub elements
						getElement(_rtype, cc);
						((ComponentUIF) db).subLineElements.add(cc);
					} else if (_rtype.ObjType.equals("c") || _rtype.ObjType.equals("e") || _rtype.ObjType.equals("")) {
						// ***************** DE branch *************************
						Element ele = new Element();
						// Types c, e and empty become an Element. It is added to the component's
						// children or, when db is itself an Element, to that element's sub-element
						// list, which is created on first use.
						ele.lineType = DataType.Element;
						ele.minOccurs = Integer.parseInt(minOccurs);
						ele.maxOccurs = Integer.parseInt(maxOccurs);
						setElementInfo(_rtype, ele);
						if (db instanceof ComponentUIF) {
							((ComponentUIF) db).subLineElements.add(ele);
						} else {
							Element _eee = (Element) db;
							if (_eee.subElementList == null) {
								_eee.subElementList = new ArrayList<Element>();
							}
							_eee.subElementList.add(ele);
						}
					} else {
						throw new Exception("No support ObjType for element: " + _name);
					}

				} else { //// C_xxx branch
					// An element declared inline has no ref. Its codes come from findMixMode on
					// its own nested complexType, with ObjType defaulting to "e", and it is then
					// classified like a referenced declaration.
					XmlElement _rtype = _xe;
					String _name = _rtype.getAttributeVal("name");
					// extract ObjID/Type/Ord
					_xe.ObjID = this.findMixMode(_xe, "ObjID");
					_xe.ObjType = this.findMixMode(_xe, "ObjType");
					_xe.ObjOrd = this.findMixMode(_xe, "ObjOrd");
					if (_xe.ObjType.length() == 0)
						_xe.ObjType = "e";

					// *************** segment(s) branch ****************
					if (_rtype.ObjType.equals("t") || _rtype.ObjType.equals("S") || _rtype.ObjType.equals("G")
							|| _rtype.ObjType.equals("s") || _rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")) {
						ComponentUIF cc = new ComponentUIF();
						cc.minOccurs = Integer.parseInt(minOccurs);
						cc.maxOccurs = Integer.parseInt(maxOccurs);
						if (_rtype.ObjType.equals("t")) {
							db.lineType = DataType.SegmentGroup;
						} else if (_rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")) {
							db.lineType = DataType.SegmentGroup;
						} else {
							db.lineType = DataType.Segment;
						}
						// for sub elements
						getElement(_rtype, cc);
						((ComponentUIF) db).subLineElements.add(cc);
					} else if (_rtype.ObjType.equals("c") || _rtype.ObjType.equals("e") || _rtype.ObjType.equals("")) {
						// ***************** DE branch *************************
						Element ele = new Element();
						ele.lineType = DataType.Element;
						ele.minOccurs = Integer.parseInt(minOccurs);
						ele.maxOccurs = Integer.parseInt(maxOccurs);
						setElementInfo(_rtype, ele);
						if (db instanceof ComponentUIF) {
							((ComponentUIF) db).subLineElements.add(ele);
						} else {
							Element _eee = (Element) db;
							if (_eee.subElementList == null) {
								_eee.subElementList = new ArrayList<Element>();
							}
							_eee.subElementList.add(ele);
						}
					} else {
						throw new Exception("No support ObjType for element: " + _name);
					}
				}
			}
			// branch of x:complexType, x:sequence, x:choice
			else {
				getElement(_xe, db);
			}
		}
	}

	/**
	 * Walks the declaration's children with the Element as target, so nested element references
	 * become its sub-elements. The codes are copied afterwards, so they override anything the walk
	 * set on ele.
	 */
	private void setElementInfo(XmlElement xe, Element ele) throws Exception {
		ele.name = xe.getAttributeVal("name");
		if (xe.list != null) {
			for (XmlElement _sxe : xe.list) {
				getElement(_sxe, ele);
			}
		}
		ele.ObjID = xe.ObjID;
		ele.ObjType = xe.ObjType;
		ele.ObjOrd = xe.ObjOrd;
	}

	/**
	 * Looks for an attribute declaration named type and returns its default. It checks the node
	 * itself, then its direct children from last to first, then recurses into each grandchild. The
	 * first non-empty value found wins, and "" means not found.
	 */
	public String findInRefMode(XmlElement xe, String type) {
		if (xe == null)
			return "";
		if (xe.tag.contains("attribute") && xe.getAttributeVal("name").equals(type)) {
			return xe.getAttributeVal("default");
		}
		if (xe.list == null)
			return "";
		for (int i = xe.list.size() - 1; i >= 0; i--) {
			XmlElement x = xe.list.get(i);
			if (x.tag.contains("attribute") && x.getAttributeVal("name").equals(type)) {
				return x.getAttributeVal("default");
			}
		}
		for (int i = xe.list.size() - 1; i >= 0; i--) {
			XmlElement x = xe.list.get(i);
			if (x.list != null && x.list.size() > 0) {
				for (XmlElement x2 : x.list) {
					String ss = this.findInRefMode(x2, type);
					if (DataUtil.isNotEmpty(ss))
						return ss;
				}
			}
		}
		return "";
	}

	/**
	 * First checks attributes placed directly inside a complexType child. If none match, it looks
	 * in the list reached through the first child of the first child of that complexType. It
	 * returns the first default found, or "".
	 */
	private String findMixMode(XmlElement xe, String type) {
		if (xe == null)
			return "";
		String ret = null;
		if (xe.list != null && xe.list.size() > 0) {
			for (XmlElement _xe1 : xe.list) {
				if (_xe1.tag.contains("complexType")) {
					for (XmlElement _xe2 : _xe1.list) {
						if (_xe2.tag.contains("attribute") && _xe2.getAttributeVal("name").equals(type)) {
							ret = _xe2.getAttributeVal("default");
							break;
						}
					}
				}
				if (ret != null)
					break;
			}
		}
		if (ret == null && xe.list != null) {
			// attributes nested deeper inside the complexType
			for (XmlElement _xe1 : xe.list) {
				if (_xe1.tag.contains("complexType")) {
					for (XmlElement _xe2 : _xe1.list.get(0).list.get(0).list) {
						if (_xe2.tag.contains("attribute") && _xe2.getAttributeVal("name").equals(type)) {
							ret = _xe2.getAttributeVal("default");
							break;
						}
					}
				}
				if (ret != null)
					break;
			}
		}
		if (ret == null)
			return "";
		else
			return ret;

	}

	/**
	 * Prints only while debug is true, and it starts out true.
	 */
	private void print(String message) {
		if (debug)
			System.out.println(message);
	}
}
