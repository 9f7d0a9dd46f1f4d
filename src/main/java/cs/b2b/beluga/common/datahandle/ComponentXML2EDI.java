/*
 * Builds a tree of EDI output definitions from a definition XML, then applies it to a parsed XML
 * data tree. setDefinitionFile reads a Component node and creates each child, copying delimiter,
 * trimming and format settings from the parent onto it, then recurses into child components.
 * Because of this, those parent fields must be set before it runs. addConfigInfoToXmlElement then
 * walks data and definition together depth-first, copying settings onto each matching XmlElement
 * and checking occurrence counts, value types, lengths and stray delimiters. Each problem goes as
 * a message to FileReaderXML.addInvalidLineData rather than stopping the walk, while envelope
 * components open and close transactions on that same FileReaderXML around their subtree.
 */
package cs.b2b.beluga.common.datahandle;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.common.edi.BelugaDefinitionUtil;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Component indicates a group of Elements
 * Each Component can be either EDI segment or Config Component
 */
public class ComponentXML2EDI extends DataBase {

	/**
	 * Child definitions in document order, each either a nested ComponentXML2EDI or an Element.
	 * Filled by setDefinitionBodyDetail and read when matching data tags, counting occurrences and
	 * deciding the line type.
	 */
	List<DataBase> subLineElements = new ArrayList<DataBase>();
	
	/**
	 * Only copied down to child components as they are built; nothing else in this class reads it.
	 */
	boolean isPositionalOutputStructure = false;
		
	@Override
	public DataBase clone(){
		return null;
	}
	@Override
	public String getAllVals() {
		return null;
	}
	
	/**
	 * A definition component always reports true here.
	 */
	@Override
	public boolean hasValAndSubVals(){
		return true;
	}
	
