/*
 * Turns an XSD-style EDI schema into a delimited parser definition XML, then hands that file to
 * two other generators that produce a mapping structure and Java beans. The schema's top-level
 * element declarations are indexed by name in hashElements, each with ObjID, ObjType and ObjOrd
 * read from attribute defaults. The one whose name starts with "T-" becomes the root, and its
 * digits or letters decide between X12 and EDIFACT naming. getElement and setElementInfo then
 * resolve refs recursively into a tree of ComponentUIF and Element nodes, and printDefinition
 * walks that tree into Component, Field and SubField tags. Most of the state sits in instance
 * fields, so generateDefinitionByForesightSchemaBody has to run before getElement or
 * printDefinition can find prefixes, names or flags.
 */
package cs.b2b.beluga.common.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataType;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.ElementValueDataType;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

/**
 * Holds all parsing and rendering state for one schema, so each instance is meant to build one
 * definition; the trailer buffers, hashElements and format flags carry over between calls.
 */
public class DefinitionGeneratorFromForesightSchemaSmart{

	String targetNameSpace = "";
	String targetNameSpacePrefix = "ns0";
	String fileDelimiterType = "";
	String delimitedFile_RecordDelimiter = "";
	/**
	 * Depth (idepth) of the recordInfo node that supplied the element delimiter; set only by
	 * detectedDelimitedElementDelimiter.
	 */
	int delimitedElementSettingDepth = 0;
	String delimitedFile_ElementDelimiter = "";
	/**
	 * When non-empty, checkElementType looks inside a complexType to tell a component from a
	 * subElementGroup.
	 */
	String delimitedFile_SubElementDelimiter = "";
	boolean isSuppressEmptyNodes = false;
	String codePage = "";
	/**
	 * Filled by checkEscapeChar by text search; the header takes its EscapeChar from
	 * configSettings instead.
	 */
	String escapeChar = "";

	String devName = "Jordan";
	/**
	 * Gates print(); println always writes.
	 */
	boolean debug = true;
	
	/**
	 * Maps each top-level element's name attribute to its parsed node, so getElement can resolve
	 * ref attributes; a repeated name keeps the last declaration.
	 */
	Hashtable<String, XmlElement> hashElements = new Hashtable<String, XmlElement>();
	Hashtable<String, DataBase> hashDataBases = new Hashtable<String, DataBase>();
	
	/**
	 * Includes the trailing colon, e.g. "xs:", so tag names can be compared as prefix + "element"
	 * or prefix + "complexType".
	 */
	String xsNamePrefix="";
	/**
	 * Name of the top-level element starting with "T-"; also checked in printDefinition to know
	 * when the outermost component closes.
	 */
	String rootName="";
	boolean isX12 = false;
	boolean isEdifact = false;
	String ediVersionInfo = "";
	String ediCustomerSpecialInfo = "";

	/**
	 * The two naming modes are set together from the root name: X12 gives tag plus two-digit
	 * sequence, EDIFACT gives the ObjID-based smart name.
	 */
	boolean isUseEdiTagAndSequenceAsName = false;
	boolean isUseSmartTagName = false;
	/**
	 * Decides the trim defaults written into the header when the config leaves them empty.
	 */
	boolean isOutgoingEDI = false;
	
