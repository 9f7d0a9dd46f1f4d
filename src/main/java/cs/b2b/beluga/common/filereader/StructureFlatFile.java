/*
 * Sets up and runs parsing of a delimited, positional or EDI (X12, EDIFACT) file from an XML
 * definition. loadConfig reads delimiters and flags from the definition root's attributes, can
 * detect X12 or EDIFACT delimiters from the data itself, validates them, copies everything onto a
 * new ComponentUIF and checks that at most one transaction envelope is defined. setUifFile then
 * normalises line ends, swaps escaped delimiters for DataUtil placeholder strings, and wraps the
 * body in a positional or delimited reader. parseUifFile makes the component read through that
 * reader, turns the placeholders in the output back into plain delimiter characters, and empties
 * the output on fatal invalid data. The calls must run in that order, and the escape flags set in
 * setUifFile are what parseUifFile reads to undo the masking.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataType;
import cs.b2b.beluga.common.datahandle.DataUtil;

public class StructureFlatFile {
	/**
	 * Each of these four flags is set by setUifFile only when it actually swapped that escape
	 * sequence for a placeholder, and parseUifFile restores just the placeholders whose flag is
	 * true.
	 */
	public boolean isReplaceEscapeChar4RecordDelimiter=false;
	public boolean isReplaceEscapeChar4ElementDelimiter=false;
	public boolean isReplaceEscapeChar4SubElementDelimiter=false;
	public boolean isReplaceEscapeChar4EscapeChar=false;
	
	/**
	 * Set by loadConfig only when FileRecordSplitByPositional is "true" or "1" and
	 * FileRecordSplitLength is non-blank; RecordFixedLength then holds that length parsed as an
	 * int, so a non-numeric value throws.
	 */
	public boolean isPositionalRecordFile=false;
	int RecordFixedLength=0;
	
    public String OutputXMLTargetNameSpace="";
    public String OutputXMLTargetNameSpacePrefix="";
	
    public String elementDelimiter=null;
    public String recordDelimiter=null;
    public String subElementDelimiter=null;
    public String escapeChar=null;
    public String x12ReplacementChar=null;
    public boolean isSuppressEmptyNodes=false;
    public String codepage=null;
    
    /**
     * Reader built by setUifFile and consumed by parseUifFile, so parseUifFile needs setUifFile to
     * have run first.
     */
    FileReaderBase rfp=null;
    
    public boolean isEdifact=false;
    public boolean isX12=false;
    
    public boolean isOutputForesightXML=false;
    public boolean isTrimFileBody=false;
    
    /**
     * Created only in loadConfig; it stays null until loadConfig succeeds.
     */
    ComponentUIF component = null;
    
    /**
     * Right trimming is on unless the definition says "false"; leading trimming is off unless it
     * says "true".
     */
    public boolean isFieldValueTrimRightSpace = true;
    public boolean isFieldValueTrimLeadingSpace = false;
    
    /**
     * loadConfig sets this on every call: by default false for plain files and true for X12 or
     * EDIFACT.
     */
    public boolean ediReadingIgnoreEmptyLine = false;
    
    public boolean isDelimiterAutoRecognize = false;
    
    public boolean isAcceptUnexpectedElement = false;
    
    public ComponentUIF getDefinitionComponent(){
    	return this.component;
    }
    
    /**
     * Chooses the reader from isPositionalRecordFile; the delimited path rewrites the body first
     * (line ends, then escapes, then optional trim), so every step after a replace sees the
     * rewritten text. recordDelimiter must be non-null here, which loadConfig guarantees for
     * non-positional files.
     */
    public void setUifFile(String uifBody, EDIProcessResult ediResult) throws Exception{
    	if(this.isPositionalRecordFile){
    		FilePositionalRecordReader pfr=new FilePositionalRecordReader();
    		pfr.setRecordLength(RecordFixedLength);
    		pfr.setFileBody(uifBody);
    		pfr.setEDIProcessResult(ediResult);

    		this.rfp=pfr;
    	}else{
    		// 1.0 if the record delimiter is \r\n but the body only has \n line ends (Unix format), convert them to \r\n
    		if(recordDelimiter.equals("\r\n") && !uifBody.contains("\r\n") && uifBody.contains("\n")){
                uifBody=uifBody.replace("\n", "\r\n");
    		}
    		// drop line breaks (and up to 5 trailing spaces) that follow a non line break record delimiter
    		if(!recordDelimiter.contains("\r\n")){
    			// Removes a line break that follows the record delimiter with zero to five spaces
    			// in between; e.g. with delimiter "'" and ispace 2 the search string is "'  \r\n",
    			// which becomes just "'".
    			for(int ispace=0;ispace<=5;ispace++){
    				String replacingStr=recordDelimiter;
    				for(int addSpace=0;addSpace<ispace;addSpace++){
    					replacingStr = replacingStr + " ";
    				}
    				replacingStr = replacingStr + "\r\n";
    				if(uifBody.contains(replacingStr)){
    					uifBody=uifBody.replace(replacingStr, recordDelimiter);
    				}
    			}
    		}
    		// Second pass for bare "\n" line ends, so Unix-style breaks after a delimiter like "'"
    		// are also removed; it is skipped when the delimiter itself holds "\n".
    		if(!recordDelimiter.contains("\n")){
    			for(int ispace=0;ispace<=5;ispace++){
    				String replacingStr=recordDelimiter;
    				for(int addSpace=0;addSpace<ispace;addSpace++){
    					replacingStr = replacingStr + " ";
    				}
    				replacingStr = replacingStr + "\n";
    				if(uifBody.contains(replacingStr)){
    					uifBody=uifBody.replace(replacingStr, recordDelimiter);
    				}
    			}
    		}

    		// The delimiter is shown through encodeUIFDelimiter so control characters appear
    		// readably in the error.
    		if(!uifBody.contains(this.recordDelimiter)){
    			String printRd = DataUtil.encodeUIFDelimiter(this.recordDelimiter);
    			throw new ValidationException("Data invalid as not found record delimiter (" + printRd + ") in file. ");
    		}
    		
    		// 2.0 make escape, may contains escaped \r\n
    		if(!DataUtil.isEmpty(this.escapeChar)){
	    		// Doubled escapes are masked first so the second escape of a pair is not taken as
	    		// escaping the next delimiter; with escape "?" and element delimiter "+", "??+"
	    		// becomes the placeholder followed by a real "+".
	    		if(uifBody.contains(this.escapeChar + this.escapeChar)){ 
	    			this.isReplaceEscapeChar4EscapeChar = true;
	    			uifBody=uifBody.replace(this.escapeChar + this.escapeChar, DataUtil.EscapeEscapeString); 
	    		}
	    		
	    		// Line breaks are stripped from the search string because they were already folded
	    		// away above; with escape "?" and delimiter "'\r\n" it searches for "?'".
	    		String _replaceCharRecordDelimiter=this.escapeChar + this.recordDelimiter;
	    		_replaceCharRecordDelimiter = _replaceCharRecordDelimiter.replace("\r\n", "");
				_replaceCharRecordDelimiter = _replaceCharRecordDelimiter.replace("\n", "");
	    		// Each escaped delimiter is swapped for its placeholder so the reader cannot split
	    		// on it; the matching flag records that the swap happened.
	    		if(!DataUtil.isEmpty(this.recordDelimiter) && uifBody.contains(_replaceCharRecordDelimiter)){this.isReplaceEscapeChar4RecordDelimiter=true;uifBody=uifBody.replace(_replaceCharRecordDelimiter, DataUtil.EscapeDelimiterRecord);}
	    		if(!DataUtil.isEmpty(this.elementDelimiter)  && uifBody.contains(this.escapeChar+this.elementDelimiter)){    isReplaceEscapeChar4ElementDelimiter=true;uifBody=uifBody.replace(this.escapeChar+this.elementDelimiter, DataUtil.EscapeDelimiterElement);}
	    		if(!DataUtil.isEmpty(this.subElementDelimiter) && uifBody.contains(this.escapeChar+this.subElementDelimiter)){isReplaceEscapeChar4SubElementDelimiter=true;uifBody=uifBody.replace(this.escapeChar+this.subElementDelimiter, DataUtil.EscapeDelimiterSubelement);}
    		}
    		
    		// Only the record and field delimiters are passed to the reader; sub-element handling
    		// is left to the component's own settings.
    		FileDelimitedRecordReader dfr=new FileDelimitedRecordReader();
    		dfr.setEdiReadingIgnoreEmptyLine(this.ediReadingIgnoreEmptyLine);
    		dfr.setEDIProcessResult(ediResult);
    		dfr.isEdifact=this.isEdifact;
    		dfr.isX12=this.isX12;
    		dfr.isOutputForesightXML=this.isOutputForesightXML;
    		dfr.setRecordDelimiter(this.recordDelimiter);
    		dfr.setFieldDelimiter(this.elementDelimiter);

    		// Trimming runs after escape masking and only on the delimited path.
    		if(isTrimFileBody)uifBody=uifBody.trim();


    		dfr.setFileBody(uifBody);

    		this.rfp=dfr;
    	}
    }
    
    
    /**
     * The component reads records through rfp and writes into the reader's EDIProcessResult;
     * afterwards the output string is post-processed in place.
     */
    public void parseUifFile() throws Exception{
    	this.component.readFileContent(rfp);
		if(this.isReplaceEscapeChar4RecordDelimiter 
			|| this.isReplaceEscapeChar4ElementDelimiter 
			|| this.isReplaceEscapeChar4SubElementDelimiter
			|| this.isReplaceEscapeChar4EscapeChar){
			EDIProcessResult epr=rfp.getEDIProcessResult();
			// With no result or no output string there is nothing to restore, and the placeholders
			// are left alone.
			String ret=(epr!=null && epr.outputString!=null)?epr.outputString.toString():null;
			if(ret!=null){
				
				if(this.isReplaceEscapeChar4RecordDelimiter){
					// Undoes the masking exactly as it was done: the placeholder becomes the
					// delimiter without line breaks and without the escape char, so "?'" in the
					// input comes out as "'".
					String _escapeDelimiter=this.recordDelimiter;
					_escapeDelimiter = _escapeDelimiter.replace("\r\n", "");
					_escapeDelimiter = _escapeDelimiter.replace("\n", "");
					ret=ret.replace(DataUtil.EscapeDelimiterRecord, _escapeDelimiter);
				}
				
				if(this.isReplaceEscapeChar4ElementDelimiter)    ret=ret.replace(DataUtil.EscapeDelimiterElement, this.elementDelimiter);
				if(this.isReplaceEscapeChar4SubElementDelimiter) ret=ret.replace(DataUtil.EscapeDelimiterSubelement, this.subElementDelimiter);
				// The escape-pair placeholder is restored last and yields a single escape char, so
				// "??" in the input ends up as "?".
				if(this.isReplaceEscapeChar4EscapeChar) ret = ret.replace(DataUtil.EscapeEscapeString, this.escapeChar);
				epr.outputString=new StringBuilder(ret);
			}
		}
	    // Checked even when no placeholders were restored; fatal invalid data discards the whole
	    // output and marks the result as fatal.
	    if(rfp.hasFatalInvalidData()){
	    	EDIProcessResult epr=rfp.getEDIProcessResult();
	    	epr.outputString=new StringBuilder();
	    	epr.hasFatalError=true;
	    }
    }
    
    /**
     * Reads settings from the root element's attributes in a set order: the X12 and EDIFACT flags
     * must be known before auto-detection and the ISA16 fallback run, and EscapeChar is read only
     * from the definition, after detection.
     */
    public void loadConfig(String definition, String ediBody) throws Exception{
    	FileReaderXML xml=new FileReaderXML(definition,true);

		this.recordDelimiter=xml.xe.getAttributeVal("RecordDelimiter");
    	// decodeDelimiter turns the encoded delimiter text in the definition into the actual
    	// characters used for matching.
    	this.recordDelimiter=DataUtil.decodeDelimiter(this.recordDelimiter);
    	String needSplit = xml.xe.getAttributeVal("FileRecordSplitByPositional");
    	if(needSplit!=null && (needSplit.equals("true") || needSplit.equals("1"))){
    		String splitLen = xml.xe.getAttributeVal("FileRecordSplitLength");
    		if(splitLen!=null && splitLen.trim().length()>0){
        		this.isPositionalRecordFile=true;
        		this.RecordFixedLength=Integer.parseInt(splitLen);
    		}
    	}
    	if(!this.isPositionalRecordFile){
    		// Delimited files with no RecordDelimiter default to CRLF; positional files may keep
    		// it empty.
    		if(this.recordDelimiter==null || this.recordDelimiter.length()==0) this.recordDelimiter="\r\n";
    	}
    	
    	this.elementDelimiter=xml.xe.getAttributeVal("ElementDelimiter");
    	this.elementDelimiter=DataUtil.decodeDelimiter(this.elementDelimiter);
    	
    	this.subElementDelimiter=xml.xe.getAttributeVal("SubElementDelimiter");
    	this.subElementDelimiter=DataUtil.decodeDelimiter(this.subElementDelimiter);
    	
    	this.x12ReplacementChar=xml.xe.getAttributeVal("X12ReplacementChar");
    	this.x12ReplacementChar=DataUtil.decodeDelimiter(this.x12ReplacementChar);
    	
    	String strIsEdifact=xml.xe.getAttributeVal("isEdifact");
    	if(!DataUtil.isEmpty(strIsEdifact) && strIsEdifact.equals("true"))this.isEdifact=true;
    	
    	String strIsX12=xml.xe.getAttributeVal("isX12");
    	if(!DataUtil.isEmpty(strIsX12) && strIsX12.equals("true"))this.isX12=true;
    	
    	
    	String strDelimiterRecognizer = xml.xe.getAttributeVal("DelimiterRecognizer");
    	if(!DataUtil.isEmpty(strDelimiterRecognizer) && strDelimiterRecognizer.equalsIgnoreCase("true"))this.isDelimiterAutoRecognize=true;
    	// Auto-detection understands only X12 ISA and EDIFACT UNA or UNB headers, so any other
    	// file type is rejected here.
    	if(this.isDelimiterAutoRecognize && this.isX12==false && this.isEdifact==false){
    		throw new ValidationException("Definition setting 'delimiterRecognizer' is support X.12 or Edifact only, so the definition need to set the file type is X.12 or Edifact.");
    	}
    	
    	if(this.isDelimiterAutoRecognize){
    		// Detection overwrites the element, sub-element and record delimiters read just above.
    		this.autoDetectDelimiter(ediBody);
    	}
    	
    	
    	// For X12 without a configured sub-element delimiter, it is taken from ISA16 of the data;
    	// getX12ISA16 may also reset elementDelimiter from the data.
    	if(this.isX12 && DataUtil.isEmpty(this.subElementDelimiter)){
    		String subEleDelimiterInEdiFile=this.getX12ISA16(ediBody, this.elementDelimiter);
    		if(DataUtil.isNotEmpty(subEleDelimiterInEdiFile))
    			this.subElementDelimiter = subEleDelimiterInEdiFile;
    	}
    	
    	
    	// The attribute is read under this exact name; a missing value means true for plain files
    	// and false for X12 or EDIFACT, and any value other than true or false throws.
    	String strAcceptUnexpectElement =  xml.xe.getAttributeVal("isAccpetUnexpectedElement");
    	if(!DataUtil.isEmpty(strAcceptUnexpectElement)){
    		if(strAcceptUnexpectElement.equalsIgnoreCase("true")){
    			this.isAcceptUnexpectedElement=true;
    		}else if(strAcceptUnexpectElement.equalsIgnoreCase("false")){
    			this.isAcceptUnexpectedElement = false;
    		}else{
    			throw new ValidationException("Definition setting 'isAccpetUnexpectedElement' only allow 'true' or 'false'.");
    		}
    	}else{
    		if(this.isX12==false && this.isEdifact==false)
    			this.isAcceptUnexpectedElement = true;
    		else
    			this.isAcceptUnexpectedElement = false;
    	}
    	
    	
    	// The "Sapce" attributes are read first, and the "Space" attributes override them when
    	// non-empty.
    	this.OutputXMLTargetNameSpace=xml.xe.getAttributeVal("OutXMLTargetNameSapce");
    	this.OutputXMLTargetNameSpacePrefix=xml.xe.getAttributeVal("OutXMLTargetNameSapcePrefix");
    	if(DataUtil.isNotEmpty(xml.xe.getAttributeVal("OutXMLTargetNameSpace")))
    		this.OutputXMLTargetNameSpace=xml.xe.getAttributeVal("OutXMLTargetNameSpace");
    	if(DataUtil.isNotEmpty(xml.xe.getAttributeVal("OutXMLTargetNameSpacePrefix")))
    		this.OutputXMLTargetNameSpacePrefix=xml.xe.getAttributeVal("OutXMLTargetNameSpacePrefix");
    	
    	String strSuppressEmpty=xml.xe.getAttributeVal("isSuppressEmptyNodes");
    	if(!DataUtil.isEmpty(strSuppressEmpty) && strSuppressEmpty.equals("true")) this.isSuppressEmptyNodes=true;
    	
    	String strIsOutputForesightXML=xml.xe.getAttributeVal("isOutputForesightXML");
    	if(!DataUtil.isEmpty(strIsOutputForesightXML) && strIsOutputForesightXML.equals("true")) this.isOutputForesightXML=true;
    	
    	String strIsTrimRightSpace=xml.xe.getAttributeVal("isFieldValueTrimRightSpace");
    	if(!DataUtil.isEmpty(strIsTrimRightSpace) && strIsTrimRightSpace.equalsIgnoreCase("false")) this.isFieldValueTrimRightSpace=false;
    	
    	String strIsTrimLeadingSpace=xml.xe.getAttributeVal("isFieldValueTrimLeadingSpace");
    	if(DataUtil.isNotEmpty(strIsTrimLeadingSpace) && strIsTrimLeadingSpace.equalsIgnoreCase("true")) this.isFieldValueTrimLeadingSpace=true;
    	
    	this.escapeChar=xml.xe.getAttributeVal("EscapeChar");
    	// EDIFACT definitions must set EscapeChar because detection never derives it.
    	if(this.isEdifact==true && DataUtil.isEmpty(this.escapeChar))throw new ValidationException("EscapeChar cannot be empty for Edifact definition, please check and fix.");

    	this.codepage=xml.xe.getAttributeVal("Codepage");

    	String elementType=xml.xe.getAttributeVal("ElementType");
    	if(DataUtil.isEmpty(elementType)) throw new ValidationException("ElementType is empty, pls validate the definition.");
    	
    	// A "delimited" ElementType cannot work without an element delimiter, whether configured
    	// or detected.
    	if(elementType.equals("delimited") && (this.elementDelimiter==null || this.elementDelimiter.length()==0)){
    		throw new ValidationException("Can't find out ElementDelimiter in delimited parser definition.");
    	}
    	
    	String _ediReadingIgnoreEmptyStr=xml.xe.getAttributeVal("ediReadingIgnoreEmptyLine");
    	
    	if(this.isX12==false && this.isEdifact==false){
    		if(_ediReadingIgnoreEmptyStr != null && _ediReadingIgnoreEmptyStr.trim().equalsIgnoreCase("true")){
    			this.ediReadingIgnoreEmptyLine=true;
    		}else{
    			this.ediReadingIgnoreEmptyLine=false;
    		}
    	}else{
    		if(_ediReadingIgnoreEmptyStr != null && _ediReadingIgnoreEmptyStr.trim().equalsIgnoreCase("false")){
    			this.ediReadingIgnoreEmptyLine=false;
    		}else{
    			this.ediReadingIgnoreEmptyLine=true;
    		}
    	}

    	// Copies the resolved settings onto a new component; the definition tree given to it is
    	// the first child of the root element.
    	this.component=new ComponentUIF();
    	this.component.recordDelimiter=this.recordDelimiter;
    	this.component.elementDelimiter=this.elementDelimiter;
    	this.component.subElementDelimiter=this.subElementDelimiter;
    	this.component.escapeChar=this.escapeChar;
    	this.component.codepage=this.codepage;
    	this.component.isEdifact=this.isEdifact;
    	this.component.isX12=this.isX12;
    	this.component.isOutputForesightXML=this.isOutputForesightXML;
    	this.component.x12ReplacementChar=this.x12ReplacementChar;
    	this.component.isSuppressEmptyNodes=this.isSuppressEmptyNodes;
    	// Only the exact value "positional" marks the component as positional.
    	this.component.isPostional=(elementType.equals("positional")?true:false);
    	this.component.isTrimRightSpace=this.isFieldValueTrimRightSpace;
    	this.component.isTrimLeadingSpace=this.isFieldValueTrimLeadingSpace;
    	this.component.isAcceptUnexpectedElement=this.isAcceptUnexpectedElement;
    	this.component.setDefinitionFile(xml.xe.list.get(0));
    	this.component.targetNameSpace=this.OutputXMLTargetNameSpace;
    	this.component.targetNameSpacePrefix=this.OutputXMLTargetNameSpacePrefix;
    
    	// The empty builder serves as a "seen an envelope" marker for the recursive check.
    	StringBuilder sbCheckEnvelop=new StringBuilder();
    	checkDuplicateTxnBehavior(this.component, sbCheckEnvelop);
    }
    
    /**
     * Walks the component tree depth first; sbInfo becomes non-empty at the first valid envelope,
     * so a second one anywhere in the tree throws. An envelope also needs at least one tag and may
     * not have lineType Segment.
     */
    public void checkDuplicateTxnBehavior(ComponentUIF com, StringBuilder sbInfo) throws Exception{
    	if(com.isTransactionEnvelope){
    		if(sbInfo.length()>0){
    			throw new Exception("More than one IsTransactionEnvelope setting in definiction file, only 1 txn envelope can be set in one definition file, please check. ");
    		}
    		
    		if(com.getTagList()==null || com.getTagList().size()==0){
    			throw new Exception("Invalid IsTransactionEnvelope setting to " + com.tagXMLNodeName + ", as its first component must contains a edi tag to indicate possible edi section for transaction. ");
    		}
    		
	    	if(com.lineType == DataType.Segment){
	    		throw new Exception("Invalid IsTransactionEnvelope setting to segment " + com.tagXMLNodeName + ", it needs to use a father segment as an envelope to group this segment as a txn envelope, single segment cannot use as a txn envelope. ");
	    	}else{
	    		sbInfo.append("IsTransactionEnvelope appears.");
	    	}
    	}
    	
		// Only ComponentUIF children are descended into; other DataBase children cannot carry the
		// envelope setting.
		for(int i=0;com.subLineElements!=null && i<com.subLineElements.size();i++){
			DataBase _dt = com.subLineElements.get(i);
			if(_dt instanceof ComponentUIF){
				ComponentUIF _segment = (ComponentUIF)_dt;
				checkDuplicateTxnBehavior(_segment, sbInfo);
			}
		}
    }
    
    
    /**
     * Returns the first char of ISA16, or "" when the body is under 200 chars, does not start with
     * "ISA", or ISA16 is missing or empty. As a side effect it sets elementDelimiter to the char
     * after "ISA", and the split only runs when that char equals the configured one; e.g.
     * "ISA*...*>~GS" splits on "*" so isas[16] is ">~GS" and ">" is returned.
     */
    private String getX12ISA16(String ediBody,String elementDelimiterInDefinition){
    	String ciseq16="";
    	if(this.isX12){
    		if(ediBody==null || ediBody.length()<200 || !ediBody.startsWith("ISA")) return "";
    		String bodyStarter=ediBody.substring(0,200);
    		this.elementDelimiter=bodyStarter.substring(3, 4);
    		if(this.elementDelimiter!=null && elementDelimiterInDefinition!=null && this.elementDelimiter.equals(elementDelimiterInDefinition)){
    			String[] isas= bodyStarter.split(DataUtil.splitCharEncode(this.elementDelimiter));
    			if(isas.length<17){
    				ciseq16="";
    			}else if(isas[16]==null || isas[16].length()<=0){
    				ciseq16="";
    			}else{
    				ciseq16=isas[16];
    				ciseq16=ciseq16.substring(0, 1);
    			}
    		}
    	}
    	return ciseq16;
    }
    
    /**
     * Replaces the configured delimiters with values found in the interchange header and then
     * validates them; it throws rather than guessing when the header is not recognised.
     */
    private void autoDetectDelimiter(String ediBody) throws Exception{
    	if(!this.isX12 && !this.isEdifact){
    		throw new ValidationException("Auto delimiter recognizer is not work as isX12 and isEdifact are false.");
    	}
    	
    	if(this.isX12){
    		this.subElementDelimiter="";
    		// The 200-char window must hold the whole ISA segment, so shorter data cannot be
    		// recognised.
    		if(ediBody==null || ediBody.length()<200 || !ediBody.startsWith("ISA")) throw new ValidationException("Failed on delimiter recognize, X.12 data cannot recognized: '" + ediBody + "'. ");
    		String bodyStarter=ediBody.substring(0,200);
    		this.elementDelimiter=bodyStarter.substring(3, 4);
    		String isa17="";
    		String[] isas= bodyStarter.split(DataUtil.splitCharEncode(this.elementDelimiter));
			if(isas.length<17){
				throw new ValidationException("Auto recognize, cannot get ISA 16 for analysis.");
			}else{
				isa17=isas[16];
			}

			
    		// ISA16 runs into the segment terminator and the next segment's start; e.g. ">~\r\nGS"
    		// gives sub-element ">", then "~\r\n" after dropping "GS", and finally "~" once the
    		// line breaks are stripped.
    		if(isa17.length()>0){
    			this.subElementDelimiter=isa17.substring(0, 1);
    			isa17=isa17.substring(1,isa17.length());
    			isa17=isa17.replace("GS", "");
    			isa17=isa17.replace("ST", "");
    			this.recordDelimiter=isa17;
    			// A terminator that is exactly CRLF or LF is kept as is; otherwise the line breaks
    			// around a visible terminator are dropped.
    			if(this.recordDelimiter.equals("\r\n") || this.recordDelimiter.equals("\n")){
    			}else{
    				this.recordDelimiter = this.recordDelimiter.replace("\r\n", "");
    				this.recordDelimiter = this.recordDelimiter.replace("\n", "");
    			}
    		}
    	}else{
    		// The UNA service string fixes positions: index 3 is the sub-element separator, index
    		// 4 the element separator and index 8 the segment terminator; a "\r" there counts only
    		// as part of CRLF.
    		if(ediBody.startsWith("UNA")){
    			this.subElementDelimiter=ediBody.substring(3, 4);
        		this.elementDelimiter=ediBody.substring(4, 5);
        		this.recordDelimiter=ediBody.substring(8, 9);
        		String temp1 = ediBody.substring(9, 10);
        		if(this.recordDelimiter.equals("\r")){
        			if(!temp1.equals("\n")) throw new Exception("Unexpected \r as record delimiter for EDIFACT file.");
        			this.recordDelimiter="\r\n";
        		}else if(this.recordDelimiter.equals("\n")){
        			
        		}
    		}else if(ediBody.startsWith("UNB") && ediBody.contains("UNH")){
    			this.elementDelimiter=ediBody.substring(3, 4);
        		this.subElementDelimiter=ediBody.substring(8, 9);
        		
        		String starter = ediBody.substring(0, ediBody.indexOf("UNH"));
        		// The last three chars before UNH decide the terminator: for "'\r\nUNH" temp1 is
        		// "'", temp2 "\r" and temp3 "\n", so "'" is used; with only "\n" it is temp2,
        		// otherwise the last char.
        		String temp1 = starter.substring(starter.length()-3, starter.length()-2);
        		String temp2 = starter.substring(starter.length()-2, starter.length()-1);
        		String temp3 = starter.substring(starter.length()-1, starter.length());
        		
        		if(temp2.equals("\r") && temp3.equals("\n")) {
        			if(this.checkDelimiterImpl(temp1)) throw new ValidationException("Failed on delimiter checking, record delimiter cannot be space or linefeed only for edifact.");
        			this.recordDelimiter = temp1;
        		}else if(temp3.equals("\n")){
        			if(this.checkDelimiterImpl(temp2)) throw new ValidationException("Failed on delimiter checking, record delimiter cannot be space or linefeed only for edifact.");
        			this.recordDelimiter = temp2;
        		}else{
        			if(this.checkDelimiterImpl(temp3)) throw new ValidationException("Failed on delimiter checking, record delimiter cannot be space or linefeed only for edifact.");
        			this.recordDelimiter = temp3;
        		}
    		}else{
    			// The message shows at most the first 100 chars of the data.
    			throw new ValidationException("Failed on recognized as edifact is not start with UNA or UNB, you can close auto recognize feature in definition if the file is correct format, first 100 chars are: " + ((ediBody==null||ediBody.length()<=100)?ediBody:ediBody.substring(0,100)) + ".");
    		}
    	}
    	
    	this.checkDelimiter();
    }
    
    /**
     * The sub-element delimiter is checked only for EDIFACT, since X12 detection can leave it
     * empty. A record delimiter must reduce to at most one char after its line breaks are removed,
     * so "\r\n" alone passes while "~x" fails.
     */
    private void checkDelimiter() throws Exception{
    	if(this.isEdifact && this.checkDelimiterImpl(this.subElementDelimiter)) 
    		throw new ValidationException("Auto recongize, invalid sub-element delimiter found: '"+this.subElementDelimiter + "' (" + ((int)this.subElementDelimiter.charAt(0))+ "). ");
    	if(this.checkDelimiterImpl(this.elementDelimiter))
    		throw new ValidationException("Auto recongize, invalid element delimiter found: '"+this.elementDelimiter + "' (" + ((int)this.elementDelimiter.charAt(0))+ "). ");
    	if(this.recordDelimiter==null || this.recordDelimiter.equals(" ")) throw new ValidationException("Auto recongize, invalid record delimiter found: '"+ this.recordDelimiter + "'. ");
    	String _tmp = this.recordDelimiter;
    	_tmp = _tmp.replace("\r\n", "");
		_tmp = _tmp.replace("\n", "");
    	if(_tmp.length()>1){
    		throw new Exception("Auto recongize, invalid record delimiter found: '"+ this.recordDelimiter + "'. ");
    	}else if(_tmp.length()==1){
    		if(this.checkDelimiterImpl(_tmp))
    			throw new ValidationException("Auto recongize, invalid record delimiter found: '"+ _tmp + "' (" + ((int)_tmp.charAt(0))+ "). ");
    	}
    }
    
    
    /**
     * Returns true when the value is not usable as a delimiter; only its first char is tested, so
     * "~" (126) passes while "A" (65) or "5" (53) is rejected.
     */
    private boolean checkDelimiterImpl(String value){
    	if(value==null || value.replace(" ", "").length()==0) 
    		return true;
    	
    	int iSubEle = value.charAt(0); // null, spaces only, digits and letters are invalid auto recognized delimiters
    	
    	if(iSubEle>=48 && iSubEle<=57){
    		return true;
    	}else if(iSubEle>=65 && iSubEle<=90){
    		return true;
    	}else if(iSubEle>=97 && iSubEle<=122){
    		return true;
    	}else{
    		return false;
    	}
    }
    
}