	/**
	 * Applies this definition node to one data node, then recurses into each data child with its
	 * matching child definition. Data and definition must sit at the same nonzero depth, or an
	 * exception is thrown. A tag mismatch returns quietly with nothing copied and no children
	 * visited. Validation problems are recorded on xmlFileInstance rather than thrown, so one call
	 * can report many.
	 */
	public void  addConfigInfoToXmlElement(DataBase configComponent,
			                               XmlElement ediXml,
			                               FileReaderXML xmlFileInstance) throws Exception{

		// Refuses to pair a data node with a definition from another level, and refuses any
		// definition whose depth is zero.
		if(ediXml.idepth != configComponent.idepth
				|| configComponent.idepth == 0){
			throw new Exception("no match idepth or ipositionalSeqInGroup for ediXml and definition: (depth: "+ediXml.idepth+", position: "+ediXml.iPositionSeqInGroup+") "+ediXml.tag+", "+ediXml.val);
		}
		
		// A namespace prefix is tolerated: data tag "ns:BEG" matches definition name "BEG", as
		// does plain "BEG".
		if(ediXml.tag.equals(configComponent.tagXMLNodeName)
				|| ediXml.tag.endsWith(":"+configComponent.tagXMLNodeName)){
			//OK, check more other info
		}else{
		    return;
		}
		
		ediXml.isTransactionEnvelope = configComponent.isTransactionEnvelope;
		ediXml.onValidationFailBehaviour = configComponent.onValidationFailBehaviour;

		// The transaction is opened before any check and closed only after all descendants are
		// visited further down, so every error in this subtree counts against it.
		if(configComponent.isTransactionEnvelope
				&& configComponent.onValidationFailBehaviour == DataEnvelopeBehavior.IgnoreProblematicTransactions){
			//new transaction starts
			xmlFileInstance.isNewTxnHandling(++xmlFileInstance.handlingTxnCount);
		}

		// Occurrence counts are taken on this node's direct data children before recursion and
		// before ISA fields are inserted at the end.
		validationOccurs(configComponent, ediXml, xmlFileInstance);

		// uifTagName is read later by the ISA handling at the end of this method and by
		// getEDICtrlNum, which looks for ST or UNH among a node's children.
		ediXml.uifTagName = configComponent.getFirstTag();
		ediXml.recordDelimiter = configComponent.recordDelimiter;
		ediXml.elementDelimiter = configComponent.elementDelimiter;
		ediXml.subElementDelimiter = configComponent.subElementDelimiter;
		ediXml.escapeChar = configComponent.escapeChar;
		ediXml.isTrimLeadingSpace = configComponent.isTrimLeadingSpace;
		ediXml.isTrimRightSpace = configComponent.isTrimRightSpace;
		ediXml.x12ReplacementChar = configComponent.x12ReplacementChar;
		ediXml.isX12 = configComponent.isX12;
		ediXml.isEdifact = configComponent.isEdifact;

		// The content checks below look for the record delimiter without carriage return or line
		// feed: "~\r\n" becomes "~". A delimiter made only of "\r\n" becomes empty, and the
		// record-delimiter content check is then skipped.
		String _escapeRecordDelimiter = ediXml.recordDelimiter;
		if(_escapeRecordDelimiter != null
				&&(_escapeRecordDelimiter.contains("\r")
					||_escapeRecordDelimiter.contains("\n"))){
			_escapeRecordDelimiter = _escapeRecordDelimiter.replace("\r", "");
			_escapeRecordDelimiter = _escapeRecordDelimiter.replace("\n", "");
		}
		ediXml.escapeRecordDelimiter = _escapeRecordDelimiter;
		
		// Position, line type and occurrence limits come from the definition, replacing the data
		// node's own values.
		ediXml.iPositionSeqInGroup = configComponent.iPositionSeqInGroup;
		ediXml.lineType = configComponent.lineType;
		ediXml.isSuppressEmptyNodes = configComponent.isSuppressEmptyNodes;
		ediXml.elementWrapChar = configComponent.elementWrapChar;

		ediXml.minOccurs = configComponent.minOccurs;
		ediXml.maxOccurs = configComponent.maxOccurs;

		// Element definitions carry layout and validation settings that components do not; the
		// wrap character copied just above is replaced by the element's own.
		if(configComponent instanceof Element){
			Element _ele = (Element) configComponent;
			
			ediXml.minLengthWithPad = _ele.minLengthWithPad ;
			ediXml.positionLength = _ele.positionLength;
			ediXml.positionOffset = _ele.positionOffset;
			ediXml.elementWrapChar = _ele.elementWrapChar;
			// Only "right", in any letter case, aligns right; null or any other text aligns left.
			ediXml.positionAlignRight = (_ele.positionAlign == null) ? false : (_ele.positionAlign.equalsIgnoreCase("right") ? true : false);
			ediXml.AddPostElementDelimiter = _ele.AddPostElementDelimiter;
			
			ediXml.hasSubField = _ele.hasSubField;
			ediXml.valDataType = _ele.valDataType;
			
			// A data node already flagged for segment-count autofill keeps its own start and end
			// tags.
			if(!ediXml.autoFillEDISegmentCountIsUpdateField){
				ediXml.autoFillEDISegmentCountIsUpdateField = _ele.autoFillEDISegmentCountIsUpdateField;
				ediXml.autoFillEDISegmentCountStartTag = _ele.autoFillEDISegmentCountStartTag;
				ediXml.autoFillEDISegmentCountEndTag = _ele.autoFillEDISegmentCountEndTag;
			}
			// Elements with sub fields get no value checks here; their SubField definitions are
			// checked when the recursion below reaches the matching data children.
			if(!_ele.hasSubField){
				// Values containing % under a parent whose tag is listed in
				// BelugaDefinitionUtil.listHeaderFields are left unchecked.
				if(ediXml.val != null && ediXml.val.contains("%")
						&& ediXml.fatherInstance != null
						&& ediXml.fatherInstance.uifTagName != null
						&& BelugaDefinitionUtil.listHeaderFields.contains(ediXml.fatherInstance.uifTagName)){
					//do-not check content due to it is pattern such as %G% in ST element under ST segment
				}else{
					// A missing value is validated as empty text, so a positive MinLength still
					// fails for it.
					String validateValue = ((ediXml.val == null) ? "" : ediXml.val);
					
					String validateInfo = "";
					if(validateInfo.length() == 0){
						// After a passing type check, signs are stripped, and for decimals also
						// the point, so length counts digits only: "-123" gives 3 and "-12.50"
						// gives 4. A failed type check skips the length check.
						if(DataUtil.isNumericType(ediXml.valDataType)){
							if(!DataUtil.isNumberic(validateValue)){
								validateInfo = "Element %INFO% value '%PRINT_INFO%' is not numeric";
							}else{
								validateValue = validateValue.replace("+", "");
								validateValue = validateValue.replace("-", "");
							}
						}else if(ediXml.valDataType == ElementValueDataType.Decimal){
							if(!DataUtil.isDecimal(validateValue)){
								validateInfo = "Element %INFO% value '%PRINT_INFO%' is not decimal";
							}else{
								validateValue = validateValue.replace("+", "");
								validateValue = validateValue.replace("-", "");
								validateValue = validateValue.replace(".", "");
							}
						}
					}
					// A limit of zero means no limit. When the minimum fails, its message is used;
					// for example MinLength 3 and value "12" give "length (2) less than min-len
					// required (3)".
					if(validateInfo.length() == 0
							&&(  (_ele.minLenValidate > 0 && validateValue.length() < _ele.minLenValidate)
								|| (_ele.maxLenValidate > 0 && validateValue.length() > _ele.maxLenValidate))){
						validateInfo = "Element %INFO% value '%PRINT_INFO%' length (%LENGTH%) ";
						if(_ele.minLenValidate > 0 && validateValue.length() < _ele.minLenValidate){
							validateInfo += "less than min-len required ("+_ele.minLenValidate+")";
						}else{
							validateInfo += "over max-len required ("+_ele.maxLenValidate+")";
						}
					}

					// X12 content is searched for delimiters only when no replacement character is
					// configured.
					if(validateInfo.length() == 0&& _ele.isX12){
						if((_ele.x12ReplacementChar == null || _ele.x12ReplacementChar.length() == 0)){
							//80 - Character Replacement Character, zero to one character in length.
							//3870 - Data Element Separator, one character in length.
							//3880 - Component Data Element Separator, one character in length. 
							//Valid Values: ASCII graphics except a-z, A-Z, 0-9, # Variable / Length: X(1)
							
							//ISA segment is not checked
							if(ediXml.fatherInstance != null
									&& ediXml.fatherInstance.uifTagName != null
									&& ediXml.fatherInstance.uifTagName.equals("ISA")){
								
							}else{
								// Reached only when the parent data node is not ISA. Every
								// delimiter found after the first is appended to the same message,
								// as in "... has record delimiter while Replacer Char is empty,
								// has element delimiter in content".
								if(DataUtil.isNotEmpty(ediXml.escapeRecordDelimiter)
										&& validateValue.contains(ediXml.escapeRecordDelimiter)){
									validateInfo = "Element %INFO% value '%PRINT_INFO%' has record delimiter while Replacer Char is empty";
								}
								if(DataUtil.isNotEmpty(_ele.elementDelimiter)
										&& validateValue.contains(_ele.elementDelimiter)){
									if(validateInfo.length() == 0){
										validateInfo = "Element %INFO% value '%PRINT_INFO%' has element delimiter while Replacer Char is empty";
									}else{
										validateInfo += ", has element delimiter in content";
									}
								}
								if(DataUtil.isNotEmpty(_ele.subElementDelimiter)
										&& validateValue.contains(_ele.subElementDelimiter)){
									if(validateInfo.length() == 0){
										validateInfo = "Element %INFO% value '%PRINT_INFO%' has sub-element delimiter in content while Replacer Char is empty";
									}else{
										validateInfo += ", has sub-element delimiter in content";
									}
								}
							}
						}else{
							
						}
					}
					
					// EDIFACT content is searched only when there is no escape character. UNA is
					// exempt when the element's definition parent has first tag UNA, or when the
					// element is named UNA and its value starts with "UNA".
					if(validateInfo.length() == 0 && _ele.isEdifact){
						if(DataUtil.isEmpty(_ele.escapeChar)){
							//UNA segment is not checked
							boolean isUna = false;
							if(_ele.fatherInstance != null
									&& _ele.fatherInstance.getFirstTag() != null
									&& _ele.fatherInstance.getFirstTag().equals("UNA")){
								isUna = true;
							}else if(_ele.tagXMLNodeName != null
									&& _ele.tagXMLNodeName.equals("UNA")
									&& ediXml.val != null
									&& ediXml.val.startsWith("UNA")){
								isUna = true;
							}else{
								
							}
							
							if(!isUna){
								if(DataUtil.isNotEmpty(ediXml.escapeRecordDelimiter)
										&& validateValue.contains(ediXml.escapeRecordDelimiter)){
									validateInfo = "Element %INFO% value '%PRINT_INFO%' has record delimiter in content while escape char is empty";
								}
								if(DataUtil.isNotEmpty(_ele.elementDelimiter)
										&& validateValue.contains(_ele.elementDelimiter)){
									if(validateInfo.length() == 0){
										validateInfo = "Element %INFO% value '%PRINT_INFO%' has element delimiter in content while escape char is empty";
									}else{
										validateInfo += ", has element delimiter in content";
									}
								}
								if(DataUtil.isNotEmpty(_ele.subElementDelimiter)
										&& validateValue.contains(_ele.subElementDelimiter)){
									if(validateInfo.length() == 0){
										validateInfo = "Element %INFO% value '%PRINT_INFO%' has sub-element delimiter in content while escape char is empty";
									}else{
										validateInfo += ", has sub-element delimiter in content";
									}
								}
							}
						}else{
							
						}
					}
	
					// Placeholders are filled once a problem is found: %INFO% with the element
					// path, %PRINT_INFO% with the raw value, and %LENGTH% with the value length.
					// The raw value is cut to 20 characters plus "...", so a 25-character value
					// prints its first 20 characters and "...".
					if(validateInfo.length() > 0){
						String _info = this.getCurrentXmlInfo4Element(ediXml, null);
						String _printVal = (ediXml.val == null) ? "" : ediXml.val;
						int _valLen = (ediXml.val == null) ? 0 : ediXml.val.length();
						if(_printVal.length() > 20){
							_printVal = _printVal.substring(0, 20)+"...";
						}
						// When the stripped value still passes the type check, %LENGTH% reports
						// the stripped length, matching what the min/max comparison used;
						// otherwise it stays the raw length.
						if(DataUtil.isNumericType(ediXml.valDataType)){
							if(DataUtil.isNumberic(validateValue)){
								String val = (ediXml.val == null) ? "" : ediXml.val;
								val = validateValue.replace("+", "");
								val = validateValue.replace("-", "");
								_valLen = val.length();
							}
						}else if(ediXml.valDataType == ElementValueDataType.Decimal){
							if(DataUtil.isDecimal(validateValue)){
								String val = (ediXml.val == null) ? "" : ediXml.val;
								val = validateValue.replace("+", "");
								val = validateValue.replace("-", "");
								val = validateValue.replace(".", "");
								_valLen = val.length();
							}
						}
						validateInfo = validateInfo.replace("%INFO%", _info);
						validateInfo = validateInfo.replace("%PRINT_INFO%", _printVal);
						validateInfo = validateInfo.replace("%LENGTH%", _valLen+"");
						
						// Problems are collected rather than thrown, so the remaining nodes are
						// still processed.
						xmlFileInstance.addInvalidLineData(validateInfo);
					}
				}
			}
			
		}

		
		//add ediXML config info
		for(int ix = 0; ediXml.list != null && ix < ediXml.list.size(); ix++){
			// Each data child is matched by tag to a child definition; recursion runs depth-first
			// in data order.
			XmlElement _exml = ediXml.list.get(ix);
			DataBase _db = getComponentXMLByXmlTagName(configComponent, _exml.tag);
			if(_db == null){
				// Unlike a tag mismatch at the top of this method, a data child with no definition
				// at all stops the whole run.
				throw new Exception("Cannot find definition for xml data (depth: "+_exml.idepth+", position: "+_exml.iPositionSeqInGroup+"): "+_exml.tag+", "+_exml.val);
			}
			addConfigInfoToXmlElement(_db, _exml, xmlFileInstance);
		}

		//check missing element
		if(configComponent instanceof ComponentXML2EDI){
			// Missing required elements are found by walking the definition children, because an
			// absent data node cannot be reached by walking the data.
			ComponentXML2EDI data = (ComponentXML2EDI) configComponent;
			for(int isub = 0; data.subLineElements != null
					&& isub < data.subLineElements.size(); isub++){
				DataBase bd = data.subLineElements.get(isub);
				checkXmlElementByComponentXMLTagName(bd, ediXml, xmlFileInstance);
			}
		}else if(configComponent instanceof Element){
			Element data = (Element) configComponent;
			for(int isub = 0; data.subElementList != null
					&& isub < data.subElementList.size(); isub++){
				DataBase bd = data.subElementList.get(isub);
				checkXmlElementByComponentXMLTagName(bd, ediXml, xmlFileInstance);
			}
		}
		
		// Closes the transaction opened at the top. On failure the control number from the ST or
		// UNH child is recorded first, and the node is flagged as failed.
		if(configComponent.isTransactionEnvelope
				&& configComponent.onValidationFailBehaviour == DataEnvelopeBehavior.IgnoreProblematicTransactions){
			if(xmlFileInstance.isSuccessTxn()){
				xmlFileInstance.finishTxn(true);
			}else{
				xmlFileInstance.setCurrentTxnCtrlNum(this.getEDICtrlNum(ediXml));
				xmlFileInstance.finishTxn(false);
				ediXml.isFailOnValidation = true;
			}
		}
		
		// Needs more than three children; uifTagName was set from the definition's first tag
		// above.
		if(ediXml.uifTagName != null
				&& ediXml.uifTagName.equals("ISA")
				&& ediXml.list != null
				&& ediXml.list.size() > 3){
			//no isa02 and isa04 input, need add empty ISA02 and ISA04
			boolean isa02Exists = false;
			boolean isa04Exists = false;
			int bidepth = 0;
			// Existing ISA02 and ISA04 values are padded right to 10 characters and upper-cased by
			// %-10S: "ab" becomes "AB" plus eight spaces, and null becomes ten spaces. bidepth
			// ends as the last child's depth and is given to any inserted field.
			for(XmlElement xx: ediXml.list){
				bidepth = xx.idepth;
				if(xx.iPositionSeqInGroup == 2){
					isa02Exists = true;
					xx.val = xx.val == null? "          " : String.format("%-10S", xx.val);
				}
				if(xx.iPositionSeqInGroup == 4){
					isa04Exists = true;
					xx.val = xx.val == null? "          " : String.format("%-10S", xx.val);
				}
			}
			// Inserted nodes never pass through the configuration step, so trim flags and pad
			// length are set directly to keep the ten spaces.
			if(!isa02Exists){
				XmlElement x12Isa02 = new XmlElement();
				x12Isa02.isTrimLeadingSpace = false;
				x12Isa02.isTrimRightSpace = false;
				x12Isa02.tag = "AuthorizationInfo";
				x12Isa02.val = "          ";
				x12Isa02.idepth = bidepth;
				x12Isa02.minLengthWithPad = 10;
				x12Isa02.iPositionSeqInGroup = 2;
				// ISA02 goes in at index 1 before ISA04 takes index 3, so ISA01, ISA03, ISA05
				// become ISA01, ISA02, ISA03, ISA04, ISA05.
				ediXml.list.add(1, x12Isa02);
			}
			
			if(!isa04Exists){
				XmlElement x12Isa04 = new XmlElement();
				x12Isa04.isTrimLeadingSpace = false;
				x12Isa04.isTrimRightSpace = false;
				x12Isa04.tag = "SecurityInfo";
				x12Isa04.val = "          ";
				x12Isa04.idepth = bidepth;
				x12Isa04.minLengthWithPad = 10;
				x12Isa04.iPositionSeqInGroup = 4;
				ediXml.list.add(3, x12Isa04);
			}
		}
		
		return;
	}

