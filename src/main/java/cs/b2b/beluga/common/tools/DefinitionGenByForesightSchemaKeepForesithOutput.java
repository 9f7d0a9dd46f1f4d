/*
 * Converts an XML schema whose element declarations carry ObjID, ObjType and ObjOrd attribute
 * defaults into delimited-parser definition XML. generateDefinition reads the file, and
 * generateDefinitionByForesightSchemaBody derives the schema prefix and indexes every named
 * element in hashElements. It then picks the "T-" root, tells X12 from EDIFACT, and lets
 * getElement and setElementInfo recurse into a tree of ComponentUIF and Element nodes.
 * printDefinition renders that tree inside a fixed envelope. Shared instance state (hashElements,
 * rootName, xsNamePrefix, sefBody and the S_* buffers) ties the steps together. sefBody must be
 * set before generation for numeric length lookup to work.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataType;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.ElementValueDataType;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.datahandle.XMLUtil;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DefinitionGenByForesightSchemaKeepForesithOutput {
	
	/**
	 * Format settings that the detected* and checkEscapeChar methods fill from a schema tree;
	 * generation takes its delimiters as parameters instead, but checkElementType reads the
	 * sub-element delimiter.
	 */
	String targetNameSpace = "";
	String targetNameSpacePrefix = "ns0";
	String fileDelimiterType = "";
	String delimitedFile_RecordDelimiter = "";
	int delimitedElementSettingDepth = 0;
	String delimitedFile_ElementDelimiter = "";
	String delimitedFile_SubElementDelimiter = "";
	boolean isSuppressEmptyNodes = false;
	String codePage = "";
	String escapeChar = "";
	String devName = "Jordan";
	boolean debug = true;
	
	/**
	 * Element declarations keyed by their name attribute, so that ref="..." values can be
	 * resolved; a later declaration with the same name replaces an earlier one.
	 */
	Hashtable<String,XmlElement> hashElements = new Hashtable<String,XmlElement>();
	Hashtable<String,DataBase> hashDataBases = new Hashtable<String,DataBase>();
	/**
	 * Holds the schema prefix with its trailing colon, e.g. "xse:", so that appending "element"
	 * gives the exact tag "xse:element".
	 */
	String xsNamePrefix = "";
	String rootName = "";
	/**
	 * Raw text of a file with lines such as id=N2,1,4, searched by getNumericLenghInfo; left null,
	 * numeric types get no fallback lengths.
	 */
	String sefBody = null;
	/**
	 * When true, printDefinition also writes the ObjType, ObjID and ObjOrd metadata as attributes
	 * on each Component, Field and SubField.
	 */
	boolean isOutputForesightAttributes = false;
	
	/**
	 * Manual entry point: each later assignment overwrites the one before, so only the last
	 * schemaFileName value is processed.
	 */
	public static void main(String[] args){
		String schemaFileName = "D:/_1_Beluga/foresight_315/New_315_4010_CARR_20140804.xsd";
		schemaFileName = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\bc\\301\\test\\CS_sysint_Cust_X12_BC_301_00400_20160111.xsd";
		schemaFileName = "..\\IG\\bl\\310\\CS-SYSINT-CUS-Standard-IG-BL.310.4010_v20161201SMPL.xsd";
		schemaFileName = "..\\IG\\bl\\edifact\\D99B_IFTMCS.xsd";
		schemaFileName = "..\\IG\\bc\\edifact\\CS-SYSINT-CUST-BC-IFTMBC_D99B_20151020_IFTMBC.xsd";
		schemaFileName = "D:\\_1\\__dev\\casey\\in_si_1.0\\EFT_D99B_CUS_170117atstu-EDISIM_IFTMIN.xsd";
		schemaFileName = "..\\IG\\bc\\d96b\\CS-SYSINT-CUST-BC-IFTMBC_D96B_20151020.xsd";
 		
		schemaFileName = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\si\\CUS_4010_304\\CS-SYSINT-CUST-SI-304-4010-20170104-tstu.xsd";
		schemaFileName = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\bl\\310_4050\\CS-SYSINT-CUS-BL-310-4050_20140730_Morgan_310.xsd";
		schemaFileName = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\br\\CUS_D99B_IFTMBF\\New_CS-SYSINT-CUST-BR-IFTMBF_D99B_20140228aXY_IFTMBF.xsd";
		
		schemaFileName = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\iftmin\\outgoing\\CS-SYSINT-CARR-SI-IFTMIN-D99B_20170120.XSD";
		
		String sefFileName = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\br\\CUS_D99B_IFTMBF\\New_CS-SYSINT-CUST-BR-IFTMBF_D99B_20140228aXY_IFTMBF.xsd";
		// An empty name leaves sefBody null, so no numeric length lookup takes place.
		sefFileName = "";
		String escapeChar = "?";
		String subelementDelimiter = ":";
		String elementDelimiter = "+";
 		// Passed through unchanged as the RecordDelimiter attribute text.
 		String recordDelimiter = "0x27";
 		String devName = "Morgan";
		try{
			DefinitionGenByForesightSchemaKeepForesithOutput util = new DefinitionGenByForesightSchemaKeepForesithOutput();
			if(DataUtil.isNotEmpty(sefFileName)) {
				util.sefBody = FileUtil.readBigFileContentDirectly(sefFileName);
			}
			String def = util.generateDefinition(util, schemaFileName, recordDelimiter,elementDelimiter,
				subelementDelimiter,escapeChar,devName);
			System.out.println(def);
			// The output file sits beside the schema, with a suffix added to the schema's full
			// path.
			String outfilename = schemaFileName + "-foresight-definition.xml";
			
			FileUtil.writeToFile(outfilename ,util.formatXml(def));
			System.out.println("Write to definition file successfully: " + outfilename);
			System.out.println("done.");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//generate definition xml from foresight schema body 
	public String generateDefinitionByForesightSchemaBody(DefinitionGenByForesightSchemaKeepForesithOutput util, 
		String foresightSchemaBody,
		String recordDelimiter,String elementDelimiter,
		String subelementDelimiter,String escapeChar,String devName) throws Exception {
		boolean isOutputForesightXML = true;
		// Takes the text before the first namespace declaration bound to the XML Schema URI, e.g.
		// "<xse:schema xmlns:xse"; if the URI is absent, indexOf returns -1 and substring throws.
		String _pfxOfXs = foresightSchemaBody.substring(0,foresightSchemaBody.indexOf("=\"http://www.w3.org/2001/XMLSchema\""));
		// The text after the last colon of that slice is the prefix, e.g. "xse", to which a colon
		// is then added.
		this.xsNamePrefix =_pfxOfXs.substring(_pfxOfXs.lastIndexOf(":")+1);
		xsNamePrefix += ":";
		FileReaderXML xr = new FileReaderXML(foresightSchemaBody, true);
		// This indexing pass must finish before getElement runs, because resolving a ref looks the
		// target up in hashElements.
		for(XmlElement _xe : xr.xe.list) { //search all element tags and put to hash first
  			String tag = _xe.tag;
			String name = _xe.getAttributeVal("name");
			if(tag.endsWith(":element")) { //T-0200 S-BGM
				// If several names start with "T-", the last one seen becomes the root.
				if(name.startsWith("T-")) rootName = name;
				_xe.ObjID = findInRefMode(_xe,"ObjID");
				_xe.ObjType = findInRefMode(_xe,"ObjType"); //Element
				_xe.ObjOrd = findInRefMode(_xe,"ObjOrd");
				_xe.ObjBaseDataType = findForesightDataType(_xe);
				
				// A declaration without ObjType is defaulted to "e", so getElement later handles
				// it as a field.
				if(_xe.ObjType.length() == 0) _xe.ObjType = "e"; //no ObjType found, treat as element
				hashElements.put(name, _xe);
  			}
		}
		
		print("Root name: " + this.rootName); 
		if(DataUtil.isEmpty(this.rootName)) throw new Exception("Can't find out root name.");
		boolean isEdifact  = false; boolean isX12 = false;
		// Example: "T-0200" leaves "0200", which parses, so the format is X12; "T-0202a" fails to
		// parse, so it is EDIFACT. Since rootName always starts with "T-", exactly one flag is
		// set.
		String checkFmt = this.rootName;// "T-0202a"
		if(checkFmt.startsWith("T-")) {
			checkFmt = checkFmt.substring(2);//0202a, 0800;
			try{
				Integer.parseInt(checkFmt);
				isX12 = true;
			} catch(Exception exf) {
				isEdifact = true;
			}
		}
		print(">> Format: " + (isX12 ? "X.12":"") + (isEdifact ? "Edifact":""));
		XmlElement root = this.hashElements.get(this.rootName);
		// cc starts without a name, so the first getElement call names it after the root and reads
		// the root's metadata.
		ComponentUIF cc = new ComponentUIF();
		this.getElement(root, cc);
		
		// The envelope always writes isSuppressEmptyNodes="true", whatever the field holds. The
		// two opening Component wrappers are closed by definitionEnvelopTailer.
		String definitionEnvelopHeader = "<!-- Beluga Parser Definition XML -->\r\n" + 
				"<!-- Created By: " + devName + " -->\r\n"+ 
				"<E2XDefinition EscapeChar=\""+escapeChar+"\" ElementType=\"delimited\" "+
					"RecordDelimiter=\"" + recordDelimiter + "\" " + 
					"ElementDelimiter=\"" + elementDelimiter +"\" "+
					"SubElementDelimiter=\"" + subelementDelimiter + "\" " + 
					"isSuppressEmptyNodes=\"true\" "+
					(isEdifact ? "isEdifact=\"true\" ":"")+
					((isX12 && !isEdifact) ? "isX12=\"true\" ":"")+
					(isOutputForesightXML ? "isOutputForesightXML=\"true\" " : "") +
					"xmlns=\"http://www.cargosmart.com/b2b/transformparser/e2x\" " +
					"isFieldValueTrimRightSpace=\"true\" " +
					"OutXMLTargetNameSpace=\"\" " +
					"OutXMLTargetNameSpacePrefix=\"\" " +
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
				">" +
				"<Component Name=\"Transactions\">"+
				"<Component Name=\"Reordered-Transaction\">";
		
		String definitionEnvelopTailer = "\r\n</Component></Component></E2XDefinition>\r\n";
		
		// loopIndex 1 marks the root component, which is the only one that gets the
		// transaction-envelope attributes.
		String def = this.printDefinition(cc,1);
		def = definitionEnvelopHeader + def + definitionEnvelopTailer;
		
		return def;
	}
	
	public String generateDefinition(DefinitionGenByForesightSchemaKeepForesithOutput util, String schemaFileName,
		String recordDelimiter,String elementDelimiter,
		String subelementDelimiter,String escapeChar,String devName) throws Exception{
		  
		String schemaBody = FileUtil.readFileToString(schemaFileName, "utf-8");
		return generateDefinitionByForesightSchemaBody(util, schemaBody,recordDelimiter,elementDelimiter,
				subelementDelimiter,escapeChar,devName);  
	}
	  
	private String formatXml(String s){
		Document doc = XMLUtil.parseXmlFile(s);
		return XMLUtil.format(doc, true);
	}
	
	/**
	 * Buffers for trailer segments that printDefinition moves to the end of the root component;
	 * S_UNE and S_UNZ are appended at the same point.
	 */
	String S_IEA = "";
	String S_GE = "";
	String S_UNZ = "";
	String S_UNE = "";
	/**
	 * Renders one node and its children depth-first, with loopIndex one deeper per level. A
	 * ComponentUIF becomes a Component element; anything else is cast to Element and becomes a
	 * Field with SubFields.
	 */
	public String printDefinition(DataBase data, int loopIndex) throws Exception {
		StringBuilder out = new StringBuilder();
		if(data instanceof ComponentUIF) {
			out.append("<Component Name=\""+data.tagXMLNodeName+"\" ");
			// Loop components ("l") get no TagIdentifier, since a loop has no leading tag of its
			// own.
			if(data.ObjType == null || !data.ObjType.equals("l")) {
				out.append(DataUtil.isEmpty(data.getFirstTag()) ? "" : "TagIdentifier=\"" + data.getFirstTag() + "\" ");
			}  
			// minOccurs and maxOccurs are written only when they differ from the default of 1.
			out.append(data.minOccurs == 1 ? "" : "minOccurs=\"" + data.minOccurs + "\" ");
			out.append(data.maxOccurs == 1 ? "" : "maxOccurs=\"" + data.maxOccurs + "\" ");
			//for debug
			if(isOutputForesightAttributes) {
				out.append(data.ObjType.length() > 0 ? "ObjType=" + "\"" + data.ObjType + "\" ":"");
				out.append(data.ObjID.length() > 0 ? "ObjID=" + "\"" + data.ObjID + "\" ":"");
				out.append(data.ObjOrd.length() > 0 ? "ObjOrd=" + "\"" + data.ObjOrd + "\" ":"");
			}			
			if(loopIndex == 1) { 
				out.append("maxOccurs=\"unbounded\" IsTransactionEnvelope=\"true\" OnValidationFailBehaviour=\"FailCompleteMessage\" OutXMLTargetNameSapce=\"http://www.tibco.com/ns/Foresight/2010/20\"");
			}
			out.append(" >");
			if(loopIndex == 1) { 
				out.append("<!-- for txn envelop behavior, " +
					"OnValidationFailBehaviour possible value are: 'FailCompleteMessage' or 'IgnoreProblematicTransactions' -->");
			}	
			ComponentUIF com = (ComponentUIF) data;
			for (int i = 0; com.subLineElements != null && i < com.subLineElements.size(); i ++) { 
				DataBase _sd = com.subLineElements.get(i);
				out.append(this.printDefinition(_sd,loopIndex + 1));
			}
			// When the root closes, the buffered trailer components are emitted just before its
			// closing tag and then cleared, so the next root starts with empty buffers.
			if(data.tagXMLNodeName.equalsIgnoreCase(this.rootName)) {
				out.append(S_GE).append(S_IEA);
				out.append(S_UNE).append(S_UNZ);
				S_GE = "";S_IEA = "";S_UNE = "";S_UNZ = "";
			}
			out.append("</Component>");
			// The finished S-IEA or S-GE fragment is moved into its buffer and out is emptied, so
			// this call returns "" and the segment appears only at the root's end.
			if(data.tagXMLNodeName.equalsIgnoreCase("S-IEA")) { 
				S_IEA = out.toString(); out.setLength(0);
			}
			if(data.tagXMLNodeName.equalsIgnoreCase("S-GE")) { 
				S_GE = out.toString(); out.setLength(0);
			}
		}else {
			// Any node that is not a ComponentUIF must be an Element, or the cast throws
			// ClassCastException.
			Element _e = (Element) data;
			out.append("<Field Name=\""+ _e.name+"\" "+
				(data.minOccurs == 1 ? "" : "minOccurs=\"" + data.minOccurs + "\" ") +
			 	(data.maxOccurs == 1 ? "" : "maxOccurs=\"" + data.maxOccurs + "\" ")
			);
			// Length limits are written only when positive; 0 means setElementInfo found no limit.
			if(_e.minLenValidate > 0) {
				out.append("MinLength=\"" + _e.minLenValidate + "\" ");
			}
			if(_e.maxLenValidate > 0) {
				out.append("MaxLength=\"" + _e.maxLenValidate + "\" ");
			}
			if(isOutputForesightAttributes) {
				out.append(data.ObjType.length() > 0 ? "ObjType=" + "\"" + data.ObjType + "\" ":"");
				out.append(data.ObjID.length() > 0 ? "ObjID=" + "\"" + data.ObjID + "\" ":"");
				out.append(data.ObjOrd.length() > 0 ? "ObjOrd=" + "\"" + data.ObjOrd + "\" ":"");
			}			
			out.append(">"); 
	        //print out SubField
			for (int i = 0; _e.subElementList != null && i < _e.subElementList.size(); i ++) {
				Element _sube = _e.subElementList.get(i);
				out.append("<SubField Name=\""+ _sube.name+"\" "+
						(_sube.minOccurs == 1 ? "" : "minOccurs=\"" + _sube.minOccurs + "\" ") +
						(_sube.maxOccurs == 1 ? "" : "maxOccurs=\"" + _sube.maxOccurs + "\" ")
					);
				if(_sube.minLenValidate > 0) {
					out.append("MinLength=\"" + _sube.minLenValidate + "\" ");
				}
				if(_sube.maxLenValidate > 0) {
					out.append("MaxLength=\"" + _sube.maxLenValidate + "\" ");
				}
				if(isOutputForesightAttributes) {
					out.append(_sube.ObjType.length() > 0 ? "ObjType=" + "\"" + _sube.ObjType + "\" ":"");
					out.append(_sube.ObjID.length() > 0 ? "ObjID=" + "\"" + _sube.ObjID + "\" ":"");
					out.append(_sube.ObjOrd.length() > 0 ? "ObjOrd=" + "\"" + _sube.ObjOrd + "\" ":"");
				}			
				out.append(" />");
			}
			out.append("</Field>");
		}
		return out.toString();
	}
 
	/**
	 * Returns the base attribute of the first grandchild of the first complexType child, e.g.
	 * complexType > simpleContent > extension base="EDITypeN". Returns "" for a null input or when
	 * nothing is found.
	 */
	public String findForesightDataType(XmlElement xe) {
		if(xe == null) return "";
		String ret = null;
		if(xe.list != null && xe.list.size() > 0) {
			for(XmlElement _xe1 : xe.list) {
				if (_xe1.tag.contains("complexType") && _xe1.list != null && _xe1.list.get(0) != null &&  _xe1.list.get(0).list != null &&_xe1.list.get(0).list.get(0) != null) {
					ret = _xe1.list.get(0).list.get(0).getAttributeVal("base");
					break;
				}
			}
		}
		return ret == null ? "" : ret;
	}
	
	// build the component / field tree from the schema element
	public void getElement(XmlElement xe,DataBase db) throws Exception{
		// Only the first visit names db and copies its metadata; the flattening recursion below
		// passes the same, already named db and skips this block.
		if(DataUtil.isEmpty(db.tagXMLNodeName)) {//保存T- LG.300等
			String _name = xe.getAttributeVal("name");
			db.tagXMLNodeName = _name;
			// Transaction nodes ("t") get no tag. A segment whose ObjID contains UNA is tagged
			// "UNA"; any other node with an ObjID is tagged with it.
			if(!xe.ObjType.equals("t")) {//e-SFA.2，有firstTag的，就保留
				if(xe.ObjType.equals("S") && xe.ObjID.contains("UNA")) {//特例
					db.addMyTag("UNA");
				}else {
					if(DataUtil.isNotEmpty(xe.ObjID)) db.addMyTag(xe.ObjID); //"s-LOC", "e-C517.1", 
				}
			}
			if(DataUtil.isNotEmpty(xe.ObjID)) db.ObjID = xe.ObjID;
			if(DataUtil.isNotEmpty(xe.ObjType)) db.ObjType = xe.ObjType;
			if(DataUtil.isNotEmpty(xe.ObjOrd)) db.ObjOrd = xe.ObjOrd;
		}
	 
		if(xe.list == null) return;
		String _eletag = this.xsNamePrefix + "element";// xse:element
		for(XmlElement _xe : xe.list) {
			if(_xe.tag.equals(_eletag)) { 
				String realtype = _xe.getAttributeVal("ref");
				String minOccurs = _xe.getAttributeVal("minOccurs");
				// A missing or blank occurrence counts as 1, and "unbounded" becomes 99999999 so
				// that Integer.parseInt can read it.
				minOccurs = (minOccurs == null || minOccurs.trim().length() == 0) ? "1" : minOccurs;
				String maxOccurs = _xe.getAttributeVal("maxOccurs");
				maxOccurs = (maxOccurs == null || maxOccurs.trim().length() == 0) ? "1" : maxOccurs;
				if(maxOccurs.equals("unbounded")) maxOccurs = "99999999";
				
				// A ref points to a top-level declaration that is resolved through hashElements;
				// the else branch handles a declaration written inline.
				if(DataUtil.isNotEmpty(realtype)) {
					XmlElement _rtype = this.hashElements.get(realtype);
					if(_rtype == null) throw new Exception("Can't find out element define in xsd: "+ _xe.tag + ", refType: " + realtype);
					String _name = _rtype.getAttributeVal("name");
					//除了 T- S- G- l-, 其他的都是 C- D-
					if(!_rtype.ObjType.equals("t") && !_rtype.ObjType.equals("S") && !_rtype.ObjType.equals("G") && !_rtype.ObjType.equals("s") && !_rtype.ObjType.equals("I")  && !_rtype.ObjType.equals("l")) {
						if(_rtype.ObjType.equals("c") || _rtype.ObjType.equals("e") || _rtype.ObjType.equals("") ) {
							Element ele = new Element(); //<x:element ref="foresight:B2427aa"/>
							ele.lineType = DataType.Element; 
							ele.minOccurs = Integer.parseInt(minOccurs);
							ele.maxOccurs = Integer.parseInt(maxOccurs);
							this.setElementInfo(_rtype, ele);
							// A field goes under a component's subLineElements, or under an
							// Element's subElementList when db is a composite field, and that list
							// is created on first use.
							if(db instanceof ComponentUIF) {
								((ComponentUIF)db).subLineElements.add(ele);
							}else {
								Element _eee = (Element)db;
								if(_eee.subElementList == null) {
									_eee.subElementList = new ArrayList<Element>();
								}
								_eee.subElementList.add(ele);
							}
						}else {
							throw new Exception("No support ObjType for element: " + _name);
						}
					}else { //SegmentGroup, Segemnt, loop
						ComponentUIF cc = new ComponentUIF();
						cc.minOccurs = Integer.parseInt(minOccurs);
						cc.maxOccurs = Integer.parseInt(maxOccurs);
						// This sets the parent db's lineType, not the child's. A transaction or
						// loop child makes the parent a SegmentGroup, and S, G or s makes it a
						// Segment; the last child processed decides.
						if(_rtype.ObjType.equals("t")) {
							db.lineType = DataType.SegmentGroup; 
						}else if(_rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")) {
							db.lineType = DataType.SegmentGroup;  
						}else {
							db.lineType = DataType.Segment; 
						}
						// The child is filled completely before it is added. A component can only
						// nest under a ComponentUIF, or the cast throws ClassCastException.
						this.getElement(_rtype, cc);
						((ComponentUIF)db).subLineElements.add(cc);
					}
				}else {//Field, segment
					XmlElement _rtype = _xe;
					String _name = _rtype.getAttributeVal("name");
					//inline element definition, e.g.
					//<xse:element name="S-RFF" minOccurs="0" maxOccurs="10">
					//	<xse:complexType>
					//		<xse:sequence>
					//			<xse:element ref="foresight:C506"/>
					if(_name.equals("L-UNB")) {
						print("...");
					}
					// Inline declarations read their metadata with findMixMode, which only looks
					// at direct complexType/attribute children. The values are written onto the
					// XmlElement before it is classified below.
					_xe.ObjID = this.findMixMode(_xe,"ObjID");
					_xe.ObjType = this.findMixMode(_xe,"ObjType"); //Element
					_xe.ObjOrd = this.findMixMode(_xe,"ObjOrd");
					_xe.ObjBaseDataType  = this.findForesightDataType(_xe); //x:string
					if(_xe.ObjType.length() == 0) _xe.ObjType = "e"; //<xse:element name="S-TVA">是片段,逗号分隔，但找不到ObjType
					print("e_name: " + _name +", objId: " + _xe.ObjID + ", " + _xe.ObjOrd + ", " + _xe.ObjType);
					
					// The same classification and attachment rules apply as in the ref branch
					// above.
					if(!_rtype.ObjType.equals("t") && !_rtype.ObjType.equals("S") && !_rtype.ObjType.equals("G") && !_rtype.ObjType.equals("s") && !_rtype.ObjType.equals("I")  && !_rtype.ObjType.equals("l")) {
							if(_rtype.ObjType.equals("c") || _rtype.ObjType.equals("e") || _rtype.ObjType.equals("") ) {
								Element ele = new Element(); //<x:element ref="foresight:B2427aa"/>
								ele.lineType = DataType.Element; 
								ele.minOccurs = Integer.parseInt(minOccurs);
								ele.maxOccurs = Integer.parseInt(maxOccurs);
								this.setElementInfo(_rtype, ele);
								if(db instanceof ComponentUIF) {
									((ComponentUIF)db).subLineElements.add(ele);
								}else {
									Element _eee = (Element)db;
									if(_eee.subElementList == null) {
										_eee.subElementList = new ArrayList<Element>();
									}
									_eee.subElementList.add(ele);
								}
							}else {
								throw new Exception("No support ObjType for element: " + _name);
							}
						}else { //SegmentGroup, Segemnt, loop
							ComponentUIF cc = new ComponentUIF();
							cc.minOccurs = Integer.parseInt(minOccurs);
							cc.maxOccurs = Integer.parseInt(maxOccurs);
							if(_rtype.ObjType.equals("t")) {
								db.lineType = DataType.SegmentGroup; 
							}else if(_rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")) {
								db.lineType = DataType.SegmentGroup;  
							}else {
								db.lineType = DataType.Segment; 
							}
							this.getElement(_rtype, cc);
							((ComponentUIF)db).subLineElements.add(cc);
						}
				}
			}else { getElement(_xe,db);
			}
		}
	}
	
	/**
	 * Fills a field from its declaration. Recursing into the children through getElement collects
	 * nested element declarations as subfields before the metadata is copied.
	 */
	public void setElementInfo(XmlElement xe, Element ele) throws Exception {
		ele.name = xe.getAttributeVal("name");
		if(xe.list != null) {
			for (XmlElement _sxe : xe.list) {
				this.getElement(_sxe,ele);
			}
		}
		ele.ObjID = xe.ObjID;
		ele.ObjType = xe.ObjType;
		ele.ObjOrd = xe.ObjOrd;
		ele.ObjBaseDataType = xe.ObjBaseDataType;
		//<xse:element name="C106a" maxOccurs="unbounded">
		//	<xse:complexType>
		//		<xse:sequence>
		//			<xse:element ref="foresight:d1001"/>
		//			<xse:element ref="foresight:d1031"/>
		//		</xse:sequence>
		//	</xse:complexType>
		//</xse:element>	
		//这是一个复合字段,包含有复合元素 
		boolean isElement = containsElement(xe);
		if(!isElement && ele.name != null && ele.name.trim().length() > 0) { //取min， max
			// Takes the first minLength or maxLength facet value found depth-first, or "" if there
			// is none.
			String min = getFieldLength(xe,"min"); //"137"
			String max = getFieldLength(xe,"max"); //"137"
			// For EDITypeN and EDITypeR, limits missing from the schema fall back to sefBody
			// values keyed by ObjID. The value type is set to Numeric or Decimal.
			if(ele.ObjBaseDataType != null && (ele.ObjBaseDataType.equals("EDITypeN") || ele.ObjBaseDataType.equals("EDITypeR"))) {
				HashMap<String,String> minMaxInfo = getNumericLenghInfo(ele.ObjBaseDataType, ele.ObjID);
				if(DataUtil.isEmpty(min)) min = minMaxInfo.get("min");
				if(DataUtil.isEmpty(max)) max = minMaxInfo.get("max");
				if(ele.ObjBaseDataType.equals("EDITypeN")) ele.valDataType = ElementValueDataType.Numeric;
				if(ele.ObjBaseDataType.equals("EDITypeR")) ele.valDataType = ElementValueDataType.Decimal;
			}
			
			// Integer.parseInt throws NumberFormatException for a non-numeric facet or sefBody
			// value.
			if(min != null && min.length() > 0) {
				ele.minLenValidate = Integer.parseInt(min);
			}
			if(max != null && max.length() > 0) {
				ele.maxLenValidate = Integer.parseInt(max);
			}
		}
	}
	
	//从 EDITypeN / EDITypeR 格式 分析如下：
	// EDITypeN1="N,1"
	// EDITypeN2="N,1,2"
	// EDITypeN3="N,1,3"
	// EDITypeN4="N,1,4"
	// EDITypeR="R,1,18"
	// EDITypeR1="R,1,4"
	// EDITypeR2="R,1,4"
	// EDITypeR3="R,1,9"
	private HashMap<String,String> getNumericLenghInfo(String type, String id) {
		HashMap<String,String> ret = new HashMap<String,String>();
		// A text with only LF endings is turned into CRLF so that the "\r\n"-prefixed keys can
		// match. A text that already contains any CRLF is left as it is.
		if(this.sefBody != null && this.sefBody.contains("\n") && !this.sefBody.contains("\r\n")) {
			this.sefBody = this.sefBody.replace("\n", "\r\n");
		}
		if(DataUtil.isNotEmpty(type) && sefBody != null) {
			String key = null;
			if(type.equals("EDITypeN")) {
				int i = 0;
				// Tries "=N," first, then "=N0," up to "=N10,". Example: with N2 present, the
				// tries are N, then N0, N1 and N2, which matches and ends the loop with i at 3.
				// Only a match at a position above 0 counts.
				key = "\r\n" + id + "=N,";
				while(sefBody.indexOf(key) <= 0 && i <= 10) {
					key = "\r\n" + id + "=N" + i + ",";
					i ++;
				}
			}else if(type.equals("EDITypeR")) {
				int i = 0;
				key = "\r\n" + id + "=R,";
				while(sefBody.indexOf(key) <= 0 && i <= 10) {
					key = "\r\n" + id + "=R" + i + ",";
					i ++;
				}
				// For R types without an R match, the N forms are tried next, with i = -1 standing
				// for the bare "=N,". A found R key makes this loop exit at once.
				i = -1;
				while(sefBody.indexOf(key) <= 0 && i <= 10) {
					if(i == -1) key = "\r\n" + id + "=N,";
					else key = "\r\n" + id + "=N" + i + ",";
					i ++;
				}
			}
			// key still holds the last form tried, so this check fails when nothing matched, and
			// the map stays empty.
			if(key != null && sefBody.indexOf(key) > 0) {
				String val = sefBody.substring(sefBody.indexOf(key) + key.length()); //N,1
				// The last line of the file may have no line break after it.
				if(val.indexOf("\r\n") >= 0) val = val.substring(0, val.indexOf("\r\n"));
				// Everything after the first comma becomes max, e.g. "1,4" gives "1" and "4".
				if(DataUtil.isNotEmpty(val) && val.indexOf(",") > 0) {
					String _min = val.substring(0, val.indexOf(","));
					String _max = val.substring(val.indexOf(",") + 1);
					ret.put("min", _min);
					ret.put("max", _max);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Depth-first search for an attribute declaration whose name equals type, returning its
	 * default value; the first match wins, and "" means none was found. Attribute children of xe
	 * are checked directly, and any other child is searched through its own children.
	 */
	public String findInRefMode(XmlElement xe, String type) {
		if(xe == null) return "";
		if(xe.tag.contains("attribute") && xe.getAttributeVal("name").equals(type)) {
			return xe.getAttributeVal("default");
		}
		if(xe.list == null) return "";
		for(XmlElement x : xe.list) {
			if(x.tag.contains("attribute")) {
				if(x.getAttributeVal("name").equals(type)) {
					return x.getAttributeVal("default");
				}
			}else {
				if(x.list != null && x.list.size() > 0) {
					for(XmlElement x2 : x.list) {
						String ss = this.findInRefMode(x2, type);
						if(DataUtil.isNotEmpty(ss)) return ss;
					} 
				}
			}
		}
		return "";
	}
	
	//mix mode， byType
	public String findMixMode(XmlElement xe, String type) {
		if(xe == null) return "";
		if(xe.list != null && xe.list.size() > 0) {
			for(XmlElement _xe1 : xe.list) {
				if (_xe1.tag.contains("complexType")) {
					for(XmlElement _xe2 : _xe1.list) {
						 if (_xe2.tag.contains("attribute") && _xe2.getAttributeVal("name").equals(type)) {
							 return _xe2.getAttributeVal("default");
						 }
					}
				}
			}
	  	}
		return "";
	}
	
	/**
	 * Parses xmlString into a DOM through an identity transform, with external DTD and stylesheet
	 * access limited to no protocols. It then evaluates the XPath and converts the first matching
	 * node into an XmlElement, returning null when nothing matches.
	 */
	public XmlElement xmlQuery(String xmlString, String _xpathStr) throws Exception{
        TransformerFactory transFact = TransformerFactory.newInstance();
        transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transFormer = transFact.newTransformer();
        DOMResult dom = new DOMResult();
        InputStream instream = new ByteArrayInputStream(xmlString.getBytes("UTF-8")); 
        transFormer.transform(new StreamSource(instream), dom);  
        
        XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expression = xpath.compile(_xpathStr);  
        NodeList nodeList = (NodeList) expression.evaluate(dom.getNode(), XPathConstants.NODESET);
        XmlElement xe = new XmlElement();
        if(nodeList == null || nodeList.getLength() == 0) return null;
        FileReaderXML.parseNode(nodeList.item(0),xe);
         
        return xe;
    }
	
	/**
	 * True only when the direct children, classified by checkElementType, include a component
	 * together with a plain field or a subfield group.
	 */
	public boolean isMixComponentAndField(XmlElement xe) {
		boolean hasComponent = false;
		boolean hasField = false; //<element>
		boolean hasFieldWithSubField = false; //<element><complexType>;
		for(XmlElement _xe : xe.list) {
			String type = this.checkElementType(_xe);
			if(type.equals("element")) hasField = true;
			if(type.equals("subElementGroup")) hasFieldWithSubField = true;
			if(type.equals("component")) hasComponent = true; 		
		}
		if(hasComponent && (hasField || hasFieldWithSubField) ) return true;
		return false;
	}
	
	/**
	 * Builds one SubField tag per direct child, adding a Length attribute only when pos_length is
	 * non-blank.
	 */
	public String getSubElement(XmlElement xe) {
		String out = ""; 
		for(XmlElement _xe : xe.list) {
			   String name = _xe.getAttributeVal("name");
			   String pos_length = _xe.getFieldInfoFromAttribute("pos_length");
			   out += "<SubField Name=\""+name+"\" "+
					(isEmpty(pos_length) ? "" : ("Length=\"" + pos_length + "\" "))+ 
					"/>";
		}
		return out;
	}
 
	/**
	 * A whitespace-only string counts as empty.
	 */
	public boolean isEmpty(String s) {
		if(s == null || s.trim().length() == 0) return true;
		return false;
	}
	
	/**
	 * Classifies xe by its first direct complexType child: with none it is "element", otherwise
	 * "component". When a sub-element delimiter is known, a first child whose text has no nested
	 * complexType gives "subElementGroup" instead. This depends on xsNamePrefix already being set.
	 */
	public String checkElementType(XmlElement xe) {
		String result = "element"; //<xse:element name="d1049" type="c:an..3" minOccurs="0" foresight:TagIdentifier="310"/>
		String _cmptag = this.xsNamePrefix + "complexType";// xse:complexType
		for(XmlElement _xe : xe.list) {
			if(!_xe.tag.equals(_cmptag)) continue;
			result = "component";
			if(delimitedFile_SubElementDelimiter != null && delimitedFile_SubElementDelimiter.length() > 0) { //注意：subElement一些位置固定,虽然有subdelimiter但不应代表subIsDelimited. 
				String str = "";
				try {
					if(_xe.list == null || _xe.list.size() == 0) return result;
					str = _xe.list.get(0).toString();
				}catch(Exception exx){
					print(exx.toString());
				}
				if(str.contains(_cmptag)) { //<xse:sequence> <N4 xxx> <C021,subElement>  <subElement>
					result = "component"; //<xse:sequence> <xse:element> <type complex> <sequence sequence>
		        }else {
		           result = "subElementGroup"; //<xse:sequence> <S_TVA>, 有subElement的components
		        }
			}
			break;
		}
		return result;
	}
	
	/**
	 * Recursive: returns "component" as soon as any descendant element declaration has a direct
	 * complexType child, and "element" otherwise.
	 */
	public String checkComFieldType(XmlElement xe) {
		   String result = "element"; //<xse:element name="d1049" type="c:an..3" minOccurs="0" foresight:TagIdentifier="310"/>
		   String _eletag = this.xsNamePrefix + "element";// xse:element
		   String _cmptag = this.xsNamePrefix + "complexType";// xse:complexType
		   for(XmlElement _xe : xe.list) { 
			   if(_xe.tag.equals(_eletag)) { //单独的复合字段<xse:element name="d1049">
				   //<xse:element name="d1049">
				      //<xse:complexType/>
				      
				   for(XmlElement _subele : _xe.list) {
					   if(_subele.tag.equals(_cmptag)) {
						   return "component";
					   }
				   }
			   }
			   if("component".equals(checkComFieldType(_xe))) return "component";
		   }
		   return result;
	}
	 
	/**
	 * Walks the tree for settings. A b:schemaInfo or delimiter-bearing b:recordInfo with
	 * suppress_empty_nodes="true" turns suppression on. The first b:recordInfo without tag_name
	 * sets the record delimiter. Later child_delimiter values that differ from it become the
	 * element delimiter first, then a distinct sub-element delimiter.
	 */
	public void detectedDelimitedElementDelimiter(XmlElement xe) {
		if(xe.list == null) return;
		String suppressEmptyNode = "";
		for(XmlElement _xe : xe.list) { 
			if(_xe.tag.equals("b:schemaInfo")) {
				suppressEmptyNode = _xe.getAttributeVal("suppress_empty_nodes");
				if(DataUtil.isEmpty(suppressEmptyNode) == false) {
					if(suppressEmptyNode.equalsIgnoreCase("true")) {
						this.isSuppressEmptyNodes = true;
					}
				}
			}
			// This runs before the check below, so the record-delimiter node's own delimiter
			// equals the record delimiter and is not taken as the element delimiter.
			if(DataUtil.isEmpty(this.delimitedFile_RecordDelimiter) == true && _xe.tag.equals("b:recordInfo") && DataUtil.isEmpty(_xe.getAttributeVal("tag_name")) == true) {
				String childDelimiter = _xe.getAttributeVal("child_delimiter");
				if(childDelimiter != null && childDelimiter.length() > 0) {
					this.delimitedFile_RecordDelimiter = childDelimiter;
				}
				suppressEmptyNode = _xe.getAttributeVal("suppress_empty_nodes");
				if(DataUtil.isEmpty(suppressEmptyNode) == false) {
					if(suppressEmptyNode.equalsIgnoreCase("true")) {
						this.isSuppressEmptyNodes = true;
					}
				}
			}
			if(_xe.tag.equals("b:recordInfo")) {
				String _Delimiter = _xe.getAttributeVal("child_delimiter");
				if(!DataUtil.isEmpty(_Delimiter) && !_Delimiter.equals(this.delimitedFile_RecordDelimiter)) {
					if(DataUtil.isEmpty((this.delimitedFile_ElementDelimiter))) {
						// Records the depth at which the element delimiter was found.
						this.delimitedElementSettingDepth = _xe.idepth;
						this.delimitedFile_ElementDelimiter = _Delimiter;
						print("-> Element Delimiter: " + _Delimiter);
					}else if(DataUtil.isEmpty((this.delimitedFile_SubElementDelimiter)) && !_Delimiter.equals(this.delimitedFile_ElementDelimiter)) {
						this.delimitedFile_SubElementDelimiter = _Delimiter;
						print("-> SubElement Delimiter: " + _Delimiter);
					}
				}
			}else {
				this.detectedDelimitedElementDelimiter(_xe);
			}
		}
	}
	
	//<xs:element name="B01aa" ffx:child_delimiter="0x20" ffx:structure="delimitedwitharrangedwaytype" >
	//	<xs:complexType>
	//		<xs:sequence>
	public void detectedFileFormat(XmlElement xe) {
		if(xe.list == null) return;
		for(XmlElement _xe : xe.list) { 
			if (_xe.tag.equals("b:recordInfo")) {
				String structure = _xe.getAttributeVal("structure");
				if (structure != null) {
					if (structure.equals("positional")) {
						this.fileDelimiterType = "positional";
						break;
					}
				}
			}else {
				this.detectedFileFormat(_xe);
			}
			// Once the type is set, this break also stops each enclosing loop as the recursion
			// returns.
			if(this.fileDelimiterType != null && this.fileDelimiterType.trim().length() > 0) break;
		}
	} 
	
	public void checkEscapeChar(XmlElement xe) {
		 String str = xe.toString();
		 if(str.contains("@escape_char=")) {
			// 13 is the length of "@escape_char="; the value ends at the earlier of "," or "]".
			// Example: "@escape_char=?,x]" gives "?". If either character is missing, min is -1
			// and substring throws.
			this.escapeChar = str.substring(str.indexOf("@escape_char=")+13);
			int minpos = Math.min(escapeChar.indexOf(","),escapeChar.indexOf("]"));
			this.escapeChar = this.escapeChar.substring(0,minpos)	; //ISA03]
		}
	}
	
	/**
	 * Descends depth-first to a b:schemaInfo and takes its codepage. The break ends only the
	 * current level, so a later schemaInfo in a sibling subtree can overwrite the value.
	 */
	public void detectedSchemaSetting(XmlElement xe) {
		for(XmlElement _xe : xe.list) {
		   if(!_xe.tag.equals("b:schemaInfo")) {
			   detectedSchemaSetting(_xe);
			   continue;
		   }
		   String _cp = _xe.getAttributeVal("codepage");
		   if(!DataUtil.isEmpty(_cp)) {
			   this.codePage = _cp;
		   }
		   break;
		}
	}
	
	/**
	 * Checks only the descendants of xe, not xe itself, so a field's own element tag does not
	 * count.
	 */
	private boolean containsElement(XmlElement xe) {
		if(xe.list == null || xe.list.size() <= 0) return false;
		for(XmlElement _subxe: xe.list) {
			if(containsElementImpl(_subxe)){
				return true;
			}
		}
		return false;
	}
	
	private static boolean containsElementImpl(XmlElement xe) {
		// Matches any tag that contains "element", with or without a prefix.
		if(xe.tag.contains("element")) {
			return true;
		}
		if(xe.list == null || xe.list.size() <= 0) return false;
		for(XmlElement _subxe: xe.list) {
			if(containsElementImpl(_subxe)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Depth-first search for the first minLength or maxLength facet, matched by the type "min" or
	 * "max"; returns its value attribute, or "" when there is none.
	 */
	private String getFieldLength(XmlElement xe, String type) {
		if(type.equals("min") && xe.tag.contains("minLength")) {
			return xe.getAttributeVal("value");
		}
		if(type.equals("max") && xe.tag.contains("maxLength")) {
			return xe.getAttributeVal("value");
		}
		if(xe.list == null || xe.list.size() <= 0) return "";
		for(XmlElement _subxe: xe.list) {
			String _v = getFieldLength(_subxe, type);
			if(_v.length() > 0) return _v;
		}
		return "";
	}
	
	/**
	 * Prints only when debug is true, which is its initial value.
	 */
	public void print(String str) {
		if(debug) System.out.println(str);
	}
}
