/*
 * Turns an XML Schema file carrying b:recordInfo and b:schemaInfo annotations into an XML parser
 * definition string. schemaDefinition loads the file with FileReaderXML and runs a set of
 * detection passes over the tree. These passes store the layout (positional or delimited), the
 * delimiters, the code page, the escape char and the suppress-empty flag in instance fields.
 * genParserDefinition then writes the E2XDefinition root from those fields and fills it by a
 * recursive getElement walk. The detection passes must run first, because checkElementType reads
 * the sub-element delimiter to decide how a complex element is rendered. No field is ever reset,
 * so a reused instance keeps values from an earlier file.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.XMLUtil;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.util.Iterator;
import java.util.function.Predicate;

public class DefinitionGeneratorFromBiztalkSchema{
	/**
	 * Filled from the root's targetNamespace attribute; the namespace and its prefix are written
	 * to the output only when this is non-blank.
	 */
	String targetNameSpace ="";
	String targetNameSpacePrefix = "ns0";
	

	/**
	 * Stays empty unless detectedFileFormat finds a positional record; schemaDefinition then falls
	 * back to "delimited".
	 */
	String fileDelimiterType = "";			// delimited || positional		
	String delimitedFile_RecordDelimiter = "";
	int delimitedElementSettingDepth = 0;
	String delimitedFile_ElementDelimiter = "";
	String delimitedFile_SubElementDelimiter = "";
	/**
	 * Only ever switched on, by a suppress_empty_nodes="true" attribute on a b:schemaInfo or an
	 * untagged b:recordInfo.
	 */
	boolean isSuppressEmptyNodes = false; 
	String codePage = "";
	String escapeChar = "";

	String devName = "Alex";

	public static void main(String[] args){ 
		String path= "C:\\2_OLP_TeamFoundationSource\\Source Codes\\bts\\";
		
		String biztalkXsdFileName1 = "";
		
		biztalkXsdFileName1 = path+"ACMEMSGBUS.CARRIER_315\\ACMEMSGBUS.CARRIER_315_Schema\\CARRIER_315_1dot0.xsd";
		
		DefinitionGeneratorFromBiztalkSchema biz = new DefinitionGeneratorFromBiztalkSchema();
		biz.schemaDefinition(biztalkXsdFileName1,true);
		
	}

	
	public DefinitionGeneratorFromBiztalkSchema(){
		
	}
			
	/**
	 * Gates print; schemaDefinition overwrites it with its argument.
	 */
	boolean debug = true;
	
	/**
	 * Returns the generated definition, or null after printing the stack trace if reading or
	 * generating throws.
	 */
	public String schemaDefinition(String fileName,boolean debug){
		this.debug = debug;
		
		try{
			FileReaderXML xml = new FileReaderXML(fileName);
			
			// Format detection runs before the delimiter passes, so those passes only run for
			// delimited files.
			detectedFileFormat(xml.xe);
			detectedSchemaSetting(xml.xe);
			if(fileDelimiterType.length()==0){
				fileDelimiterType="delimited";
			}
			targetNameSpace = xml.xe.getAttributeVal("targetNamespace");
			//check file delimiter only when delimited file
			print("File structure: " + fileDelimiterType);
			
			String ret = "";
			if(fileDelimiterType.equals("delimited")){
				// Must come before genParserDefinition: without a sub-element delimiter,
				// checkElementType turns every element with a complexType child into a Component.
				detectedDelimitedElementDelimiter(xml.xe);
				checkEscapeChar(xml.xe);
				ret =  genParserDefinition(xml.xe);
				
				print("Element delimiter: "+delimitedFile_ElementDelimiter);
				print("Definition generated: \r\n"+ret);
				
			}else{
				ret =  genParserDefinition(xml.xe);
				print("Definition generated: \r\n"+ret);
			}
						
			return ret;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the output as a single string: the XML declaration, two header comments, the root
	 * element with attributes from the detected settings, the body from getElement with
	 * isSubElement false, and the closing tag.
	 */
	public String genParserDefinition(XmlElement xe){
		
		String outXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
		if(fileDelimiterType.equals("delimited")){
			outXml+="<!-- Acme Parser UIF Delimited Definition -->";
		}else{
			outXml+="<!-- Acme Parser UIF Positional Definition -->";
		}
		
		outXml += "<!-- Created By: " + this.devName + " -->";
		
		
		if(fileDelimiterType.equals("delimited")){
			// RecordDelimiter and SubElementDelimiter are left out when empty, but
			// ElementDelimiter is always written, even as an empty value. For example, with only
			// "," found, the tag starts ElementType="delimited" ElementDelimiter=",".
			outXml += "<E2XDefinition ElementType=\"delimited\" "
					+ (DataUtil.isEmpty(delimitedFile_RecordDelimiter)?"":"RecordDelimiter=\""+delimitedFile_RecordDelimiter+"\" ")
					+ "ElementDelimiter=\""+delimitedFile_ElementDelimiter+"\" "
					+ ( DataUtil.isEmpty(delimitedFile_SubElementDelimiter)?"":"SubElementDelimiter=\""+delimitedFile_SubElementDelimiter+"\" ")
					+ "xmlns=\"http://www.acme-logistics.example/b2b/transformparser/e2x\" ";
			if(isSuppressEmptyNodes) {
				outXml +="isSuppressEmptyNodes=\"true\" ";
			}
		}else{
			outXml += "<E2XDefinition ElementType=\"positional\" " + " xmlns=\"http://www.acme-logistics.example/b2b/transformparser/e2x\" ";
			if(isSuppressEmptyNodes) {
				outXml +="isSuppressEmptyNodes=\"true\" ";
			}
		}
		
		
		if(targetNameSpace!=null && targetNameSpace.trim().length()>0){
			outXml += "OutXMLTargetNameSapce=\""+targetNameSpace+"\" OutXMLTargetNameSapcePrefix=\""+targetNameSpacePrefix+"\" ";
		}
		
		if(!DataUtil.isEmpty(codePage)) {
			outXml += "Codepage=\""+codePage+"\" ";
		}
		
		if(!DataUtil.isEmpty(escapeChar)) {
			// The escape char goes through encodeAllXmlChar before being placed inside the
			// attribute quotes.
			outXml += "EscapeChar=\""+ XMLUtil.encodeAllXmlChar(escapeChar)+ "\" ";
		}
		
		outXml +=">";

		print("-------------------");
		outXml += getElement(xe,false);		
		print("-------------------");
		
		outXml += "</E2XDefinition>";
		
		return outXml;
	}
	
	/**
	 * True when the direct children include at least one "component" and at least one "element" or
	 * "subElementGroup". Any child without an xs:complexType child, such as an annotation, counts
	 * as "element" here.
	 */
	public boolean isMixComponentAndField(XmlElement xe){
		boolean hasComponent = false;
		boolean hasField = false;
		boolean hasFieldWithSubField = false;
		for(XmlElement _xe : xe.list){
			String type = checkElementType(_xe);
			if(type.equals("element")){
				hasField = true;
			}
			if(type.equals("subElementGroup")){
				hasFieldWithSubField = true;
			}
			if(type.equals("component")){
				hasComponent = true;
			}
		}
		if(hasComponent && (hasField || hasFieldWithSubField)){
			return true;
		}
		return false;
	}
	
	/**
	 * Recursive render of a node's children. Each xs:element becomes a Component, a Field holding
	 * SubFields, or a leaf Field/SubField. Each xs:attribute becomes a Field flagged isAttribute.
	 * Any other tag, such as a sequence or complexType wrapper, is passed through: its children
	 * are rendered with the same isSubElement flag.
	 */
	public String getElement(XmlElement xe,boolean isSubElement){
		String out = "";
		if(xe.list==null)return out;
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("xs:element")){
				// Depends only on the parent xe. When true, non-component siblings are wrapped in
				// unnamed Component elements so every sibling is a Component.
				boolean isMixComponentField = isMixComponentAndField(xe);
				String name = _xe.getAttributeVal("name");
				String minOccurs = _xe.getAttributeVal("minOccurs");
				String maxOccurs = _xe.getAttributeVal("maxOccurs");
				String TagIdentifier = _xe.getRecordInfoFromAttribute("tag_name");
				String type = checkElementType(_xe);
				
				// A tag_name on the record info promotes a subElementGroup to a Component carrying
				// a TagIdentifier.
				if(type.equals("component") || (type.equals("subElementGroup") && !DataUtil.isEmpty(TagIdentifier)) ){
					
					print("component: "+_xe.tag+", "+name);
					String eleResult = getElement(_xe,false);				
					out += "<Component Name=\""+name+"\" " 
							+ (isEmpty(minOccurs)?"":"minOccurs=\""+minOccurs+"\" ")
							+ (isEmpty(maxOccurs)?"":"maxOccurs=\""+maxOccurs+"\" ")
							+ (isEmpty(TagIdentifier)?"" : "TagIdentifier=\"" + XMLUtil.encodeAllXmlChar(TagIdentifier) + "\" ")	//tag_name
							+ ">";
					out += eleResult;
					out += "</Component>";
				
				}else if(type.equals("subElementGroup")){		//elements with subElements
					
					print("Field-with-SubFields: "+name);
					if(isMixComponentField){
						out += "<Component>";
					}
					// Children are rendered with isSubElement true, so their leaf elements come
					// out as SubField.
					out += "<Field Name=\""+name+"\">"+ getElement(_xe,true) + "</Field>";
					if(isMixComponentField){
						out += "</Component>";
					}
				
					
				}else{
					String pos_length = _xe.getFieldInfoFromAttribute("pos_length");
					String pos_offset = _xe.getFieldInfoFromAttribute("pos_offset");
					String min_length_with_pad = _xe.getFieldInfoFromAttribute("min_length_with_pad");
					print("element: "+_xe.tag +", "+ name + (isEmpty(pos_length)?"":", pos_length: "+pos_length) + (isEmpty(pos_offset)?"":", pos_offset: "+pos_offset));
					if(isMixComponentField){
						// minOccurs is copied onto the wrapper and is omitted when it is blank or
						// "1".
						out += "<Component"
								+  ( isEmpty(minOccurs) || minOccurs.equals("1")  ?"" : " minOccurs=\""+minOccurs+"\"" )
								+ ">";
					}
					// Example: name "ID", pos_length "10", pos_offset "0", minOccurs "0" gives
					// Field Name="ID" Length="10" PositionOffset="0" minOccurs="0".
					out += "<" + (isSubElement?"SubField":"Field") + " Name=\""+name+"\" " 
							+ (isEmpty(pos_length)?"":"Length=\""+pos_length+"\" ") 
							+ (isEmpty(pos_offset)?"": "PositionOffset=\""+pos_offset+"\" ")
							+ ( isEmpty(minOccurs) || minOccurs.equals("1")  ?"" : "minOccurs=\""+minOccurs+"\" " )
							+ ( isEmpty(min_length_with_pad) ?"" : "MinLengthWithPad=\""+min_length_with_pad+"\" " )
							+ "/>";
					if(isMixComponentField){
						out += "</Component>";
					}
				}
				
			}else if(_xe.tag.equals("xs:attribute")){		//attributes
				String _name = _xe.getAttributeVal("name");
				String _use = _xe.getAttributeVal("use");
				print("_name: "+ _name +", _use: "+ _use);
				
				
				// Only use="optional" adds minOccurs="0"; any other use value adds nothing.
				out += "<" + (isSubElement?"SubField":"Field") + " Name=\""+ _name +"\" " 
						+ ( !isEmpty(_use) && _use.equals("optional")?"minOccurs=\"0\" ":"" )
						+ " isAttribute=\"true\""
						+"/>";
			}else{
				out += getElement(_xe,isSubElement);
			}
		}
		return out;
	}
	
	/**
	 * Writes one flat SubField per child, with its name and, when present, its pos_length as
	 * Length; no recursion is done.
	 */
	public String getSubElement(XmlElement xe){
		String out = "";
		for(XmlElement _xe : xe.list){
			
			String name = _xe.getAttributeVal("name");
			String pos_length = _xe.getFieldInfoFromAttribute("pos_length");
									
			out += "<SubField Name=\""+name+"\" " 
					+ (isEmpty(pos_length)?"" : "Length=\""+pos_length+"\" ") 
					+ "/>";
		}
		return out;
	}
	
	/**
	 * True for null or whitespace-only strings.
	 */
	public boolean isEmpty(String s){
		if(s==null || s.trim().length()==0){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns "element" unless a direct child is xs:complexType. Without a sub-element delimiter,
	 * such an element is a "component". With one, only the first child of that complexType (itself
	 * included) is searched for a nested complexType. For example, element > complexType >
	 * sequence > simple element finds none, so the result is "subElementGroup".
	 */
	public String checkElementType(XmlElement xe){
		String result = "element";
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("xs:complexType")){
				result = "component";
				if(delimitedFile_SubElementDelimiter!=null && delimitedFile_SubElementDelimiter.length()>0){
					// An empty complexType stays a component.
					if(_xe.list==null || _xe.list.size()==0)return result;
					if(findFirst(_xe.list.get(0), x -> "xs:complexType".equals(x.tag)) != null){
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
	 * Returns "component" when a direct xs:element child has a direct xs:complexType child.
	 * Non-element children are searched recursively, but xs:element children are not descended
	 * into further.
	 */
	public String checkComFieldType(XmlElement xe){
		String result = "element";
	
		
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("xs:element")){
				for(XmlElement _subele : _xe.list){
					if(_subele.tag.equals("xs:complexType")){
						result = "component";
						return result;
					}
				}
			}else if("component".equals(checkComFieldType(_xe))){
				// an xs:element with a complexType further down also makes a component
				return "component";
			}
		}
		return result;
	}
	
	/**
	 * Depth-first, first-come scan of child_delimiter values; b:recordInfo nodes are not descended
	 * into. With delimiters "~", "*", "*", ":" met in order, the first on an untagged recordInfo,
	 * the result is record "~", element "*", sub-element ":".
	 */
	public void detectedDelimitedElementDelimiter(XmlElement xe){
		if(xe.list==null)return ;
		
		for(XmlElement _xe : xe.list){
			// check is IsSuppressEmptyNodes
			if(_xe.tag.equals("b:schemaInfo")) {
				String suppressEmptyNode = _xe.getAttributeVal("suppress_empty_nodes");
				if(!DataUtil.isEmpty(suppressEmptyNode) && suppressEmptyNode.equalsIgnoreCase("true")) {
					isSuppressEmptyNodes = true;
				}
					
			}			
			
						
			//detected delimited
			/*
			<b:recordInfo
			min_occurs="0"
			max_occurs="unbounded"
			structure="delimited"
			child_delimiter=","
			ref="COL" ...
			*/
			if(DataUtil.isEmpty(delimitedFile_RecordDelimiter) && _xe.tag.equals("b:recordInfo") && DataUtil.isEmpty(_xe.getAttributeVal("tag_name"))){
				String childDelimiter = _xe.getAttributeVal("child_delimiter");
				if(childDelimiter!=null && childDelimiter.length()>0){
					delimitedFile_RecordDelimiter = childDelimiter;
				}
				
				// check is IsSuppressEmptyNodes
				String suppressEmptyNode = _xe.getAttributeVal("suppress_empty_nodes");
				if(!DataUtil.isEmpty(suppressEmptyNode) && suppressEmptyNode.equalsIgnoreCase("true")) {
					isSuppressEmptyNodes = true;
				}
			}
			
			if(_xe.tag.equals("b:recordInfo") ){
				String _Delimiter = _xe.getAttributeVal("child_delimiter");
				
				// The recordInfo that just supplied the record delimiter is skipped here, because
				// its value equals it.
				if(!DataUtil.isEmpty(_Delimiter)  && !_Delimiter.equals(delimitedFile_RecordDelimiter)){
					if(DataUtil.isEmpty(delimitedFile_ElementDelimiter)){		//detected primary element delimiter
						delimitedElementSettingDepth = _xe.idepth;				
						delimitedFile_ElementDelimiter = _Delimiter;
						print("-> Element Delimiter: " + _Delimiter);
					}else if( DataUtil.isEmpty(delimitedFile_SubElementDelimiter) && !_Delimiter.equals(delimitedFile_ElementDelimiter) ) {		//detected sub-element delimiter
						delimitedFile_SubElementDelimiter = _Delimiter;
						print("-> SubElement Delimiter: " + _Delimiter);
					}
				}
			}
			else{
				detectedDelimitedElementDelimiter(_xe);
			}			
		}
	}

	/**
	 * Sets the field only to "positional", at the first positional recordInfo found depth-first;
	 * recordInfo nodes are not descended into.
	 */
	public void detectedFileFormat(XmlElement xe){
		if(xe.list==null)return ;
		
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("b:recordInfo")){
				String structure = _xe.getAttributeVal("structure");
				if(structure!=null && structure.equals("positional")){
					fileDelimiterType = "positional";
					return;
				}
			}
			else{
				detectedFileFormat(_xe);
			}	
			// Stops this level's loop once a nested call has found a positional record.
			if(fileDelimiterType!=null && fileDelimiterType.trim().length()>0 ){
				break;
			}
			
		}
	}
	
	// run only when fileDelimiterType is "delimited"
	public void checkEscapeChar(XmlElement xe){
		// The first escape_char found depth-first in the whole tree is taken.
		XmlElement found = findFirst(xe, x -> x.getAttributeVal("escape_char") != null);
		if(found != null) {
			this.escapeChar = found.getAttributeVal("escape_char");
		}
	}
	
	/**
	 * The first node of the subtree, the node itself included, that matches, depth-first.
	 */
	private static XmlElement findFirst(XmlElement xe, Predicate<XmlElement> match){
		// The node is tested before its children, so the result can be xe itself; checkElementType
		// relies on this when the first child is a complexType.
		if(match.test(xe)) return xe;
		for(int i = 0; xe.list != null && i < xe.list.size(); i++){
			XmlElement found = findFirst(xe.list.get(i), match);
			if(found != null) return found;
		}
		return null;
	}
	
	/**
	 * Within each child list, the scan stops at the first b:schemaInfo. Earlier siblings are
	 * searched recursively before it, so its non-empty codepage is the last one written.
	 */
	public void detectedSchemaSetting(XmlElement xe){
		if(xe.list==null)return ;
		for(XmlElement _xe : xe.list){
			if(_xe.tag.equals("b:schemaInfo")){
				
				String _cp = _xe.getAttributeVal("codepage");				
				if(!DataUtil.isEmpty(_cp)){
					codePage = _cp;
				}
				
				break;
			}else{
				detectedSchemaSetting(_xe);
			}			
		}
	}
	
	/**
	 * Console output only when debug is set.
	 */
	public void print(String str){
		if(debug){
			System.out.println(str);
		}
	}
}