	/**
	 * Raw SEF text, or null when none is configured; getNumericLenghInfo may rewrite it in place
	 * to CRLF line ends.
	 */
	String sefBody = null;
	
	
	/**
	 * Reads a JSON build config, writes the definition XML next to the schema, then runs the
	 * mapping-structure and Java-bean generators on that file.
	 */
	public static void main(String[] args) {

		// Each assignment replaces the one before it, so only the last path is read.
		String jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/bc/d99b/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/ss/outgoing/323_5040/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/bc/d96b/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/br/300_5040/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/bc/d00a/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/ct/iftsta_d96b/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/bl/edifact/CAR_IFTMCS_INTTRA/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/bl/edifact/CAR_IFTMCS_CARRIERX/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/br/CAR_4010_300/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/br/CAR_D96B_IFTMBF/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/br/CAR_D99B_IFTMBF/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/si/CAR_4010_304/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/si/CAR_D96B_IFTMIN/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/si/CAR_D99B_IFTMIN/genfile.json.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/si/CUS_4010_304/genfile.json_incoming_x12.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/bl/310_4050/genfile.json.txt";
		
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/br/CUS_D96B_IFTMBF/genfile.json_incoming_edifact.txt";
		jsonFile = "C:/1_GIT/beluga/ProjectResource/IG/br/CUS_D99B_IFTMBF/genfile.json_incoming_edifact.txt";

		
		
		
		File jfile = new File(jsonFile);
		DefinitionBuildingConfig configSettings = null;
		try{
			Gson gson = new GsonBuilder().create();
			// Gson maps the JSON text onto DefinitionBuildingConfig fields; any read or parse
			// error stops the process with exit status 1.
			configSettings = gson.fromJson(FileUtil.readBigFileContent(jsonFile), DefinitionBuildingConfig.class);
		}catch(Exception ex){
			ex.printStackTrace();
			System.exit(1);
		}

		String schemaFileName = "";
		
		// The schema and SEF file names in the config are taken as relative to the JSON file's
		// folder.
		schemaFileName = jfile.getParentFile().getAbsolutePath()+"/"+configSettings.schemaFileName;

		String sefFileName=jfile.getParentFile().getAbsolutePath()+"/"+configSettings.sefFileName;
		
		String subelementDelimiter = configSettings.subelementDelimiter;
		String elementDelimiter = configSettings.elementDelimiter;
		String recordDelimiter = configSettings.recordDelimiter;
		String devName = configSettings.devName;
		
		boolean isOutgoingEDI = configSettings.isOutgoingEDI;
		println("isOutgoingEDI: "+isOutgoingEDI);
		String ediVersionInfo = configSettings.ediVersionInfo;
		String teamName =configSettings.teamName;
		String msgName=configSettings.msgName;
		String ediCustomerSpecialInfo = configSettings.ediCustomerSpecialInfo;
		

		try{
			// The same instance is passed as util, so util and this are one object inside
			// generateDefinition.
			DefinitionGeneratorFromForesightSchemaSmart util = new DefinitionGeneratorFromForesightSchemaSmart();
			util.isOutgoingEDI = isOutgoingEDI;
			util.ediVersionInfo = ediVersionInfo;
			util.ediCustomerSpecialInfo = ediCustomerSpecialInfo;

			// Without a SEF file sefBody stays null, and numeric field lengths can then come only
			// from minLength/maxLength facets in the schema.
			if(DataUtil.isNotEmpty(configSettings.sefFileName)){
				util.sefBody=FileUtil.readBigFileContentDirectly(sefFileName);
			}
			
			String def = util.generateDefinition(util, schemaFileName, recordDelimiter, elementDelimiter, subelementDelimiter, configSettings, devName);
			
			println(def);
			File schemaFile=new File(schemaFileName);
			// Builds teamName_VERSION_MSG[_special].xml in the schema's folder; for example team
			// "br", version "d99b", message "iftmbf" and special "CUS" give
			// br_D99B_IFTMBF_CUS.xml.
			String outfilename = schemaFile.getParentFile().getAbsolutePath()+"/"+teamName+"_"+(ediVersionInfo==null?"":ediVersionInfo.toUpperCase())+"_"+msgName.toUpperCase() + ((ediCustomerSpecialInfo!=null&&ediCustomerSpecialInfo.trim().length()>0)?"_"+ediCustomerSpecialInfo:"")+".xml";
			// formatXml only re-indents; the definition string itself has no line breaks inside
			// the body.
			FileUtil.writeToFile(outfilename, util.formatXml(def));

			File outFile=new File(outfilename);
			println("Write to definition file successfully: " + outFile.getAbsolutePath());
			println("Generating groovy mapping structure....");
			String definitionXmlFile= outfilename;
			String outputJavaFolder="";
			GroovyMappingStructureGeneratorFromDefinitionXML helper = new GroovyMappingStructureGeneratorFromDefinitionXML();
			String outputMappingStructureFile = helper.generateGroovyMappingStructure(definitionXmlFile, outputJavaFolder);
			// The bean package is base + format + version, e.g. X12 with version "4010" gives
			// cs.b2b.core.mapping.bean.edi.x12.4010.
			String packageName="cs.b2b.core.mapping.bean.edi.";			
			if(util.isX12){
				packageName +="x12";
			}else if(util.isEdifact){
				packageName +="edifact";
			}else{
				throw new Exception("Unknow EDI format (x12 or edifact) for edi bean naming convention concern. ");
			}			
			if(util.ediVersionInfo==null || util.ediVersionInfo.trim().length()<=0){
				throw new Exception("Please provide EDI version (4010/4011 or d99b/d96b etc.) for edi bean naming convention concern. ");
			}
			packageName +="."+util.ediVersionInfo;
			
			GroovyMappingJavaBeansGeneratorFromDefinitionXML javaBeans = new GroovyMappingJavaBeansGeneratorFromDefinitionXML();
			String outputJavaBeansFile = javaBeans.generateJavaBeansForMappingSrouce(packageName, util.ediCustomerSpecialInfo, definitionXmlFile, outputJavaFolder);
			
			println("\r\n");
			println("=============================================");
			println("Output Definition file at: " + outfilename);
			println("Output Groovy Mapping Structur at: " + outputMappingStructureFile);
			println("Output Groovy Mapping Source JavaBeans at: " + outputJavaBeansFile);
			println("=============================================");
			println("");
			println("done.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Parses the schema text, fills hashElements and the format flags, builds the component tree
	 * from the root and wraps printDefinition's output in the E2XDefinition header and closing
	 * tag.
	 */
	public String generateDefinitionByForesightSchemaBody(DefinitionGeneratorFromForesightSchemaSmart util,String foresightSchemaBody,String recordDelimiter ,String elementDelimiter ,String subelementDelimiter ,DefinitionBuildingConfig configSettings, String devName) throws Exception{
		// Fixed to false, so the isOutputForesightXML attribute is never written.
		boolean isOutputForesightXML = false;
		
		// get xs: namespace
		String _pfxOfXs=foresightSchemaBody.substring(0, foresightSchemaBody.indexOf("=\"http://www.w3.org/2001/XMLSchema\""));
		xsNamePrefix=_pfxOfXs.substring(_pfxOfXs.lastIndexOf(":")+1);
		xsNamePrefix = xsNamePrefix+":";
		FileReaderXML xr = new FileReaderXML(foresightSchemaBody, true);

		// Only direct children of the document root are scanned, so these are the top-level
		// declarations that ref attributes point to; matching on ":element" works for any prefix.
		for(XmlElement _xe : xr.xe.list){
			String tag = _xe.tag;
			String name = _xe.getAttributeVal("name");
			if(tag.endsWith(":element")){
				// If several names start with "T-", the last one seen becomes the root.
				if(name.startsWith("T-")){
					rootName = name;
				}
				
				// Metadata comes from attribute declarations' default values; an element with no
				// ObjType default is treated as a plain element "e".
				_xe.ObjID = findInRefMode(_xe, "ObjID");
				_xe.ObjType= findInRefMode(_xe, "ObjType");
				_xe.ObjOrd= findInRefMode(_xe, "ObjOrd");
				_xe.ObjBaseDataType = findForesightDataType(_xe);
				if(_xe.ObjType.length() == 0){
					_xe.ObjType = "e";
				}
				
				hashElements.put(name, _xe);
			}
		}
		
		print("Root name: "+rootName);
		
		if(DataUtil.isEmpty(rootName)){
			throw new Exception("Can't find out root name.");
		}
		
		// numeric transaction id (e.g. T-304) means X12, otherwise Edifact
		String checkFmt = rootName;
		// Anything after "T-" that Integer.parseInt rejects, such as "IFTMBF", marks EDIFACT and
		// selects smart names.
		if(checkFmt.startsWith("T-")){
			checkFmt = checkFmt.substring(2);
			try{
				Integer.parseInt(checkFmt);
				this.isX12 = true;
				this.isUseEdiTagAndSequenceAsName = true;
				this.isUseSmartTagName = false;
			}catch(Exception exf){
				this.isEdifact = true;
				this.isUseEdiTagAndSequenceAsName = false;
				this.isUseSmartTagName = true;
			}
		}
		
		print(">> Format: "+ (this.isX12?"X.12":"")+(this.isEdifact?"Edifact":""));
		
		// get element
		XmlElement root = hashElements.get(rootName);
		ComponentUIF cc = new ComponentUIF();
		// getElement fills the empty ComponentUIF from the root declaration and recurses through
		// every ref below it.
		getElement(root, cc);

		/*
		isFieldValueTrimRightSpace : default value for incoming= false; default value for outgoing= true; (that is, only when user didn't set this setting, default value will apply.)
		isFieldValueTrimLeadingSpace : default value for incoming= false; default value for outgoing= true; (that is, only when user didn't set this setting, default value will apply.)
		*/
		String isFieldValueTrimRightSpace = configSettings.isFieldValueTrimRightSpace;
		if(DataUtil.isEmpty(isFieldValueTrimRightSpace)){
			if(util.isOutgoingEDI){
				isFieldValueTrimRightSpace = "true";
			}else{
				isFieldValueTrimRightSpace = "false";
			}
		}
		String isFieldValueTrimLeadingSpace = configSettings.isFieldValueTrimLeadingSpace;
		if(DataUtil.isEmpty(isFieldValueTrimLeadingSpace)){
			if(util.isOutgoingEDI){
				isFieldValueTrimLeadingSpace="true";
			}else{
				isFieldValueTrimLeadingSpace="false";
			}
		}
		
		// --- print definition header tag ---
		String definitionEnvelopHeader = "<!-- Beluga Parser Definition XML -->\r\n" +
				"<!-- Created By: "+devName+" -->\r\n"+
						"<E2XDefinition "+(DataUtil.isNotEmpty(configSettings.escapeChar)? " EscapeChar=\""+configSettings.escapeChar+"\" ":"")+
						"ElementType=\"delimited\" "+
						"RecordDelimiter=\""+recordDelimiter+"\" ElementDelimiter=\""+elementDelimiter+"\" "+
						"SubElementDelimiter=\""+subelementDelimiter+"\" "+
						(DataUtil.isNotEmpty(configSettings.x12ReplacementChar)? "X12ReplacementChar=\""+ configSettings.x12ReplacementChar +"\" ":"")+
						"isSuppressEmptyNodes=\"true\" "+
						(isEdifact?"isEdifact=\"true\" ":"")+
						((isX12&&!isEdifact)?"isX12=\"true\" ":"")+
						(isOutputForesightXML?"isOutputForesightXML=\"true\" ":"")+
						"isFieldValueTrimRightSpace=\"" + isFieldValueTrimRightSpace + "\" "+
						"isFieldValueTrimLeadingSpace=\"" + isFieldValueTrimLeadingSpace + "\" "+
						"xmlns=\"http://www.b2b-parser.example/b2b/transformparser/e2x\" OutXMLTargetNameSpace=\"\" OutXMLTargetNameSpacePrefix=\"\" "+
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
		
		String definitionEnvelopTailer =  "\r\n</E2XDefinition>\r\n";

		// --- start to build definition ---
		String def = printDefinition(cc, 1, 1);

		def = definitionEnvelopHeader + def + definitionEnvelopTailer;
		return def;
		
	}
	
	/**
	 * Reads the schema file as UTF-8 and delegates to generateDefinitionByForesightSchemaBody.
	 */
	public String generateDefinition(DefinitionGeneratorFromForesightSchemaSmart util,String schemaFileName,String recordDelimiter ,String elementDelimiter ,String subelementDelimiter ,DefinitionBuildingConfig configSettings, String devName) throws Exception{
		
		String schemaBody=FileUtil.readFileToString(schemaFileName, "utf-8");
		return generateDefinitionByForesightSchemaBody(util,schemaBody,  recordDelimiter ,  elementDelimiter ,  subelementDelimiter  , configSettings,  devName);
		
	}


	/**
	 * Runs an identity transform with indenting; the "indent-number" factory attribute is accepted
	 * by the JDK's built-in transformer, while other TransformerFactory implementations may reject
	 * it with IllegalArgumentException.
	 */
	private String formatXml(String s) throws Exception {
		StreamResult xmlOutput = new StreamResult(new StringWriter());
		StreamSource xmlInput = new StreamSource(new StringReader(s));
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		transformerFactory.setAttribute("indent-number", 2);
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(xmlInput, xmlOutput);
		return xmlOutput.getWriter().toString();
	}
	
	/**
	 * Derives a node's output name from its XML node name (component) or name (element), its ObjID
	 * and ObjType, in three passes: strip, smart rename, then make sure it does not start with a
	 * digit.
	 */
	public String getDefinitionName(DataBase data, int eleSequence) throws Exception{
		String _name = data.tagXMLNodeName;
		if(data instanceof Element){
			_name = ((Element)data).name;
		}
		String _objId = data.ObjID;
		String _objType = data.ObjType;
		_objType = _objType==null?"":_objType;
		

		// Types are compared ignoring case, so "S" also matches "s" and "g" matches "G"; both
		// branches cut the name the same way, e.g. "S-N1_2" becomes "N1". Other ObjTypes keep the
		// full name.
		if(isUseEdiTagAndSequenceAsName || isUseSmartTagName){
			// get object name by XML node name
			if(_objType.equalsIgnoreCase("t") ||
					_objType.equalsIgnoreCase("l") ||
					_objType.equalsIgnoreCase("I") ||
					_objType.equalsIgnoreCase("s") ||
					_objType.equalsIgnoreCase("G") 
					){
				if(_name.contains("-")){
					_name = _name.substring(_name.indexOf("-")+1);
				}
				if(_name.contains("_")){
					_name = _name.substring(0,_name.indexOf("_"));
				}
			}else if (_objType.equalsIgnoreCase("c") ||
					_objType.equalsIgnoreCase("e")
					){
				if(_name.contains("-")){
					_name = _name.substring(_name.indexOf("-")+1);
				}
				if(_name.contains("_")){
					_name = _name.substring(0,_name.indexOf("_"));
				}
			}
		}
		
		// An Element gets ObjID plus a two-digit position, e.g. ObjID "3035" at position 1 gives
		// "3035_01". A component gets the bare ObjID, and a loop (type l) gets ObjID + "_" + its
		// stripped name.
		if(isUseSmartTagName){
			if(DataUtil.isEmpty(_objId)){
				_objId = _name;
			}
			if(_objId.contains("-")){
				_objId = _objId.substring(_objId.indexOf("-")+1);
			}
			
			if ( !_objType.equalsIgnoreCase("l")){
				if((data instanceof Element)){
					_name = _objId + "_"+ ((eleSequence>9)?eleSequence:"0"+eleSequence);
				}else{
					_name = _objId ;
				}
			}else{
				_name =_objId + "_"+_name;
			}
			
			// Plain elements whose name now starts with a digit get "E", so "3035_01" becomes
			// "E3035_01".
			if( DataUtil.isEmpty(_objType) || _objType.equalsIgnoreCase("e")){
				char firstChar = _name.charAt(0);
				if(firstChar>='0' && firstChar<='9'){
					_name = "E" + _name;
				}
			}
		}
		// Any other name still starting with a digit gets its ObjType in upper case, e.g. "128"
		// with type "e" becomes "E128"; with an empty ObjType the name stays as it is.
		if(_name.charAt(0)>='0' && _name.charAt(0)<='9'){
			_name = _objType.toUpperCase() + _name;
		}
		return _name;
	}
	
	/**
	 * Rendered XML of the S-IEA, S-GE, S-UNZ and S-UNE components, held back by printDefinition
	 * and written when the root component closes; each holds only the last occurrence.
	 */
	String S_IEA = "";
	String S_GE = "";
	String S_UNZ = "";
	String S_UNE = "";
	
	/**
	 * Renders one node and, by recursion, its subtree; loopIndex is depth (root is 1) and
	 * eleSequence is the 1-based position among siblings, used for names.
	 */
	public String printDefinition(DataBase data, int loopIndex, int eleSequence) throws Exception{
		StringBuilder out = new StringBuilder();
		String _name = getDefinitionName(data, eleSequence);	
		
		if(data instanceof ComponentUIF){
			String _objId = data.ObjID;
			String _objType = data.ObjType;
			boolean isLoopEDIEnv = false;
			boolean isLoopComposite = false;
			
			ComponentUIF com = (ComponentUIF)data;
			if(_objType!=null && (_objType.equalsIgnoreCase("I") || _objType.equalsIgnoreCase("G"))){
				isLoopEDIEnv = true;
			}
			if(_objType!=null && _objType.equalsIgnoreCase("l")){
				isLoopComposite = true;
			}
			// An ST or UNH segment opens an extra wrapper Component ("Loop_ST" or "Group_UNH")
			// before its own tag; that wrapper stays open across every later segment and is closed
			// only when the root closes.
			if(_objId!=null && (_objId.equals("ST") || _objId.equals("UNH"))){
				out.append("<!-- for txn envelop behavior, when IsTransactionEnvelope='true', then OnValidationFailBehaviour possible value are: 'FailCompleteMessage' or 'IgnoreProblematicTransactions' -->");
				out.append("<Component Name=\""+ (_objId.equals("UNH")?"Group_":"Loop_")+_name+"\" "); 
				out.append("IsTransactionEnvelope=\"true\" OnValidationFailBehaviour=\"IgnoreProblematicTransactions\"");
				out.append(" maxOccurs=\"unbounded\" >");
			}
			if(!isLoopEDIEnv){
				// --- print segment/component ---
				out.append("<Component Name=\""+ ((isLoopComposite && !isUseSmartTagName)?"Loop_":"")+_name + "\" ");
				// A loop composite below the root writes ObjID here and clears it on the node, so
				// the ObjType/ObjID/ObjOrd block below does not repeat it; other components write
				// the first tag registered by addMyTag as TagIdentifier.
				if(loopIndex!=1){
					if(isLoopComposite){
						out.append((data.ObjID.length()>0?"ObjID=\""+data.ObjID+"\" ":""));
						data.ObjID = "";
					}else{
						out.append((DataUtil.isEmpty(data.getFirstTag())?"":"TagIdentifier=\""+data.getFirstTag()+"\" "));
					}
				}
				// Occurrence attributes are omitted at the default of 1, and 99999999, the value
				// getElement uses for "unbounded", is written back as unbounded.
				out.append((data.minOccurs!=1?"minOccurs=\""+data.minOccurs+"\" ":"")
							+(data.maxOccurs!=1?"maxOccurs=\"" + ((data.maxOccurs==99999999)?"unbounded":data.maxOccurs+"") + "\" ":""));
				
				// Raw ObjType/ObjID/ObjOrd attributes are written only when neither naming mode is
				// on.
				if(!isUseEdiTagAndSequenceAsName && !isUseSmartTagName){
					out.append((data.ObjType.length()>0?"ObjType=\""+data.ObjType+"\" ":"")
							+(data.ObjID.length()>0?"ObjID=\""+data.ObjID+"\" ":"")
							+(data.ObjOrd.length()>0?"ObjOrd=\""+data.ObjOrd+"\" ":""));
				}
				
				out.append(" >");
			}
			
			// --- if have sub element, print sub element ---
			for(int i = 0; com.subLineElements!=null && i < com.subLineElements.size(); i++){
				DataBase _sd = com.subLineElements.get(i);
				_sd.fatherInstance = com;
				out.append( printDefinition(_sd,loopIndex+1, i+1) );
			}

			// envelope trailer segments are held back and appended after the transaction loop is closed
			if(data.tagXMLNodeName.equalsIgnoreCase(rootName)){
				out.append("</Component>");
				out.append(S_GE);
				out.append(S_IEA);
				out.append(S_UNE);
				out.append(S_UNZ);
				out.append("</Component>");
				S_GE = "";
				S_IEA = "";
				S_UNE = "";
				S_UNZ = "";
			}else{
				if(!isLoopEDIEnv){
					out.append("</Component>");
				}
			}
			// The trailer's full rendering, children included, is moved into its buffer and
			// removed from this position, so it returns nothing here.
			if(data.tagXMLNodeName.equalsIgnoreCase("S-IEA")){
				S_IEA = out.toString();
				out.setLength(0);
			}
			if(data.tagXMLNodeName.equalsIgnoreCase("S-GE")){
				S_GE = out.toString();
				out.setLength(0);
			}
			if(data.tagXMLNodeName.equalsIgnoreCase("S-UNZ")){
				S_UNZ = out.toString();
				out.setLength(0);
			}
			if(data.tagXMLNodeName.equalsIgnoreCase("S-UNE")){
				S_UNE = out.toString();
				out.setLength(0);
			}

		}else{
			Element _e = (Element)data;
			// X12 mode appends the two-digit position, e.g. stripped name "E128" at position 2
			// becomes "E128_02"; in smart mode only names starting with UNA are replaced by "UNA_"
			// plus the position.
			if(isUseEdiTagAndSequenceAsName){
				_name = _name + "_" + ((eleSequence>9)?(eleSequence+""):("0"+eleSequence));
			}else if (isUseSmartTagName){
				if(_name.startsWith("UNA")){
					_name = "UNA_" + ( ( eleSequence > 9 )  ? ( eleSequence + "" ) : ( "0" + eleSequence ) );
				}
			}
			out.append("<Field Name=\""+_name + "\" "+
					(data.minOccurs!=1?"minOccurs=\""+data.minOccurs+"\" ":"")
					+(data.maxOccurs!=1?"maxOccurs=\"" + ((data.maxOccurs==99999999)?"unbounded":data.maxOccurs+""  ) + "\" ":""));
			// Numeric and Decimal fields need both a positive MinLength and MaxLength; otherwise
			// generation stops with an exception naming the field.
			if(_e.valDataType == ElementValueDataType.Numeric){
				out.append("DataType=\"Numeric\" ");
				
				if(_e.minLenValidate<=0 || _e.maxLenValidate<=0){
					throw new Exception("Cannot find out min/max setting for Integer field: "+_name);
				}
			}else if(_e.valDataType == ElementValueDataType.Decimal){
				out.append("DataType=\"Decimal\" ");
				
				if(_e.minLenValidate<=0 || _e.maxLenValidate<=0){
					throw new Exception("Cannot find out min/max setting for Decimal field: "+_name);
				}
			}
			if(_e.minLenValidate>0){
				out.append("MinLength=\""+ _e.minLenValidate +"\" ");
			}
			if(_e.maxLenValidate>0){
				out.append("MaxLength=\""+ _e.maxLenValidate +"\" ");
			}
			if(!isUseEdiTagAndSequenceAsName && !isUseSmartTagName){
				out.append((data.ObjType.length()>0?"ObjType=\""+data.ObjType+"\" ":"")
						+(data.ObjID.length()>0?"ObjID=\""+data.ObjID+"\" ":"")
						+(data.ObjOrd.length()>0?"ObjOrd=\""+data.ObjOrd+"\" ":""));
			}
			out.append(">");
			// --- if have sub element, print sub element ---
			for(int i = 0; _e.subElementList!=null && i < _e.subElementList.size(); i++){
				Element _sube = _e.subElementList.get(i);
				String _subName = getDefinitionName(_sube, i+1);
				String _subSeq = (i+1) + "";
				if(_subSeq.length()==1){_subSeq = "0"+_subSeq;}

				// X12 appends the position to the stripped name. Smart mode cuts the position
				// getDefinitionName already added, drops hyphens and appends it again, so
				// "E3039_01" at position 1 stays "E3039_01".
				if(isUseEdiTagAndSequenceAsName){
					_subName = _subName + "_" + _subSeq;
				}else if (isUseSmartTagName){
					if(_subName.indexOf("_")>0){
						_subName = _subName.substring(0, _subName.indexOf("_"));
					}
					_subName = _subName.replace("-", "");
					_subName = _subName + "_" + _subSeq;
				}

				out.append("<SubField Name=\""+_subName + "\" "+
									(_sube.minOccurs!=1?"minOccurs=\""+_sube.minOccurs+"\" ":"")
									+(_sube.maxOccurs!=1?"maxOccurs=\"" + ((_sube.maxOccurs==99999999)?"unbounded":_sube.maxOccurs+"") + "\" ":""));
				if(_sube.valDataType == ElementValueDataType.Numeric){
					out.append("DataType=\"Numeric\" ");
					if(_sube.minLenValidate<=0 || _sube.maxLenValidate<=0){
						throw new Exception("Cannot find out min/max setting for Integer field: "+_subName);
					}
				}else if(_sube.valDataType == ElementValueDataType.Decimal){
					out.append("DataType=\"Decimal\" ");
					if(_sube.minLenValidate<=0 || _sube.maxLenValidate<=0){
						throw new Exception("Cannot find out min/max setting for Decimal field: "+_subName);
					}
				}
				if(_sube.minLenValidate>0){
					out.append("MinLength=\""+ _sube.minLenValidate +"\" ");
				}
				if(_sube.maxLenValidate>0){
					out.append("MaxLength=\""+ _sube.maxLenValidate +"\" ");
				}
				if(!isUseEdiTagAndSequenceAsName && !isUseSmartTagName){
					out.append((_sube.ObjType.length()>0?"ObjType=\""+_sube.ObjType+"\" ":"")
							+(_sube.ObjID.length()>0?"ObjID=\""+_sube.ObjID+"\" ":"")
							+(_sube.ObjOrd.length()>0?"ObjOrd=\""+_sube.ObjOrd+"\" ":""));
				}
				out.append(" />");
			}
			out.append("</Field>");
		}
		return out.toString();
	}
	
	
	/**
	 * Walks an XSD node recursively and attaches what it finds to db: element declarations become
	 * ComponentUIF or Element children, and any other tag (complexType, sequence and so on) is
	 * searched with the same db, so nested elements still hang off the nearest node.
	 */
	public void getElement(XmlElement xe , DataBase db) throws Exception{

		// Identity fields are filled only on the first visit, when tagXMLNodeName is still empty,
		// so the recursive calls through wrapper tags do not overwrite them.
		if(DataUtil.isEmpty(db.tagXMLNodeName)){
			String _name = xe.getAttributeVal("name");
			
			db.tagXMLNodeName = _name;
			if(!xe.ObjType.equals("t")){
				// Segment Tag
				if(xe.ObjType.equals("S") && xe.ObjID.contains("UNA")){
					db.addMyTag("UNA");
				}else if(DataUtil.isNotEmpty(xe.ObjID)){
					db.addMyTag(xe.ObjID);
				}
			}
			if(DataUtil.isNotEmpty(xe.ObjID)){
				db.ObjID = xe.ObjID;
			}
			if(DataUtil.isNotEmpty(xe.ObjType)){
				db.ObjType = xe.ObjType;
			}
			if(DataUtil.isNotEmpty(xe.ObjOrd)){
				db.ObjOrd = xe.ObjOrd;
			}
		}
		
		if(xe.list == null){
			return ;
		}
		 /* xs:element <-> B:element */
		String _eletag = xsNamePrefix+"element";
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals(_eletag)){

				String realtype = _xe.getAttributeVal("ref");
				
				String minOccurs = _xe.getAttributeVal("minOccurs");
				// Missing or blank minOccurs and maxOccurs default to "1", and "unbounded" becomes
				// the 99999999 sentinel; any other non-numeric text makes parseInt throw.
				minOccurs = (minOccurs==null || minOccurs.trim().length()==0)?"1":minOccurs;
				String maxOccurs = _xe.getAttributeVal("maxOccurs");
				maxOccurs = (maxOccurs==null || maxOccurs.trim().length()==0)?"1":maxOccurs;
				maxOccurs = maxOccurs.equals("unbounded")?"99999999":maxOccurs;				
				
				if(DataUtil.isNotEmpty(realtype)){
					// A ref must name a top-level declaration collected in hashElements; otherwise
					// an exception reports the ref.
					XmlElement _rtype = hashElements.get(realtype);
					if(_rtype==null){throw new Exception("Can't find out element define in xsd: "+_xe.tag+", refType: "+realtype);}
					
					String _name = _rtype.getAttributeVal("name");

					// These ObjTypes become components, while c, e and empty become fields; any
					// other type stops generation.
					if(_rtype.ObjType.equals("t") || _rtype.ObjType.equals("S") || _rtype.ObjType.equals("G") || _rtype.ObjType.equals("s") || _rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")){
						// type = component
						ComponentUIF cc = new ComponentUIF();
						cc.minOccurs = Integer.parseInt(minOccurs);
						cc.maxOccurs = Integer.parseInt(maxOccurs);

						// The line type is set on the parent db, not on the new child; with mixed
						// children the last one processed decides.
						if(_rtype.ObjType.equals("t")){
							db.lineType = DataType.SegmentGroup;
						}else if(_rtype.ObjType.equals("I")  || _rtype.ObjType.equals("l") ){
							db.lineType = DataType.SegmentGroup;
						}else{
							db.lineType = DataType.Segment;
						}
						
						// The new component takes its name and tags from the referenced
						// declaration; adding it assumes db is a ComponentUIF, so a component
						// under an element would fail the cast.
						getElement(_rtype, cc);
						((ComponentUIF)db).subLineElements.add(cc);
					}else if(_rtype.ObjType.equals("c") || _rtype.ObjType.equals("e") || _rtype.ObjType.equals("") ){
						// type = element
						Element ele = new Element();
						ele.lineType = DataType.Element;
						ele.minOccurs = Integer.parseInt(minOccurs);
						ele.maxOccurs = Integer.parseInt(maxOccurs);
						
						setElementInfo(_rtype, ele);
						
						// Under a component the field joins subLineElements; under an element it
						// becomes a sub-element, with the list created on first use.
						if(db instanceof ComponentUIF){
							((ComponentUIF)db).subLineElements.add(ele);
						}else{
							Element _eee = (Element)db;
							if(_eee.subElementList == null){_eee.subElementList = new ArrayList<Element>();}
							_eee.subElementList.add(ele);
						}
					}else{
						throw new Exception("No support ObjType for element: "+_name);
					}
					
				}else{
					// type = element
					
					XmlElement _rtype = _xe;
					
					String _name = _rtype.getAttributeVal("name");

					// An inline declaration has no top-level entry, so its metadata is read from
					// its own complexType via findMixMode and stored on the node, again defaulting
					// ObjType to "e".
					_xe.ObjID = findMixMode(_xe, "ObjID");
					_xe.ObjType = findMixMode(_xe, "ObjType");
					_xe.ObjOrd = findMixMode(_xe, "ObjOrd");
					_xe.ObjBaseDataType = findForesightDataType(_xe);
					if(_xe.ObjType.length() == 0){
						_xe.ObjType = "e";
					}
					
					if(_rtype.ObjType.equals("t") || _rtype.ObjType.equals("S") || _rtype.ObjType.equals("G") || _rtype.ObjType.equals("s") || _rtype.ObjType.equals("I") || _rtype.ObjType.equals("l")){
						// type = component
						ComponentUIF cc = new ComponentUIF();
						cc.minOccurs = Integer.parseInt(minOccurs);
						cc.maxOccurs = Integer.parseInt(maxOccurs);

						if(_rtype.ObjType.equals("t")){
							db.lineType = DataType.SegmentGroup;
						}else if(_rtype.ObjType.equals("I")  || _rtype.ObjType.equals("l") ){
							db.lineType = DataType.SegmentGroup;
						}else{
							db.lineType = DataType.Segment;
						}						
						
						getElement(_rtype, cc);
						((ComponentUIF)db).subLineElements.add(cc);
					}else if(_rtype.ObjType.equals("c") || _rtype.ObjType.equals("e") || _rtype.ObjType.equals("") ){
						// type = element
						Element ele = new Element();
						ele.lineType = DataType.Element;
						ele.minOccurs = Integer.parseInt(minOccurs);
						ele.maxOccurs = Integer.parseInt(maxOccurs);
						
						setElementInfo(_rtype, ele);
						
						if(db instanceof ComponentUIF){
							((ComponentUIF)db).subLineElements.add(ele);
						}else{
							Element _eee = (Element)db;
							if(_eee.subElementList == null){_eee.subElementList = new ArrayList<Element>();}
							_eee.subElementList.add(ele);
						}
					}else{
						throw new Exception("No support ObjType for element: "+_name);
					}
				}

			}else{
				// Non-element tags are transparent: their children are attached to the same db.
				getElement(_xe, db);
			}
		}
	}

	
	/**
	 * Copies name and metadata from the declaration onto the field, collects nested elements as
	 * sub-elements and, for leaf fields only, sets length limits and the numeric data type.
	 */
	public void setElementInfo(XmlElement xe, Element ele) throws Exception{

		ele.name = xe.getAttributeVal("name");
		if(xe.list != null){
			for(XmlElement _sxe : xe.list){
				// Nested element declarations become sub-elements through getElement with ele as
				// parent.
				getElement(_sxe, ele);
			}
		}
		
		// Assigned after the recursion so the declaration's own metadata wins over anything the
		// recursive first-visit step stored on ele.
		ele.ObjID = xe.ObjID;
		ele.ObjType = xe.ObjType;
		ele.ObjOrd = xe.ObjOrd;
		ele.ObjBaseDataType = xe.ObjBaseDataType;
		
		// Any descendant tag containing "element" makes this a composite, and composites get no
		// lengths.
		boolean isElement = containsElement(xe);
				
		if(!isElement && ele.name != null && ele.name.trim().length()>0){
			String min = getFieldLength(xe, "min");
			String max = getFieldLength(xe, "max");
			
			// For EDITypeN and EDITypeR the SEF fills only the limits the schema facets left
			// empty, and the type chooses Numeric or Decimal.
			if(ele.ObjBaseDataType!=null && (ele.ObjBaseDataType.equals("EDITypeN") || ele.ObjBaseDataType.equals("EDITypeR"))) {
				HashMap<String, String> minMaxInfo = getNumericLenghInfo(ele.ObjBaseDataType,ele.ObjID);
				
				if(DataUtil.isEmpty(min)){
					min =  minMaxInfo.get("min");
				}
				if(DataUtil.isEmpty(max)){
					max =  minMaxInfo.get("max");
				}
				
				if(ele.ObjBaseDataType.equals("EDITypeN")){
					 ele.valDataType = ElementValueDataType.Numeric;
				} 
				if(ele.ObjBaseDataType.equals("EDITypeR")){
					 ele.valDataType = ElementValueDataType.Decimal;
				}
			}

			if(min!=null && min.length()>0){
				ele.minLenValidate = Integer.parseInt(min);
			}
			if(max!=null && max.length()>0){
				ele.maxLenValidate = Integer.parseInt(max);
			}
		}
		
	}
	
	/**
	 * Looks up "<id>=N..." or "<id>=R..." lines in sefBody and returns the two comma-separated
	 * values after the key as min and max; the map is empty when sefBody is null, the type is
	 * blank or no key matches.
	 */
	private HashMap<String, String> getNumericLenghInfo(String type, String id){
		HashMap<String, String> ret = new HashMap<String, String>(); 
		// Bodies with bare LF are rewritten to CRLF once, on the field itself, so every key can
		// start with "\r\n" and later calls skip the rewrite.
		if(sefBody != null && sefBody.contains("\n") && !sefBody.contains("\r\n")){
			sefBody = sefBody.replace("\n", "\r\n");
		}
		if(DataUtil.isNotEmpty(type) && sefBody != null ){
			String key = null;
			if(type.equals("EDITypeN")){
				key = "\r\n"+id+"=N,";

				int i = 0;
				// Tries "=N," first, then "=N0," through "=N10,", stopping at the first key found.
				while ((sefBody.indexOf(key)<=0) && (i<=10)){
					key = "\r\n"+id+"=N"+i+",";
					i++;
				}
				
			}else if ( type.equals("EDITypeR") ){
				key = "\r\n"+id+"=R,";

				int i = 0;
				while ((sefBody.indexOf(key)<=0) && (i<=10)){
					key = "\r\n"+id+"=R"+i+",";
					i++;
				} 
				// try "N"
				i=-1;
				// Decimal ids that have no R entry fall back to the same N sequence, starting with
				// "=N,".
				while ((sefBody.indexOf(key)<=0) && (i<=10)){
					if(i==-1){
						key = "\r\n"+id+"=N,";
					}else{
						key = "\r\n"+id+"=N"+i+",";
					} 
					i++;
				} 

			}
			
			if(key!=null && sefBody.indexOf(key)>0 ){
				// For the line "\r\n380=N2,1,15", the key "\r\n380=N2," leaves "1,15", so min is
				// "1" and max is "15"; max keeps everything after the first comma.
				String val = sefBody.substring(sefBody.indexOf(key)+key.length());
				// The last line of the file may have no line break after it.
				if(val.indexOf("\r\n")>=0) val= val.substring(0,val.indexOf("\r\n") );
				if(DataUtil.isNotEmpty(val) && val.indexOf(",")>0){
					String _min = val.substring(0,val.indexOf(",")); 
					String _max = val.substring(val.indexOf(",")+1); 
					ret.put("min", _min);
					ret.put("max", _max);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the default value of an attribute declaration named type, checking xe itself, then
	 * its direct children from last to first, then their subtrees; the first non-empty result
	 * wins, and "" means none was found.
	 */
	public String findInRefMode(XmlElement xe,String type){
		if(xe==null){return "";}
		
		if(xe.tag.contains("attribute") && xe.getAttributeVal("name").equals(type)){
				return xe.getAttributeVal("default");
		}
		
		if(xe.list == null){return "";}
		for(int i = xe.list.size()-1; i>=0; i--){
			XmlElement x = xe.list.get(i);
			if(x.tag.contains("attribute") && x.getAttributeVal("name").equals(type)){
				return x.getAttributeVal("default");
			}
		}
		for(int i = xe.list.size()-1; i>=0; i--){
			XmlElement x = xe.list.get(i);
			if(x.list != null && x.list.size()>0){
				for (XmlElement x2 : x.list){
					String ss = findInRefMode(x2,type);
					if(DataUtil.isNotEmpty(ss)){
						return ss;
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Looks for the attribute declaration in two fixed shapes below xe: complexType > attribute,
	 * then complexType > first child > first child > attribute. The first match wins, and "" is
	 * returned when neither shape has it.
	 */
	public String findMixMode(XmlElement xe,String type){
		
		if(xe==null){return "";}
		
		String ret = null;
		if(xe.list != null && xe.list.size()>0){
			for (XmlElement _xe1 : xe.list){
				if(_xe1.tag.contains("complexType")){
					for (XmlElement _xe2 : _xe1.list){
						if(_xe2.tag.contains("attribute") && _xe2.getAttributeVal("name").equals(type)){
							ret = _xe2.getAttributeVal("default");
							break;
						}
					}
				}
				// The inner break leaves only the attribute loop; this one stops the scan of
				// further complexTypes.
				if(ret!=null){
					break;
				}
			}
		}
		
		if(ret==null && xe.list != null){
			
			for (XmlElement _xe1 : xe.list){
				if(_xe1.tag.contains("complexType")){
					
					if(!(_xe1.list.get(0) != null && _xe1.list.get(0).list!=null && _xe1.list.get(0).list.get(0) != null)){
						continue;
					}
					for (XmlElement _xe2 : _xe1.list.get(0).list.get(0).list){
						if(_xe2.tag.contains("attribute") && _xe2.getAttributeVal("name").equals(type)){
							ret = _xe2.getAttributeVal("default");
							break;
						}
					}
				}
				if(ret!=null){
					break;
				}
			}
		
		}
		
		return (ret==null)?"":ret;
	}
	
	/**
	 * Returns the base attribute of the first complexType's first grandchild, such as "EDITypeN"
	 * or "EDITypeR", which setElementInfo turns into a value type; "" when no complexType has that
	 * shape.
	 */
	public String findForesightDataType(XmlElement xe){
		
		if(xe==null){return "";}
		
		String ret = null;
		if(xe.list != null && xe.list.size()>0){
			for (XmlElement _xe1 : xe.list){
				if(_xe1.tag.contains("complexType") && _xe1.list!=null){
					//<xs:complexType>
					//	<xs:simpleContent>
					//		<xs:extension base="EDITypeA">	
					if(!(_xe1.list.get(0) != null && _xe1.list.get(0).list!=null && _xe1.list.get(0).list.get(0) != null)){
						continue;
					}
					ret = _xe1.list.get(0).list.get(0).getAttributeVal("base");
					break;
				}
				if(ret!=null){
					break;
				}
			}
		}
		return (ret==null)?"":ret;
	}
	

	/**
	 * Parses the XML text into a DOM through an identity transform, evaluates the XPath on it and
	 * converts only the first matching node into an XmlElement; null when nothing matches.
	 */
	public XmlElement xmlQuery(String xmlString , String _xpathStr)throws Exception{
		TransformerFactory transFact = TransformerFactory.newInstance();
        Transformer transFormer = transFact.newTransformer();
        
        DOMResult dom = new DOMResult();
        InputStream instream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        transFormer.transform(new StreamSource(instream), dom);

        XPath xpath = XPathFactory.newInstance().newXPath();

        XPathExpression expression = xpath.compile(_xpathStr);
        NodeList nodeList =  (NodeList)expression.evaluate(dom.getNode(), XPathConstants.NODESET);
        
        XmlElement xe = new XmlElement();
        if(nodeList==null || nodeList.getLength()==0){
        	return null;
        }
        FileReaderXML.parseNode(nodeList.item(0), xe);
        return xe;
	}
	
	/**
	 * True only when xe's direct children include both a component and a field or sub-field group,
	 * as classified by checkElementType.
	 */
	public boolean isMixComponentAndField(XmlElement xe){

		boolean hasComponent = false;
		boolean hasField = false;
		boolean hasFieldWithSubField = false;
		
		for(XmlElement _xe : xe.list){
			String type = checkElementType(_xe);
			if(type.equals("element")){hasField=true;}
			if(type.equals("subElementGroup")){hasFieldWithSubField=true;}
			if(type.equals("component")){hasComponent=true;}
		}
		
		if( hasComponent && (hasField || hasFieldWithSubField) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Renders each child as a SubField, adding Length only when the child's pos_length field info
	 * is non-blank.
	 */
	public String getSubElement(XmlElement xe){
		
		String out = "";
		for(XmlElement _xe : xe.list){
			String name = _xe.getAttributeVal("name");
			String pos_length = _xe.getFieldInfoFromAttribute("pos_length");
			
			out+="<SubField Name=\""+name + "\" "+
					(isEmpty(pos_length)?"":"Length=\""+pos_length+"\" ")
					+"/>";
		}
		return out;
		
	}
	
	/**
	 * Blank means null or only whitespace.
	 */
	public boolean isEmpty(String s){
		if(s == null || s.trim().length()==0){
			return true;
		}
		return false;
	}

	/**
	 * Classifies a node as "element" unless it has a direct child tag equal to prefix +
	 * "complexType". With a sub-element delimiter set, the text of that complexType's first child
	 * then decides between "component" and "subElementGroup".
	 */
	public String checkElementType(XmlElement xe){
		String result = "element";
		/*
		 xs:element
		 MT1XX:element
		 b:records
		 ..
		 
		 MT1XX:complexType > MT1XX:elements > MT1XX:element 
		 */
		
		
		String _cmptag = xsNamePrefix+"complexType";
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals(_cmptag)){
				result = "component";
				
				// check sub element type
				if(delimitedFile_SubElementDelimiter != null && delimitedFile_SubElementDelimiter.length()>0 ){
					// check sub element, if contains component --> component , else --> subElementGroup
					String str = "";
					try{
						if(_xe.list == null || _xe.list.size() ==0 ){
							return result;							
						}
						str = _xe.list.get(0).toString();
					}catch(Exception exx){
						print(exx.toString());
					}
					if( str.contains(_cmptag ) ){
						result = "component";
					}else{
						result = "subElementGroup";
					}
				}
				break;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns "component" when some element child has a complexType directly under it, or when any
	 * non-element child's subtree does; otherwise "element".
	 */
	public String checkComFieldType(XmlElement xe){
		String result = "element";
		
		/*
		 xs:element
		 MT1XX:element
		 b:records
		 ..
		*/
		
		String _eletag = xsNamePrefix+"element";
		String _cmptag = xsNamePrefix+"complexType";
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals(_eletag)){
				for(XmlElement _subele : _xe.list){
					if(_subele.tag.equals(_cmptag)){
						return "component";
					}
				}
				
			}else if("component".equals(checkComFieldType(_xe))){
				return "component";
			}
		}
		
		return result;
	}
	
	
	/**
	 * Walks b:schemaInfo and b:recordInfo annotations in document order. The first recordInfo
	 * without tag_name supplies the record delimiter, and the next distinct child_delimiter values
	 * become the element and then the sub-element delimiter, e.g. "\r\n", "*" and ":" in that
	 * order.
	 */
	public void detectedDelimitedElementDelimiter(XmlElement xe){
		if(xe.list == null){
			return ;
		}
		
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("b:schemaInfo")){
				String suppressEmptyNode = _xe.getAttributeVal("suppress_empty_nodes");
				if(!DataUtil.isEmpty(suppressEmptyNode) && suppressEmptyNode.equalsIgnoreCase("true")){
					this.isSuppressEmptyNodes = true;
				}
			}
			if(DataUtil.isEmpty(delimitedFile_RecordDelimiter) && _xe.tag.equals("b:recordInfo") && DataUtil.isEmpty(_xe.getAttributeVal("tag_name"))){
				
				String childDelimiter = _xe.getAttributeVal("child_delimiter");
				if(childDelimiter!=null && childDelimiter.length()>0){
					delimitedFile_RecordDelimiter = childDelimiter;
				}
				
				String suppressEmptyNode = _xe.getAttributeVal("suppress_empty_nodes");
				if(!DataUtil.isEmpty(suppressEmptyNode) && suppressEmptyNode.equalsIgnoreCase("true")){
					this.isSuppressEmptyNodes = true;
				}
				
			}
			
			if(_xe.tag.equals("b:recordInfo")){
				
				String _Delimiter = _xe.getAttributeVal("child_delimiter");
				
				// A recordInfo reusing the record delimiter, or having none, adds nothing;
				// recordInfo nodes are never descended into.
				if( DataUtil.isEmpty(_Delimiter) ||_Delimiter.equals(delimitedFile_RecordDelimiter) ){
					continue;
				}
				
				if(DataUtil.isEmpty(delimitedFile_ElementDelimiter)){
					delimitedElementSettingDepth = _xe.idepth;
					delimitedFile_ElementDelimiter = _Delimiter;
					print("-> Element Delimiter: "+_Delimiter);
					continue;
				}
				
				if(DataUtil.isEmpty(delimitedFile_SubElementDelimiter) && !_Delimiter.equals(delimitedFile_ElementDelimiter)){
					delimitedFile_SubElementDelimiter = _Delimiter;
					print("-> SubElement Delimiter: "+_Delimiter);
					continue;
				}
				
				continue;
			}
			
			detectedDelimitedElementDelimiter(_xe);
		}
		
	}
	

	/**
	 * Depth-first search that sets fileDelimiterType to "positional" at the first recordInfo with
	 * structure="positional" and then stops; other recordInfo nodes are not searched inside.
	 */
	public void detectedFileFormat(XmlElement xe){
		if(xe.list == null){
			return ;
		}
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("b:recordInfo")){
				String structure = _xe.getAttributeVal("structure");
				if(structure!=null && structure.equals("positional")){
					fileDelimiterType = "positional";
					return;
				}
			}else{
				detectedFileFormat(_xe);
			}
			if(fileDelimiterType!=null && fileDelimiterType.trim().length()>0){
				break;
			}
		}
	}
	
	public void checkEscapeChar(XmlElement xe){
		String str = xe.toString();
		if(str.contains("@escape_char=")){
			escapeChar = str.substring(str.indexOf("@escape_char=")+13);
			int minpos = Math.min(escapeChar.indexOf(","), escapeChar.indexOf("]"));
			escapeChar = escapeChar.substring(0,minpos);
		}
	}
	
	/**
	 * Depth-first search for b:schemaInfo; on finding one it keeps a non-empty codepage and stops
	 * scanning that level's later siblings.
	 */
	public void detectedSchemaSetting(XmlElement xe){
		for(XmlElement _xe : xe.list){
			if(!_xe.tag.equals("b:schemaInfo")){
				detectedSchemaSetting(_xe);
			}else{
				String _cp = _xe.getAttributeVal("codepage");
				if(!DataUtil.isEmpty(_cp)){
					codePage = _cp;
				}
				break;
			}
		}
	}
	
	/**
	 * Checks only descendants, not xe itself; the tag test is a substring match, so tags like
	 * "elements" count too.
	 */
	private boolean containsElement(XmlElement xe){
		if(xe.list!=null && xe.list.size()>0){
			for ( XmlElement _subxe : xe.list){
				if(containsElementImpl(_subxe)){
					return true;
				}
			}
		}
		return false;
	}
	private static boolean containsElementImpl(XmlElement xe){
		if(xe.tag.contains("element")){
			return true;			
		}
		if(xe.list!=null && xe.list.size()>0){
			for ( XmlElement _subxe : xe.list){
				if(containsElementImpl(_subxe)){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the value of the first minLength or maxLength facet found depth-first, or "" when
	 * there is none.
	 */
	private String getFieldLength(XmlElement xe,String type){
		if(type.equals("min") && xe.tag.contains("minLength")){
			return xe.getAttributeVal("value");
		}
		if(type.equals("max") && xe.tag.contains("maxLength")){
			return xe.getAttributeVal("value");
		}
		if(xe.list!=null && xe.list.size()>0){
			for ( XmlElement _subxe : xe.list){
				String _v = getFieldLength(_subxe, type);
				if(_v.length()>0){
					return _v;
				}
			}
		}
		return "";
	}	
	
	private static void println(String s){
		System.out.println(s);
	}
	
	/**
	 * Debug output; debug starts as true, so messages are printed unless it is switched off.
	 */
	public void print(String str){
		if(debug){
			println(str);
		}
	}

}
