/*
 * Turns a parsed XML data tree into EDI text, using a delimited or positional output definition.
 * loadConfig reads delimiters and flags from the definition root's attributes, lets a JSON
 * settings string override most of them, and copies the result into a ComponentXML2EDI that
 * receives the definition's first child. setXMLFile supplies the data tree. After that,
 * parseXMLFile attaches the definition info and fails on fatal invalid data, setEDIHeader and
 * setEDITxnInfo add the envelope and fill in transaction numbers, and toEDIString writes the
 * segments with any UNA first. loadConfig must run before parseXMLFile and toString, since it is
 * what creates the component.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.common.datahandle.ComponentXML2EDI;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.JsonUtil;
import cs.b2b.beluga.common.edi.BelugaDefinitionJsonSettings;
import cs.b2b.beluga.common.edi.EDIMacros;
import cs.b2b.beluga.common.edi.BelugaDefinitionUtil;

public class StructureXML {

	public boolean isPositionalRecordFile = false;
	public int RecordFixedLength = 0;
	public String elementDelimiter = null;
	public String recordDelimiter = null;
	public String subElementDelimiter = null;
	public String escapeChar = null;
	public boolean isEdifact = false;
	public boolean isX12 = false;
	public String x12ReplacementChar = null;
	public boolean isSuppressEmptyNodes = false;
	public String codepage = null;

	/**
	 * The data tree to render, set by setXMLFile. loadConfig reads the definition into a local of
	 * the same name, so this field is left untouched there.
	 */
	FileReaderXML xml = null;
	ComponentXML2EDI component = null;

	/**
	 * Holds the JSON settings from loadConfig, or null when none were given; while null,
	 * setEDIHeader, setEDITxnInfo and the UNA prefix do nothing.
	 */
	public BelugaDefinitionJsonSettings ediHeaderSettings = null; //for get Txn count format setting
	
	public boolean isFieldValueTrimRightSpace = true; //default trim right space for element value
	public boolean isFieldValueTrimLeadingSpace = false; //default not trim left space for element value

	
	public void setXMLFile(FileReaderXML xmlFile) {
		this.xml = xmlFile;
	}
	
	/**
	 * Needs setXMLFile first, because the envelope is added under the data tree's root.
	 */
	public void setEDIHeader() throws Exception {
		
		if(ediHeaderSettings != null){
			
			BelugaDefinitionUtil dutil = new BelugaDefinitionUtil();
			dutil.addEnvelope(xml.xe, ediHeaderSettings);
			
		}
		
	}
	
	public void setEDITxnInfo() throws Exception {
		
		if(ediHeaderSettings != null){
			
			// X12 is checked first, so when both flags are "true" with envelopes present, only
			// ST/SE numbering and the GE count are filled in; the EDIFACT branch uses UNH/UNT and
			// the UNZ count.
			if(ediHeaderSettings.isX12 != null && ediHeaderSettings.isX12.equals("true") && ediHeaderSettings.x12Envelop != null){
				
				//fill transaction control number
				resetTxnControlNumber(xml.xe, "ST", "SE", "GE");
				
			} else if(ediHeaderSettings.isEdifact != null && ediHeaderSettings.isEdifact.equals("true") && ediHeaderSettings.edifactEnvelop != null){

				resetTxnControlNumber(xml.xe, "UNH", "UNT", "UNZ");
				
			}
			
		}
		
	}
	
	/**
	 * Counts transaction headers filled so far. Nothing shown ever resets it, so a second
	 * setEDITxnInfo call carries on from the last number instead of restarting at 1.
	 */
	private int txnSequence = 0;
	/**
	 * Walks the tree depth first. Each child's value is rewritten according to the tag of the
	 * segment it belongs to, and then the child's own children are visited.
	 */
	private void resetTxnControlNumber(XmlElement xmldata, String txnTagStart,
			String txnTagEnd, String txnCountUpdateTag) {
		for(int i = 0; xmldata != null && xmldata.list != null && i < xmldata.list.size(); i++) {
			XmlElement _xe = xmldata.list.get(i);
			
			if(_xe.fatherInstance != null){
				
				if(_xe.fatherInstance.isTransactionEnvelope){
					XmlElement xxee = (XmlElement) _xe.fatherInstance;
					// This return leaves only the current child list. The caller's loop then
					// carries on with that list's parent's next sibling, so later transactions are
					// still numbered.
					if(xxee.isFailOnValidation) return;
				}
				
				if(_xe.fatherInstance.uifTagName != null && _xe.fatherInstance.uifTagName.equals(txnTagStart) && _xe.val != null){
					//transaction header: advance the txn count and fill it in
					if(_xe.val.startsWith(EDIMacros.TXN_CTRL_NUM_START)){
						txnSequence++;
						// For example, the third header gives GROUP_CTRL_NUM_IN_TXN + "0003"; %04d
						// pads to at least four digits, so 12345 stays at five.
						_xe.val = EDIMacros.GROUP_CTRL_NUM_IN_TXN + String.format("%04d", txnSequence);
						
					} else if(_xe.val.indexOf(EDIMacros.TXN_COUNT) >= 0){
						txnSequence++;
						_xe.val =  _xe.val.replace(EDIMacros.TXN_COUNT, txnSequence + "");					
						
					} else if(_xe.val.indexOf(EDIMacros.TXN_COUNT_FORMAT) >= 0){
						txnSequence++;
						String outputVal = "" + txnSequence;
						if(ediHeaderSettings != null){
							
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCount)){
							
								// With format "%09d" and count 42 this gives "000000042", and a
								// max length of "5" then keeps the last five characters, "00042".
								// A max length that is unparsable, zero or negative leaves the
								// value uncut.
								outputVal = String.format(ediHeaderSettings.formatStringTxnCount, txnSequence); 
								
							}
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCountMaxLength)){
								int maxLen = 0;
								try{
									maxLen = Integer.parseInt(ediHeaderSettings.formatStringTxnCountMaxLength);
								} catch(Exception ex){}
								if(outputVal.length() > maxLen && maxLen > 0){
									//only output latest x digit.
									outputVal = outputVal.substring(outputVal.length() - maxLen);
								}
								
							}
							
						}
						
						_xe.val =  _xe.val.replace(EDIMacros.TXN_COUNT_FORMAT, outputVal);					
						
					}
				}
				// Trailers reuse the header's number without incrementing it. They match their own
				// transaction only when each header comes before its trailer in tree order.
				if(_xe.fatherInstance.uifTagName != null && _xe.fatherInstance.uifTagName.equals(txnTagEnd) && _xe.val != null){
					if(_xe.val.startsWith(EDIMacros.TXN_CTRL_NUM_END)){
						_xe.val = EDIMacros.GROUP_CTRL_NUM_IN_TXN + String.format("%04d", txnSequence);
						
					} else if(_xe.val.indexOf(EDIMacros.TXN_COUNT) >= 0){
						_xe.val =  _xe.val.replace(EDIMacros.TXN_COUNT, txnSequence + "");					
						
					} else if(_xe.val.indexOf(EDIMacros.TXN_COUNT_FORMAT) >= 0){
						String outputVal = "" + txnSequence;
						if(ediHeaderSettings != null){
							
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCount)){
							
								outputVal = String.format(ediHeaderSettings.formatStringTxnCount, txnSequence); 
								
							}
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCountMaxLength)){
								int maxLen = 0;
								try{
									maxLen = Integer.parseInt(ediHeaderSettings.formatStringTxnCountMaxLength);
								} catch(Exception ex){}
								if(outputVal.length() > maxLen && maxLen > 0){
									//only output latest x digit.
									outputVal = outputVal.substring(outputVal.length() - maxLen);
								}
								
							}
							
						}
						
						_xe.val =  _xe.val.replace(EDIMacros.TXN_COUNT_FORMAT, outputVal);					
						
					}
				}
				
				// The count in the group or interchange trailer uses the number of successful
				// transactions when the process result counted transactions, otherwise the number
				// of start tags seen so far.
				if(txnCountUpdateTag != null && _xe.fatherInstance.uifTagName != null && _xe.fatherInstance.uifTagName.equals(txnCountUpdateTag) && _xe.val != null && _xe.val.startsWith(EDIMacros.TXN_COUNT)){ 
					
					// When the process result counted any transactions, only the successful ones
					// are reported, so 5 total with 3 successes writes "3".
					if(xml != null && xml.ediResult != null && xml.ediResult.txnTotalCount > 0){
						_xe.val = xml.ediResult.txnSuccessCount + "";
					} else {
						_xe.val = txnSequence + "";
					}
					
				}
				
			}
					
			// This recursion happens for every child, including those without a father, so nested
			// segments are always reached.
			resetTxnControlNumber(_xe, txnTagStart, txnTagEnd, txnCountUpdateTag);
			
		}
		
	}

	/**
	 * A fatal result stops the run with a ValidationException whose message joins all the
	 * invalid-data info into one string.
	 */
	public void parseXMLFile() throws Exception {

		component.addConfigInfoToXmlElement(component, xml.xe, xml);

		if(this.xml.hasFatalInvalidData()){
			
			BelugaApiUtil apiUtil = new BelugaApiUtil();
			
			throw new ValidationException(apiUtil.getInvalidInfoToSingleString(xml.getEDIProcessResult()));
			
		}
		
		
	}
	
	/**
	 * The length check and the UNA insert apply to the whole builder. Text that was already in sb
	 * before the call also counts as rendered, and ends up after the UNA.
	 */
	public void toEDIString(StringBuilder sb) throws Exception{
		
		xml.xe.toEDIString(sb);
		
		// UNA is put in front after rendering, when anything was rendered, so it comes before every
		// other segment, followed by the record delimiter.
		if(sb.length() > 0 && ediHeaderSettings != null && ediHeaderSettings.getEdifactUna() != null && ediHeaderSettings.getEdifactUna().length() > 0){
			//Adding UNA to first line.
			
			sb.insert(0,ediHeaderSettings.getEdifactUna() + this.recordDelimiter);
		}
	}

	@Override
	public String toString(){
		// Throws NullPointerException until loadConfig has created the component.
		return component.toString();
	}	
	
	
	/**
	 * For the record, element and sub-element delimiters, the escape char, the suppress flag, both
	 * trim flags and the element type, a non-null JSON value wins over the definition attribute.
	 * isEdifact, isX12 and the codepage come only from the attributes.
	 */
	public void loadConfig(String filePath, String specialConfigJsonStr) throws Exception {
		
		BelugaDefinitionJsonSettings specialConfigs = JsonUtil.loadDefinitionConfigs(specialConfigJsonStr);
		
		FileReaderXML xml = new FileReaderXML(filePath, true);
		
		if(specialConfigs != null){
			this.ediHeaderSettings = specialConfigs;
		}
		
		if(specialConfigs != null && specialConfigs.recordDelimiter != null){
			recordDelimiter = specialConfigs.recordDelimiter; 
		} else {
			recordDelimiter = xml.xe.getAttributeVal("RecordDelimiter");
		}
		// Decoding happens after the source is picked, so JSON and attribute values go through the
		// same decoding.
		recordDelimiter = DataUtil.decodeDelimiter(recordDelimiter);
		
		String needSplit = xml.xe.getAttributeVal("FileRecordSplitByPositional");
		// "true" or "1" turns on positional splitting, but only when a non-blank length is given.
		// A non-numeric length makes parseInt throw. In this branch an empty record delimiter is
		// not replaced by the CRLF default.
		if(needSplit != null && (needSplit.equals("true") || needSplit.equals("1"))){
			String splitLen = xml.xe.getAttributeVal("FileRecordSplitLength");
			if(splitLen != null && splitLen.trim().length() > 0){
				isPositionalRecordFile = true;
				RecordFixedLength = Integer.parseInt(splitLen);
			}
		} else {
			//default record delimiter
			if(recordDelimiter == null || recordDelimiter.length() == 0){
				recordDelimiter = "\r\n";
			}
		}
		
		String strIsEdifact = xml.xe.getAttributeVal("isEdifact");
		if(!DataUtil.isEmpty(strIsEdifact) && strIsEdifact.equals("true")){
			this.isEdifact = true;
		}

		String strIsX12 = xml.xe.getAttributeVal("isX12");
		if(!DataUtil.isEmpty(strIsX12) && strIsX12.equals("true")){
			this.isX12 = true;
		}

		if(specialConfigs != null && specialConfigs.elementDelimiter != null){
			elementDelimiter = specialConfigs.elementDelimiter; 
		} else {
			elementDelimiter = xml.xe.getAttributeVal("ElementDelimiter");
		}
		elementDelimiter = DataUtil.decodeDelimiter(elementDelimiter);
		
		if(specialConfigs != null && specialConfigs.subElementDelimiter != null){
			subElementDelimiter = specialConfigs.subElementDelimiter;
		} else {
			subElementDelimiter = xml.xe.getAttributeVal("SubElementDelimiter");
		}
		subElementDelimiter = DataUtil.decodeDelimiter(subElementDelimiter);

		// For X12, a non-empty ISA I15_16 from JSON replaces the sub-element delimiter. It is used
		// as is, without decodeDelimiter.
		if(this.isX12 && specialConfigs != null && specialConfigs.x12Envelop != null && specialConfigs.x12Envelop.isa != null && DataUtil.isNotEmpty(specialConfigs.x12Envelop.isa.I15_16)){
			
			subElementDelimiter = specialConfigs.x12Envelop.isa.I15_16;
			
		}
		
		x12ReplacementChar = xml.xe.getAttributeVal("X12ReplacementChar");
		x12ReplacementChar = DataUtil.decodeHex(x12ReplacementChar);
		
		// A non-empty JSON replacement char wins over the attribute, and both are hex-decoded.
		if(specialConfigs != null && DataUtil.isNotEmpty(specialConfigs.x12ReplacementChar)){
			
			x12ReplacementChar = specialConfigs.x12ReplacementChar;
			x12ReplacementChar = DataUtil.decodeHex(x12ReplacementChar);
			
		}
		
		//isSuppressEmptyNodes
		String strSuppressEmpty = null;
		if(specialConfigs != null && specialConfigs.isSuppressEmptyNodes != null){
			strSuppressEmpty = specialConfigs.isSuppressEmptyNodes; 
		} else {
			strSuppressEmpty = xml.xe.getAttributeVal("isSuppressEmptyNodes");
		}
		if(!DataUtil.isEmpty(strSuppressEmpty) && strSuppressEmpty.equals("true")){
			isSuppressEmptyNodes = true;
		} 
		
		//isFieldValueTrimRightSpace
		if(specialConfigs != null && specialConfigs.isFieldValueTrimRightSpace != null){
			
			if(specialConfigs.isFieldValueTrimRightSpace.equalsIgnoreCase("true")){
				isFieldValueTrimRightSpace = true;
			} else {
				isFieldValueTrimRightSpace = false;
			}
			
		} else {
			// Any value other than "true", ignoring case, turns right-trimming off. So with no
			// JSON setting and no attribute, it ends up false despite the field's default of true.
			String strIsTrimRightSpace = xml.xe.getAttributeVal("isFieldValueTrimRightSpace");
			
			if(DataUtil.isNotEmpty(strIsTrimRightSpace) && strIsTrimRightSpace.equalsIgnoreCase("true")){
				isFieldValueTrimRightSpace = true;
			} else {
				isFieldValueTrimRightSpace = false;
			}
			
		}
		
		//isFieldValueTrimLeadingSpace
		if(specialConfigs != null && specialConfigs.isFieldValueTrimLeadingSpace != null){
			
			// Leading-space trimming is only ever switched on here, never off, so anything but
			// "true" keeps the field's prior value.
			if(specialConfigs.isFieldValueTrimLeadingSpace.equalsIgnoreCase("true")){
				isFieldValueTrimLeadingSpace = true;
			}
			
		} else {
			
			String strIsTrimLeadingSpace = xml.xe.getAttributeVal("isFieldValueTrimLeadingSpace");
			if(DataUtil.isNotEmpty(strIsTrimLeadingSpace) && strIsTrimLeadingSpace.equalsIgnoreCase("true")){
				isFieldValueTrimLeadingSpace = true;
			}
			
		}
		
		if(specialConfigs != null && specialConfigs.escapeChar != null){
			escapeChar = specialConfigs.escapeChar; 
		} else {
			escapeChar = xml.xe.getAttributeVal("EscapeChar");
		}
		codepage = xml.xe.getAttributeVal("Codepage");
		
		String elementType = null;
		if(specialConfigs != null && specialConfigs.elementType != null){
			elementType = specialConfigs.elementType; 
		} else {
			elementType = xml.xe.getAttributeVal("ElementType");
		}
		// Only "delimited" counts as delimited, and it needs an element delimiter. Any other type
		// is treated as positional, and the element delimiter is cleared.
		if(DataUtil.isEmpty(elementType)){
			throw new Exception("ElementType is empty, pls validate the definition.");
		}
		
		if(elementType.equals("delimited") && (elementDelimiter == null || elementDelimiter.length() == 0) ){
			throw new Exception("Can't find out ElementDelimiter in delimited parser definition.");
		}
		
		if(!elementType.equals("delimited")){
			elementDelimiter = "";
		}
		
		
		component = new ComponentXML2EDI();
		//fill the component settings from the definition before parsing
		component.idepth = 1;
		component.iPositionSeqInGroup = 1;
		component.isPostional = (elementType != null && !elementType.equals("delimited"));
		
		component.recordDelimiter = recordDelimiter;
		component.elementDelimiter = elementDelimiter;
		component.subElementDelimiter = subElementDelimiter;
		component.codepage = codepage;
		component.isEdifact = isEdifact;
		component.isX12 = isX12;
		component.x12ReplacementChar = x12ReplacementChar;
		component.escapeChar = escapeChar;
		component.isTrimRightSpace = this.isFieldValueTrimRightSpace;
		component.isTrimLeadingSpace = this.isFieldValueTrimLeadingSpace;
		component.isSuppressEmptyNodes = this.isSuppressEmptyNodes;
		
		// The component is built from the definition root's first child. A root with no child list
		// throws NullPointerException, and an empty list throws IndexOutOfBoundsException.
		component.setDefinitionFile(xml.xe.list.get(0));

	}
	
}