	/**
	 * Returns the transaction control number of the first ST or UNH child: the values of the first
	 * child for UNH, of the second for ST. Empty text comes back when there are no children, no
	 * such segment, or the segment has too few children. Relies on uifTagName having been set by
	 * the recursion.
	 */
	private String getEDICtrlNum(XmlElement xe){
		String ret = "";
	    if(xe.list == null
	    			|| xe.list.size() == 0){
	    		return ret;
	    	}
	    
	    for(DataBase db: xe.list){
	    		if(db == null
	    				|| (!(db instanceof XmlElement))
	    				|| db.uifTagName == null
	    				|| (!db.uifTagName.equals("UNH") && !db.uifTagName.equals("ST"))){
	    			
	    		}else{
	    			//UNH/0062 ; ST/1024
	    			XmlElement ele = (XmlElement)db;
	    			if(ele.list == null || ele.list.size() <= 0){
	    				
	    			}else{
	    				if(db.uifTagName.equals("UNH")){
	    					ret = (ele.list.get(0) == null)? "" : ele.list.get(0).getAllVals();
	    				}else if(db.uifTagName.equals("ST")){
	    					ret = (ele.list.size() <= 1 || ele.list.get(1) == null)? "" : ele.list.get(1).getAllVals();
	    				}
	    			}
	    			// The search ends at the first ST or UNH child even when the number found is
	    			// empty.
	    			return ret;
	    		}
	    }

		return ret;
	}
	/**
	 * Builds a quoted path for occurrence messages, such as 'Loop/N1[2]/N101' for tag N101 under
	 * the second N1. Walks up from ediXml, stops before any transaction envelope, and takes at
	 * most 10 levels.
	 */
	private String getCurrentXmlInfo4Occurs(XmlElement ediXml, String subComponentTag){
		StringBuilder sb = new StringBuilder();
		sb.append(subComponentTag).append("'");
		int i = 0;
		XmlElement workingItem = ediXml;
		while(workingItem != null
				&& workingItem.tag != null
				&& !workingItem.isTransactionEnvelope
				&& i < 10){

			String _info = workingItem.tag;

			int _pos = getPositionInBrother(workingItem);
			// An index appears when the node may repeat or is not the first of its tag; a single
			// first occurrence prints bare.
			if(workingItem.maxOccurs > 1 || _pos > 1){
				_info += "["+_pos+"]";
			}

			_info += "/";
			sb.insert(0, _info);

			workingItem = (XmlElement)workingItem.fatherInstance;

			i++;
		}

		sb.insert(0, "'");
		return sb.toString();
	}
	
	/**
	 * Builds a quoted path for element messages from ediXml's tag, plus eleTagName when given,
	 * upward through at most 10 ancestors; ediXml itself gets no index. The first ancestor is
	 * always added, while a later one that is an envelope ignoring problematic transactions ends
	 * the walk without being added.
	 */
	private String getCurrentXmlInfo4Element(XmlElement ediXml, String eleTagName){
		StringBuilder sb = new StringBuilder();
		sb.append(ediXml.tag);
		if(DataUtil.isNotEmpty(eleTagName)){
			sb.append("/").append(eleTagName);
		}
		sb.append("'");

		XmlElement workingItem = (XmlElement)ediXml.fatherInstance;

		int i = 0;
		while(workingItem != null
				&& workingItem.tag != null
				&& i < 10){
			
			String _info = workingItem.tag;
			
			int _pos = getPositionInBrother(workingItem);
			if(workingItem.maxOccurs > 1 || _pos > 1){
				_info += "["+getPositionInBrother(workingItem)+"]";
			}
			
			_info += "/";
			
			sb.insert(0, _info);

			workingItem = (XmlElement)workingItem.fatherInstance;
			
			//stop at the transaction envelope
			if(workingItem != null
					&& workingItem.tag != null
					&& (workingItem.isTransactionEnvelope && workingItem.onValidationFailBehaviour == DataEnvelopeBehavior.IgnoreProblematicTransactions)){
				break;
			}
			
			
			i++;
			
		}
		sb.insert(0, "'");
		
		return sb.toString();
	}
	
	/**
	 * Returns the 1-based position of xe among siblings with the same tag, found by identity:
	 * among N1, REF, N1, N1 the last N1 is 3. A null node or one without a parent gives 1.
	 */
	private int getPositionInBrother(XmlElement xe){
		if(xe == null){
			return 1;
		}
		int brotherPosition = 1;
		XmlElement fat = (XmlElement) xe.fatherInstance;
		if(fat == null){
			return brotherPosition;
		}
		for(int i = 0; fat.list != null
				&& i < fat.list.size(); i++){
			XmlElement _checkXe = fat.list.get(i);
			if(_checkXe == xe){
				return brotherPosition;
			}
			if(_checkXe.tag.equals(xe.tag)){
				brotherPosition++;
			}
		}
		//no hits, should not happen.
		return brotherPosition;
	}
	
	/**
	 * Checks each child definition's count against xe's direct data children; components keep
	 * child definitions in subLineElements, elements in subElementList.
	 */
	private void validationOccurs(DataBase com, 
			               XmlElement xe,
			               FileReaderXML xmlFileInstance){
		if(com instanceof ComponentXML2EDI){
			ComponentXML2EDI _cxe = (ComponentXML2EDI) com;
			//check occurs count
			for(int icc = 0; _cxe.subLineElements != null
					&& icc < _cxe.subLineElements.size(); icc ++){
				DataBase _basedata = _cxe.subLineElements.get(icc);
				validateOccursCount(_basedata, xe, xmlFileInstance);
			}
		}else if(com instanceof Element){
			Element _cxe = (Element) com;
			//check occurs count
			for(int icc = 0; _cxe.subElementList != null
					&& icc < _cxe.subElementList.size(); icc ++){
				DataBase _basedata = _cxe.subElementList.get(icc);
				validateOccursCount(_basedata, xe, xmlFileInstance);
			}
		}
	}
	
	/**
	 * Unnamed definitions are skipped, so children reached through them by
	 * getComponentXMLByXmlTagName are never count-checked. An absent element with minOccurs 1 is
	 * not reported here; it is reported only by checkXmlElementByComponentXMLTagName, and only
	 * when it has a MinLength. Example: maxOccurs 1 with two N1 children under Loop gives
	 * "Component 'Loop/N1' occurs (2) over than max-occurs required (1)".
	 */
	private void validateOccursCount(DataBase _basedata,
							XmlElement xe,
							FileReaderXML xmlFileInstance){
		if(DataUtil.isEmpty(_basedata.tagXMLNodeName)){
			
		}else{
			int occursCount = getOccursCount(_basedata.tagXMLNodeName, xe);
			if(_basedata instanceof Element){
				if(_basedata.minOccurs==1
						&& occursCount == 0){
					
				}else if(occursCount < _basedata.minOccurs
						   || occursCount > _basedata.maxOccurs){
					String _printInfo = getCurrentXmlInfo4Occurs(xe, _basedata.tagXMLNodeName);
					StringBuilder validateInfo = new StringBuilder();
					validateInfo.append("Element ").append(_printInfo).append(" occurs (").append(occursCount);
					if(occursCount < _basedata.minOccurs){
						validateInfo.append(") less than min-occurs required (").append(_basedata.minOccurs).append(")");
					}else{
						validateInfo.append(") over than max-occurs required (").append(_basedata.maxOccurs).append(")");
					}
					xmlFileInstance.addInvalidLineData(validateInfo.toString());
				}
			}else{
				if(occursCount < _basedata.minOccurs
						   || occursCount > _basedata.maxOccurs){
					String _printInfo = getCurrentXmlInfo4Occurs(xe, _basedata.tagXMLNodeName);
					StringBuilder validateInfo = new StringBuilder();
					validateInfo.append("Component ").append(_printInfo).append(" occurs (").append(occursCount);
					if(occursCount < _basedata.minOccurs){
						validateInfo.append(") less than min-occurs required (").append(_basedata.minOccurs).append(")");
					}else{
						validateInfo.append(") over than max-occurs required (").append(_basedata.maxOccurs).append(")");
					}
					
					xmlFileInstance.addInvalidLineData(validateInfo.toString());
				}
			}
		}
	}
	
	/**
	 * Counts direct children whose tag equals the name or ends with ":" plus the name, so prefixed
	 * and plain tags count together.
	 */
	private int getOccursCount(String xmlTagName,
					XmlElement xe){
		int ret = 0;
		for(int i = 0; xe.list != null
				&& i < xe.list.size(); i++){
			XmlElement _subXe = xe.list.get(i);
			if(_subXe.tag != null
					&& (_subXe.tag.equals(xmlTagName)
							|| _subXe.tag.endsWith(":"+xmlTagName))){
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Finds the child definition for a data tag. A child with no tag name is descended into; when
	 * nothing matches there, the siblings after it are searched.
	 */
	private DataBase getComponentXMLByXmlTagName(DataBase com,
													String xmlTagName){
		if(com instanceof ComponentXML2EDI){
			ComponentXML2EDI _cxe = (ComponentXML2EDI)com;
			for(int icc = 0; _cxe.subLineElements != null
					&& icc < _cxe.subLineElements.size(); icc ++){
				DataBase _basedata = _cxe.subLineElements.get(icc);
				// Descent is depth-first and stops at the first hit, so with duplicate names the
				// earliest definition wins.
				if(DataUtil.isEmpty(_basedata.tagXMLNodeName)){
					DataBase _found = getComponentXMLByXmlTagName(_basedata, xmlTagName);
					if(_found != null){
						return _found;
					}
				}else if(xmlTagName.equals(_basedata.tagXMLNodeName)
						|| xmlTagName.endsWith(":"+_basedata.tagXMLNodeName)){
					return _basedata;
				}
			}
		}else if(com instanceof Element){
			// Element definitions compare only their sub fields and never descend further.
			Element _cxe = (Element)com;
			for(int icc = 0; _cxe.subElementList != null
					&& icc < _cxe.subElementList.size(); icc ++){
				DataBase _basedata = _cxe.subElementList.get(icc);
				if(xmlTagName.equals(_basedata.tagXMLNodeName)
						|| xmlTagName.endsWith(":"+_basedata.tagXMLNodeName)){
					return _basedata; 
				}
			}
		}
		return null;
	}
	
	/**
	 * Reports a named Element definition with minOccurs other than 0 and MinLength above zero when
	 * xmldata has no child of that tag. Components and elements without a MinLength are never
	 * reported here. Example: "Element 'Loop/N1/N101' value is empty while its min-len required
	 * (2)".
	 */
	private void checkXmlElementByComponentXMLTagName(DataBase com,
			XmlElement xmldata,
			FileReaderXML xmlFileInstance){
		if(com instanceof Element){
			if(DataUtil.isNotEmpty(com.tagXMLNodeName)){
				Element comEle = (Element)com;
				if(comEle.minOccurs == 0){
					return;
				}else if(comEle.minLenValidate > 0){
					XmlElement relativeXmlElement = null;
					for(int icc = 0; xmldata !=null
							&& xmldata.list != null
							&& icc < xmldata.list.size(); icc ++){
						XmlElement xe = xmldata.list.get(icc);
						if(xe.tag != null
								&& (xe.tag.equals(com.tagXMLNodeName)
										|| xe.tag.endsWith(":"+com.tagXMLNodeName))){
							relativeXmlElement = xe;
							break;
						}
					}
					if(relativeXmlElement == null){
						if(xmldata.hasValAndSubVals()){
							//element missing, so its value length is 0
							String validateInfo = "Element "+getCurrentXmlInfo4Element(xmldata, comEle.tagXMLNodeName)+" value is empty while its min-len required ("+comEle.minLenValidate+")";
							xmlFileInstance.addInvalidLineData(validateInfo);
						}
					}else{
						
					}
				}else{
					
				}
			}
		}
	}
	
	/**
	 * Reads one Component definition node into this object and builds its children. Delimiter,
	 * trimming, codepage and format fields must be set on this object first, because they are
	 * copied to each child as it is created. Field and any other tag throw ValidationException.
	 */
	public void setDefinitionFile(XmlElement node) throws Exception{
		String type = node.tag;
		// Name becomes the tag name that data tags are matched against.
		this.tagXMLNodeName = node.getAttributeVal("Name");
		if (type.equalsIgnoreCase("Component")) {
			//for transaction such ST-SE
			String IsTransactionEnvelope = node.getAttributeVal("IsTransactionEnvelope");
		    String OnValidationFailBehaviour = node.getAttributeVal("OnValidationFailBehaviour");
			if(IsTransactionEnvelope != null && IsTransactionEnvelope.equalsIgnoreCase("true")){
				this.isTransactionEnvelope = true;
			}
			
			if(OnValidationFailBehaviour != null && OnValidationFailBehaviour.equalsIgnoreCase("IgnoreProblematicTransactions")){
				this.onValidationFailBehaviour = DataEnvelopeBehavior.IgnoreProblematicTransactions;
			}

			// The default applies only when the envelope flag is true and no behaviour was given.
			if(this.isTransactionEnvelope && this.onValidationFailBehaviour == DataEnvelopeBehavior.Nil){
				//for build transaction, need set default value
				this.onValidationFailBehaviour = DataEnvelopeBehavior.FailCompleteMessage;
			}
		
			// TagIdentifier joins this component's tag list; getFirstTag later gives matching data
			// nodes their uifTagName.
			String tag = node.getAttributeVal("TagIdentifier");
			this.addMyTag(tag);

			String _minOccurs = node.getAttributeVal("minOccurs");
			// Blank minOccurs and maxOccurs default to 1, "unbounded" maps to 99999999, and any
			// other non-number makes Integer.parseInt throw.
			if (_minOccurs == null || _minOccurs.trim().length() == 0) {
				_minOccurs = "1";
			} else if( _minOccurs != null
					&& _minOccurs.equalsIgnoreCase("unbounded")){
				_minOccurs = "99999999";
			}
			this.minOccurs = Integer.parseInt(_minOccurs);

			String _maxOccurs = node.getAttributeVal("maxOccurs");
			if (_maxOccurs == null || _maxOccurs.trim().length() == 0) {
				_maxOccurs = "1";
			} else if( _maxOccurs != null
					&& _maxOccurs.equalsIgnoreCase("unbounded")){
				_maxOccurs = "99999999";
			}
			
			
			this.maxOccurs = Integer.parseInt(_maxOccurs);

			String eleType = node.getAttributeVal("ElementType");
			String eleDel = node.getAttributeVal("ElementDelimiter");
			// An empty ElementType keeps the positional flag inherited from the parent; any value
			// except "delimited" makes the component positional.
			if(DataUtil.isNotEmpty(eleType)){
				this.isPostional = (eleType == null || !eleType.equals("delimited")) ? true
						: false;
			}
			// A delimited component needs a delimiter, its own or an inherited one; its own
			// attribute also becomes the delimiter copied to its children.
			if(DataUtil.isNotEmpty(eleDel)){
				elementDelimiter = DataUtil.decodeDelimiter(eleDel);
			}else if(!isPostional
					&& DataUtil.isEmpty(eleDel)
					&& this.elementDelimiter.length() == 0){
				throw new Exception("Delimited component can't find element delimiter.");
			}else{
				
			}
			
			String _fieldWrapChar = node.getAttributeVal("ElementWrapChar");
			if(DataUtil.isNotEmpty(_fieldWrapChar)){
				this.elementWrapChar = DataUtil.decodeDelimiter(_fieldWrapChar);
			}

			setDefinitionBodyDetail(node);

			// A component with at least one Segment or SegmentGroup child becomes a SegmentGroup
			// even if it also holds elements; otherwise it is a Segment. Child line types are
			// final by now, since setDefinitionBodyDetail has already run each child's
			// setDefinitionFile.
			boolean isSegmentGroup = false;
			for(DataBase dbe: this.subLineElements){
				if(dbe.lineType == DataType.Segment
						|| dbe.lineType == DataType.SegmentGroup){
					isSegmentGroup = true;
				}
			}
			
			if(isSegmentGroup){
				lineType = DataType.SegmentGroup;
				this.getPossibleSubElementIdentifier();
			}else{
				lineType = DataType.Segment;
			}
		}else if (type.equalsIgnoreCase("Field")) {
			throw new ValidationException("No support fields yet.");
			
		}else{
			throw new ValidationException("Unsupport definition tag: " + type);
		}
	}

	/**
	 * Creates one child definition per child node, one depth below this one, numbered 1-based in
	 * document order across components and elements alike.
	 */
	private void setDefinitionBodyDetail(XmlElement node) throws Exception{
		if(node.list == null || node.list.size() == 0){
			return;
		}
		int seqCount = 0;
		
		for (XmlElement _xe: node.list) {
			seqCount++;
			if (_xe.tag.equals("Component")) { //depends on component structure
				ComponentXML2EDI line = new ComponentXML2EDI();
				line.idepth = this.idepth+1;
				line.iPositionSeqInGroup = seqCount;
				line.fatherInstance = this;
				
				line.isPositionalOutputStructure = this.isPositionalOutputStructure;
				line.isPostional = this.isPostional;
				line.recordDelimiter = this.recordDelimiter;
				line.elementDelimiter = this.elementDelimiter;
				line.subElementDelimiter = this.subElementDelimiter;
				line.isSuppressEmptyNodes = this.isSuppressEmptyNodes;

				//no set firstPositionInLine
				line.codepage = this.codepage;
				line.escapeChar = this.escapeChar;

				// Children of a parent named in BelugaDefinitionUtil.listHeaderFields never trim
				// spaces; others inherit this component's trimming.
				if(line.fatherInstance != null
						&& line.fatherInstance.tagXMLNodeName != null
						&& BelugaDefinitionUtil.listHeaderFields.contains(line.fatherInstance.tagXMLNodeName)){
					//always as header, spaces are kept
					line.isTrimRightSpace = false;
					line.isTrimLeadingSpace = false;
				}else{
					line.isTrimRightSpace = this.isTrimRightSpace;
					line.isTrimLeadingSpace = this.isTrimLeadingSpace;
				}

				line.isX12 = this.isX12;
				line.isEdifact = this.isEdifact;
				line.x12ReplacementChar = this.x12ReplacementChar;

				// Parent fields are copied before the child reads its own node, so the child's
				// attributes override them and pass on to its own children.
				line.setDefinitionFile(_xe);
				this.subLineElements.add(line);
			}else{ //element
					Element element = new Element();
					
					element.fatherInstance = this;//set father for tagxmlNodeName 
					
					element.name = _xe.getAttributeVal("Name");
					element.tagXMLNodeName = element.name;
					element.isSuppressEmptyNodes = this.isSuppressEmptyNodes;
					element.recordDelimiter = this.recordDelimiter;
					element.elementDelimiter = this.elementDelimiter;
					element.subElementDelimiter = this.subElementDelimiter;
					element.codepage = this.codepage;
					element.escapeChar = this.escapeChar;
					element.sequenceInSegment = seqCount;
					element.idepth = this.idepth+1;
					element.iPositionSeqInGroup = seqCount;
					element.isX12 = this.isX12;
					element.isEdifact = this.isEdifact;
					element.x12ReplacementChar = this.x12ReplacementChar;

					if(element.fatherInstance != null
							&& element.fatherInstance.tagXMLNodeName != null
							&& BelugaDefinitionUtil.listHeaderFields.contains(element.fatherInstance.tagXMLNodeName)){
						//always as header, spaces are kept
						element.isTrimRightSpace = false;
						element.isTrimLeadingSpace = false;
					}else{
						element.isTrimRightSpace = this.isTrimRightSpace;
						element.isTrimLeadingSpace = this.isTrimLeadingSpace;
					}
					
					// Attributes are parsed below only when non-empty, so absent ones leave the
					// Element defaults; a non-numeric number attribute makes Integer.parseInt
					// throw.
					String len = _xe.getAttributeVal("Length");

					String positionOffset = _xe.getAttributeVal("PositionOffset");
					String minoccus = _xe.getAttributeVal("minOccurs");

					String minLen = _xe.getAttributeVal("MinLengthWithPad");

					String _eleWrapChar = _xe.getAttributeVal("ElementWrapChar");
					if(DataUtil.isNotEmpty(_eleWrapChar)){
						element.elementWrapChar = DataUtil.decodeDelimiter(_eleWrapChar);
					}
					
					String _ElePositionAlign = _xe.getAttributeVal("PositionAlign");
					if(DataUtil.isNotEmpty(_ElePositionAlign)){
						element.positionAlign = _ElePositionAlign;
					}

					String _postEleDelimiter = _xe.getAttributeVal("AddPostElementDelimiter");
				      if(_postEleDelimiter != null && 
				    		  _postEleDelimiter.equalsIgnoreCase("true")){
				    	  element.AddPostElementDelimiter = true;
				      }

				      String _isEDISegmentCountField = _xe.getAttributeVal("AutoFillEDISegmentCount");
				      if(_isEDISegmentCountField != null 
				    		  && _isEDISegmentCountField.equalsIgnoreCase("true")){
				    	  element.autoFillEDISegmentCountIsUpdateField = true;
				    	  
				    	  String _EDISegmentCountStartTag = _xe.getAttributeVal("AutoFillEDISegmentCountStartTag");
					      if(DataUtil.isNotEmpty(_EDISegmentCountStartTag)){
					    	  element.autoFillEDISegmentCountStartTag = _EDISegmentCountStartTag;
					      }
					      String _EDISegmentCountEndTag = _xe.getAttributeVal("AutoFillEDISegmentCountEndTag");
					      if(DataUtil.isNotEmpty(_EDISegmentCountEndTag)){
					    	  element.autoFillEDISegmentCountEndTag = _EDISegmentCountEndTag;
					      }
				      }
					
					if(DataUtil.isNotEmpty(len)){
						element.positionLength = Integer.parseInt(len);
					}
					if(DataUtil.isNotEmpty(positionOffset)){
						element.positionOffset = Integer.parseInt(positionOffset);
					}
					if(DataUtil.isNotEmpty(minLen)){
						element.minLengthWithPad = Integer.parseInt(minLen);
					}
					// "unbounded" minOccurs maps to 999999 for elements, not the 99999999 used for
					// components.
					if(DataUtil.isNotEmpty(minoccus)){
						if(minoccus != null && minoccus.equalsIgnoreCase("unbounded")){
							minoccus = "999999";
						}
						element.minOccurs = Integer.parseInt(minoccus);
					}
					if(DataUtil.isNotEmpty (_xe.getAttributeVal("MinLength"))){
						element.minLenValidate = Integer.parseInt(_xe.getAttributeVal("MinLength"));
					}
					if(DataUtil.isNotEmpty( _xe.getAttributeVal("MaxLength"))){
						element.maxLenValidate = Integer.parseInt(_xe.getAttributeVal("MaxLength"));
					}

					DataUtil.setElementValueDataType(element, _xe.getAttributeVal("DataType"));

					element.lineType = DataType.Element;
					
					// Only children tagged SubField become sub elements, but their position counts
					// every child of the element node, so another sibling still takes a number.
					for(int is = 0; _xe.list !=null
							&& is < _xe.list.size();is++){
						XmlElement _subXe = _xe.list.get(is);
						if(_subXe != null
								&& _subXe.tag.equals("SubField")){
							Element subEle = new Element();
							// Sub fields inherit settings from this component, not from the
							// element, except depth and the header-trim check, which use the
							// element.
							subEle.fatherInstance = element;//set father for tagxmlNodeName 
							
							subEle.name = _subXe.getAttributeVal("Name");
							subEle.tagXMLNodeName = subEle.name;
							subEle.isSuppressEmptyNodes = this.isSuppressEmptyNodes;
							subEle.recordDelimiter = this.recordDelimiter;
							subEle.elementDelimiter = this.elementDelimiter;
							subEle.subElementDelimiter = this.subElementDelimiter;
							subEle.codepage = this.codepage;
							subEle.escapeChar = this.escapeChar;
							subEle.sequenceInSegment = is+1;
							subEle.idepth = element.idepth+1;
							subEle.iPositionSeqInGroup = is+1;
							subEle.isX12 = this.isX12;
							subEle.isEdifact = this.isEdifact;
							subEle.x12ReplacementChar = this.x12ReplacementChar;

							if(subEle.fatherInstance != null
									&& subEle.fatherInstance.tagXMLNodeName != null
									&& BelugaDefinitionUtil.listHeaderFields.contains(subEle.fatherInstance.tagXMLNodeName)){
								//always as header, spaces are kept
								subEle.isTrimRightSpace = false;
								subEle.isTrimLeadingSpace = false;
							}else{
								subEle.isTrimRightSpace = this.isTrimRightSpace;
								subEle.isTrimLeadingSpace = this.isTrimLeadingSpace;
							}

							String _subLen = _subXe.getAttributeVal("Length");
							String _positionOffset = _subXe.getAttributeVal("PositionOffset");
							String _minLen = _subXe.getAttributeVal("MinLengthWithPad");
							
							String _subeleWrapChar = _subXe.getAttributeVal("ElementWrapChar");
							if(DataUtil.isNotEmpty(_subeleWrapChar)){
								subEle.elementWrapChar = DataUtil.decodeDelimiter(_subeleWrapChar);
							}
							
							String _isEDISegmentCountSubEleField = _subXe.getAttributeVal("AutoFillEDISegmentCount");
						      if(_isEDISegmentCountSubEleField != null 
						    		  && _isEDISegmentCountSubEleField.equalsIgnoreCase("true")){
						    	  subEle.autoFillEDISegmentCountIsUpdateField = true;
						    	  
						    	  String _subEDISegmentCountStartTag = _subXe.getAttributeVal("AutoFillEDISegmentCountStartTag");
							      if(DataUtil.isNotEmpty(_subEDISegmentCountStartTag)){
							    	  subEle.autoFillEDISegmentCountStartTag = _subEDISegmentCountStartTag;
							      }
							      String _subEDISegmentCountEndTag = _subXe.getAttributeVal("AutoFillEDISegmentCountEndTag");
							      if(DataUtil.isNotEmpty(_subEDISegmentCountEndTag)){
							    	  subEle.autoFillEDISegmentCountEndTag = _subEDISegmentCountEndTag;
							      }
						      }
							
							if(DataUtil.isNotEmpty( _subXe.getAttributeVal("MinLength"))){
								subEle.minLenValidate = Integer.parseInt(_subXe.getAttributeVal("MinLength"));
							}
							if(DataUtil.isNotEmpty( _subXe.getAttributeVal("MaxLength"))){
								subEle.maxLenValidate = Integer.parseInt(_subXe.getAttributeVal("MaxLength"));
							}
							
							String _subXeMinoccus = _subXe.getAttributeVal("minOccurs");
							if(DataUtil.isNotEmpty(_subXeMinoccus)){
								if(_subXeMinoccus != null && _subXeMinoccus.equalsIgnoreCase("unbounded")){
									_subXeMinoccus = "999999";
								}
								subEle.minOccurs = Integer.parseInt(_subXeMinoccus);
							}
							
							String _PositionAlign = _subXe.getAttributeVal("PositionAlign");
							if(DataUtil.isNotEmpty(_PositionAlign)){
								subEle.positionAlign = _PositionAlign;
							}
							
							if(DataUtil.isNotEmpty(_subLen)){
								subEle.positionLength = Integer.parseInt(_subLen);
							}
							if(DataUtil.isNotEmpty(_positionOffset)){
								subEle.positionOffset = Integer.parseInt(_positionOffset);
							}
							if(DataUtil.isNotEmpty(_minLen)){
								subEle.minLengthWithPad = Integer.parseInt(_minLen);
							}
							subEle.lineType = DataType.Element;

							DataUtil.setElementValueDataType(subEle, _subXe.getAttributeVal("DataType"));
							
							if(element.subElementList == null){
								element.subElementList = new ArrayList<Element>();
							}
							element.subElementList.add(subEle);
						}
					}
					
					// hasSubField makes addConfigInfoToXmlElement skip value checks on the element
					// itself.
					if(element.subElementList!=null&&element.subElementList.size()>0) element.hasSubField = true;
				
				this.subLineElements.add(element);
			}
		}
	}

	/**
	 * Adds this group's tag list through addMyTagByList to its first child when that child is not
	 * a group. When the first child is itself a group, that group repeats the step with its own
	 * tags instead. subLineElements is never empty here, since a SegmentGroup has at least one
	 * child.
	 */
	private void getPossibleSubElementIdentifier() {
		DataBase lb = this.subLineElements.get(0);
		if(lb.lineType == DataType.SegmentGroup){
			((ComponentXML2EDI)lb).getPossibleSubElementIdentifier();
		}else{
			//changed first Element to segmentIdentifier
			lb.addMyTagByList(this.getTagList());
		}
	}
}
