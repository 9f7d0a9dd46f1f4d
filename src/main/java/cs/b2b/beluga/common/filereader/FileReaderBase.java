/*
 * Provides the shared state and bookkeeping for EDI file readers: a read position over fileBody,
 * per-line validation findings, and a per-transaction record of them in an EDIProcessResult.
 * Subclasses split the body into records through the abstract methods. While a record is tried,
 * parsing code calls elementVlidation and addBypassSegment, which gather DataValidateInfo entries
 * for that line. passTryingRecord commits the record, and checkValidationInfoOut turns the
 * gathered entries into text filed as InvalidLine objects. Each transaction is opened with
 * isNewTxnHandling, described by the setCurrentTxn* setters and closed by finishTxn, which updates
 * the result counts.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.api.InvalidLine;
import cs.b2b.beluga.api.TxnSuccessInfo;
import cs.b2b.beluga.api.TxnValidateInfo;
import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataType;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.ElementValueDataType;
import cs.b2b.beluga.common.datahandle.XMLUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FileReaderBase
{
	/**
	 * Pending findings, one entry per line that gathered problems; entries stay here across
	 * passTryingRecord until checkValidationInfoOut turns them into descriptions and clears the
	 * list.
	 */
	private List<DataValidateInfo> listAllInvalidateInfo = new ArrayList<DataValidateInfo>();
	/**
	 * Entry for the record now being tried, created on the first problem and dropped by
	 * passTryingRecord; its line number is alreadyReadRecordCount + 1 because the record is not
	 * yet counted.
	 */
	protected DataValidateInfo workingValidateInfo = null;
	protected String currentWorkingString = null;
	protected int alreadyReadRecordCount = 0;
	protected String fileBody = null;
	
	int start=0;
	int end=0;
	/**
	 * passTryingRecord copies this into start, so it must hold the offset just past the record
	 * being tried; isFileEnd then compares start with the body length.
	 */
	int currentRecordPosition=0;
	
	/**
	 * Most recent InvalidLine created; a new description for the same file line is appended to it
	 * instead of starting another line.
	 */
	private InvalidLine currentInvalidLine = null;
	protected EDIProcessResult ediResult = null;
	protected String currentTxnControlNumber = null;
	protected String currentTxnEDIMsgType = null;
	/**
	 * Created only when the first invalid line of the current transaction is recorded, which is
	 * why a null value means success in isSuccessTxn.
	 */
	protected TxnValidateInfo currentTxnInfo = null;
	protected String currentTxnVersion = null;
	protected String currentTxnRelease = null;
	protected String currentTxnAgency = null;
	protected String currentTxnAssociationAssignedCode = null;
	
	/**
	 * Set by isNewTxnHandling and reset to 0 by finishTxn, so problems recorded between
	 * transactions (for example in envelope segments) carry sequence 0.
	 */
	protected int txnSequence = 0;
	/**
	 * Read count when the transaction began; subtracted from a file line number to give the line
	 * number within the transaction.
	 */
	protected int txnStartFromFileLine = 0;
	
	public boolean isEdifact = false;
	public boolean isX12 = false;
	public boolean isOutputForesightXML = false;
	
	public abstract void setFileBody(String fileBody);

	public abstract String tryNextRecord();
	
	public abstract int remainsLineCountNoRead();
	
	/**
	 * Values longer than 20 characters are cut to that prefix plus "..." in messages; expected-tag
	 * lists are cut at 80 the same way.
	 */
	static final int showLineBeginningLen = 20;
	static final int showTagInfoMaxLen = 80;

	//true when no invalid data has been recorded for the current transaction
	public boolean isSuccessTxn() {
		if (currentTxnInfo==null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fatal when there is no result, when any invalid entry has sequence 0 (a problem outside
	 * every transaction), or when every counted transaction failed: 3 total and 3 failed gives
	 * true, 3 total and 2 failed gives false. The count test is reached only if some invalid entry
	 * exists, and total > 0 keeps 0 == 0 from counting.
	 */
	public boolean hasFatalInvalidData() {
		if (ediResult==null) return true;
		if (ediResult.invalidateInfos==null||ediResult.invalidateInfos.size()==0) 
			return false;
		for (TxnValidateInfo ii: ediResult.invalidateInfos) {
			if (ii.txnSequence==0) {
				return true;
			}
		}
		if (ediResult.txnTotalCount>0&&ediResult.txnFailCount==ediResult.txnTotalCount)
			return true;
		return false;
	}
	
	public void setEDIProcessResult(EDIProcessResult data) {
		this.ediResult = data;
	}
	
	public EDIProcessResult getEDIProcessResult() {
		return this.ediResult;
	}
	
	private void addInvalidLineData(int lineNumber, DataValidateBase invalidData) {
		if (invalidData==null||DataUtil.isEmpty(invalidData.invalidateDesc)) return;
		// Merging only happens for consecutive entries on the same line, since just the last
		// InvalidLine is remembered.
		if (currentInvalidLine!=null&&currentInvalidLine.lineNumberInFile==lineNumber) {
			if (currentInvalidLine.invalidDescriptions==null)
				currentInvalidLine.invalidDescriptions = new ArrayList<String>();
			if (currentInvalidLine.invalidOriginObjects==null)
				currentInvalidLine.invalidOriginObjects = new ArrayList<DataValidateBase>();
			currentInvalidLine.invalidDescriptions.add(invalidData.invalidateDesc);
			currentInvalidLine.invalidOriginObjects.add(invalidData);
		} else {
			InvalidLine _invalidLine = new InvalidLine();
			_invalidLine.lineBody = invalidData.ediContent;
			_invalidLine.lineNumberInFile = lineNumber;
			_invalidLine.lineNumberInCurrentTxn = lineNumber - txnStartFromFileLine;
			_invalidLine.invalidDescriptions = new ArrayList<String>();
			_invalidLine.invalidDescriptions.add(invalidData.invalidateDesc);
			_invalidLine.invalidOriginObjects = new ArrayList<DataValidateBase>();
			_invalidLine.invalidOriginObjects.add(invalidData);
			if (ediResult.invalidateInfos==null) {
				ediResult.invalidateInfos = new ArrayList<TxnValidateInfo>();
			}
			if (currentTxnInfo==null) {
				currentTxnInfo = new TxnValidateInfo();
				currentTxnInfo.ediControlNumber = currentTxnControlNumber;
				currentTxnInfo.ediMessageType = currentTxnEDIMsgType;
				currentTxnInfo.txnSequence = this.txnSequence;
				currentTxnInfo.ediVersion = currentTxnVersion;
				currentTxnInfo.ediRelease = currentTxnRelease;
				currentTxnInfo.ediAgency = currentTxnAgency;
				currentTxnInfo.ediAssociationAssignedCode = currentTxnAssociationAssignedCode;
				ediResult.invalidateInfos.add(currentTxnInfo);
			}
			if (currentTxnInfo.invalidLines==null) currentTxnInfo.invalidLines = new ArrayList<InvalidLine>();
			currentTxnInfo.invalidLines.add(_invalidLine);
			currentInvalidLine = _invalidLine;
		}
	}

	
	/**
	 * Clears every transaction field and notes where the transaction starts; the header setters
	 * must be called after this, or their values are lost.
	 */
	public void isNewTxnHandling(int txnSeq) {
		currentTxnControlNumber = null;
		currentTxnEDIMsgType = null;
		currentTxnInfo = null;
		currentInvalidLine = null;
		currentTxnVersion = null;
		currentTxnRelease = null;
		currentTxnAgency = null;
		currentTxnAssociationAssignedCode = null;
		txnSequence = txnSeq;
		txnStartFromFileLine = this.alreadyReadRecordCount;
	}
	
	public void setCurrentTxnCtrlNum(String num) {
		currentTxnControlNumber = num;
	}
	
	public void setCurrentTxnEDIMsgType(String type) {
		currentTxnEDIMsgType = type;
	}
	
	public void setCurrentTxnVersion(String version) {
		currentTxnVersion = version;
	}

	public void setCurrentTxnRelease(String releaseVal) {
		currentTxnRelease = releaseVal;
	}
	
	public void setCurrentTxnAgency(String agency) {
		currentTxnAgency = agency;
	}
	
	public void setCurrentTxnAssociationAssignedCode(String assignedCode) {
		currentTxnAssociationAssignedCode = assignedCode;
	}
	
	/**
	 * A success builds its TxnSuccessInfo from the header fields, so those setters must run before
	 * this. A failure is only counted. Afterward all transaction state is reset, and txnSequence
	 * goes back to 0 until the next isNewTxnHandling.
	 */
	public void finishTxn(boolean isSuccess) {
		if (isSuccess) {
			ediResult.txnSuccessCount ++;
			if (ediResult.successInfos==null)
				ediResult.successInfos = new ArrayList<TxnSuccessInfo>();
			TxnSuccessInfo tsi = new TxnSuccessInfo();
			tsi.ediControlNumber = currentTxnControlNumber;
			tsi.ediMessageType = currentTxnEDIMsgType;
			tsi.txnSequence = txnSequence;
			tsi.ediVersion = currentTxnVersion;
			tsi.ediRelease = currentTxnRelease;
			tsi.ediAgency = currentTxnAgency;
			tsi.ediAssociationAssignedCode = currentTxnAssociationAssignedCode;
			ediResult.successInfos.add(tsi);
		} else {
			ediResult.txnFailCount ++;
		}
		ediResult.txnTotalCount ++;
		
		currentTxnControlNumber = null;
		currentTxnEDIMsgType = null;
		txnSequence = 0;
		currentInvalidLine = null;
		currentTxnVersion = null;
		currentTxnRelease = null;
		currentTxnAgency = null;
		currentTxnAssociationAssignedCode = null;
		currentTxnInfo = null;
		txnStartFromFileLine = 0;
	}
	
	public int readRecordCount() {
		return alreadyReadRecordCount;
	}
	
	/**
	 * Commits the tried record: counts it, moves start past it and drops the working line data, so
	 * the next record's problems open a new DataValidateInfo entry.
	 */
	public void passTryingRecord() {
		alreadyReadRecordCount++;
		
		start = currentRecordPosition;
		
		currentWorkingString = null;
		workingValidateInfo = null;
	}

	public boolean isFileEnd() {
		if (start>=fileBody.length()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Records a segment definition that the parser passed over on the current line, with its
	 * occurrence limits and match count; checkValidationInfoOut later decides whether it is
	 * missing, too rare or too frequent.
	 */
	public void addBypassSegment(ComponentUIF com) {
		DataValidateSegment seg = new DataValidateSegment();
		if (com.getTagList()!=null)
			seg.listTags.addAll(com.getTagList());
		seg.minOccurs = com.minOccurs;
		seg.maxOccurs = com.maxOccurs;
		seg.parseCount = com.parseCount;
		// The parent's first tag plus "/" becomes the path prefix, for example "SEG/", or "" when
		// there is no parent tag.
		seg.fatherTag = (com.fatherInstance==null||DataUtil.isEmpty(com.fatherInstance.getFirstTag()))?"":com.fatherInstance.getFirstTag() + "/";
		
		if (workingValidateInfo==null) {
			DataValidateInfo dvi = new DataValidateInfo();
			dvi.lineContent = currentWorkingString;
			dvi.lineNumber = alreadyReadRecordCount + 1;
			dvi.addPossibleInvalidData(seg);
			workingValidateInfo = dvi;
			listAllInvalidateInfo.add(dvi);
		} else {
			workingValidateInfo.addPossibleInvalidData(seg);
		}
	}
	
	/**
	 * Validates an element value; records the problems found and returns false when it is invalid.
	 */
	public boolean elementVlidation(Element ele, String val, int fieldPosition, int subfieldPosition) {
		// The raw value is checked for invalid XML characters before any decoding.
		boolean isInvalidChar = XMLUtil.isInvalidXmlChar(val);
		
		// Escape sequences are decoded with the element's own delimiters, so an escaped delimiter
		// counts as one character in the type and length checks.
		String decodeEscapValue = DataUtil.decodeEscapeCharValue(val, ele.recordDelimiter, 
				ele.elementDelimiter, ele.subElementDelimiter, ele.escapeChar);
		boolean isInvalidDataType = !DataUtil.isValidElementDataType(decodeEscapValue, ele.valDataType);
		// Null becomes "" only after the type check, so the length checks below never meet null.
		decodeEscapValue = decodeEscapValue==null?"":decodeEscapValue;
		
		boolean isUnexpectedElementFound = false;
		// A raw value holding an element or sub-element delimiter took in more than one field. UNA
		// definitions and the X12 ISA segment are exempt, since their values hold delimiter
		// characters themselves.
		if (val!=null&&!ele.isAcceptUnexpectedElement) {
			boolean isCheck = true;
			if (ele.fatherInstance!=null) {
				if (DataUtil.isEmpty(ele.fatherInstance.tagXMLNodeName)) {
					//for self defined UNA check if field contains :
					if (val.startsWith("UNA")) {
						isCheck = false;
					}
				} else if (ele.fatherInstance.tagXMLNodeName.equals("UNA")) {
					//for test data define check if field contains :
					isCheck = false;
				}
				// ISA, don't check :
				if (isX12&&ele.fatherInstance!=null&&ele.fatherInstance.getFirstTag()!=null&&ele.fatherInstance.getFirstTag().equals("ISA")) {
					isCheck = false;
				}
			}
			if (isCheck) {
				if (DataUtil.isNotEmpty(ele.subElementDelimiter)&&val.contains(ele.subElementDelimiter)) {
					isUnexpectedElementFound = true;
				}
				if (DataUtil.isNotEmpty(ele.elementDelimiter)&&val.contains(ele.elementDelimiter)) {
					isUnexpectedElementFound = true;
				}
			}
		}
		
		boolean isLessMinLenReq = false;
		boolean isOverMaxLenReq = false;
		// Length is not checked when extra elements were found, since the value then spans several
		// fields.
		if (!isUnexpectedElementFound) {
			if (ele.maxLenValidate>0) {
				if (decodeEscapValue.length()>ele.maxLenValidate) {
					// For numbers, the sign and decimal points do not count: with max 5, "-123.45"
					// becomes "12345", length 5, which is not over.
					if (ele.valDataType==ElementValueDataType.Decimal||ele.valDataType==ElementValueDataType.Numeric) {
						String _eleVal = decodeEscapValue;
						if (_eleVal.startsWith("+")||_eleVal.startsWith("-")) { //only for numeric +- sign
							_eleVal = _eleVal.substring(1);
						}
						_eleVal = _eleVal.replace(".", "");
						if (_eleVal.length()>ele.maxLenValidate) {
							isOverMaxLenReq = true;
						}
					} else {
						// Length is measured after XML entities are decoded, so "&amp;" counts as
						// one character.
						if (XMLUtil.decodeAllXmlChar(decodeEscapValue).length()>ele.maxLenValidate) {
							isOverMaxLenReq = true;
						}
					}
				}
			}
			// An empty value fails the minimum only when the element's minOccurs is non-zero, so
			// an empty optional element passes.
			if (ele.minLenValidate>0) {
				if (val==null||val.length()==0) {
					if (ele.minOccurs!=0) 
						isLessMinLenReq = true;
				} else if (ele.valDataType==ElementValueDataType.Decimal||ele.valDataType==ElementValueDataType.Numeric) {
					String _eleVal = decodeEscapValue;
					if (_eleVal.startsWith("+")||_eleVal.startsWith("-")) { //only for numeric +- sign
						_eleVal = _eleVal.substring(1);
					}
					_eleVal = _eleVal.replace(".", "");
					if (_eleVal.length()<ele.minLenValidate) {
						isLessMinLenReq = true;
					}
				} else {
					// Text must reach the minimum both after XML entity decoding and as it is;
					// with min 2, "&amp;" decodes to one character and fails.
					if (XMLUtil.decodeAllXmlChar(decodeEscapValue).length()<ele.minLenValidate) {
						isLessMinLenReq = true;
					} else {
						if (decodeEscapValue.length()<ele.minLenValidate) {
							isLessMinLenReq = true;
						}
					}
				}
			}
		}
		
		if (isInvalidChar||isInvalidDataType||isLessMinLenReq||isOverMaxLenReq||isUnexpectedElementFound) {
			DataValidateItem item = new DataValidateItem();
			item.name = ele.name;
			item.minLen = ele.minLenValidate;
			item.maxLen = ele.maxLenValidate;
			item.dataType = ele.valDataType.toString();
			item.fieldPosition = fieldPosition;
			item.compositePosition = subfieldPosition;
			String fatherTag = "";
			// Builds the parent path by walking up: element parents add their name, other levels
			// add their first tag, and a segment group adds its node name and ends the walk. The
			// walk also ends before the topmost ancestor (one with no parent) and after at most 8
			// steps.
			if (ele.fatherInstance!=null) {
				int ih=0;
				DataBase hierarchyIns = ele.fatherInstance;
				while (hierarchyIns!=null&&ih<8) {//set a max hierarchy
					if (hierarchyIns instanceof Element) {
						String eleFatherName = ((Element)hierarchyIns).name;
						if (DataUtil.isNotEmpty(eleFatherName))
							fatherTag = eleFatherName + "/"+fatherTag;
					} else {
						if (hierarchyIns.lineType == DataType.SegmentGroup) {
							if (DataUtil.isNotEmpty(hierarchyIns.tagXMLNodeName))
								fatherTag = hierarchyIns.tagXMLNodeName+"/"+fatherTag;
							break;
						}
						if (DataUtil.isNotEmpty(hierarchyIns.getFirstTag()))
							fatherTag = hierarchyIns.getFirstTag() + "/"+fatherTag;
					}
					hierarchyIns = hierarchyIns.fatherInstance;
					if (hierarchyIns==null||hierarchyIns.fatherInstance==null) {
						break;
					}
					ih++;
				}
			}
			item.fatherTag = fatherTag;
			item.isContainsInvalidChar = isInvalidChar;
			item.isInvalidDataType = isInvalidDataType;
			item.isLessMinLengthReq = isLessMinLenReq;
			item.isOverMaxLengthReq = isOverMaxLenReq;
			item.isUnexpectedMoreElementFound = isUnexpectedElementFound;
			// Shown content has XML entities decoded, then is re-escaped into its EDI form;
			// valueLength comes from the escape-decoded value, and numbers drop the sign and dots
			// as above.
			item.ediContent = val==null?"":val;
			item.ediContent = XMLUtil.decodeAllXmlChar(item.ediContent);
			String _iv = item.ediContent;
			item.ediContent = DataUtil.escapeCharValueToOriginEDIValue(item.ediContent, ele.recordDelimiter, 
					ele.elementDelimiter, ele.subElementDelimiter, ele.escapeChar);
			_iv = DataUtil.decodeEscapeCharValue(_iv, ele.recordDelimiter, 
					ele.elementDelimiter, ele.subElementDelimiter, ele.escapeChar);
			item.valueLength = _iv==null?0:_iv.length();
			if (ele.valDataType==ElementValueDataType.Decimal||ele.valDataType==ElementValueDataType.Numeric) {
				String _numbericVal = _iv==null?"":_iv;
				if (_numbericVal.startsWith("-")||_numbericVal.startsWith("+")) {
					_numbericVal = _numbericVal.substring(1);
				}
				if (_numbericVal.contains(".")) {
					_numbericVal = _numbericVal.replace(".", "");
				}
				item.valueLength = _numbericVal.length();
			}
			if (workingValidateInfo==null) {
				DataValidateInfo dvi = new DataValidateInfo();
				dvi.lineContent = currentWorkingString;
				dvi.lineNumber = this.alreadyReadRecordCount + 1;
				dvi.addPossibleInvalidData(item);
				workingValidateInfo = dvi;
				listAllInvalidateInfo.add(dvi);
			} else {
				// The working entry is added back if checkValidationInfoOut cleared the list while
				// this line was still being tried.
				if (!listAllInvalidateInfo.contains(workingValidateInfo))
					listAllInvalidateInfo.add(workingValidateInfo);
				
				workingValidateInfo.addPossibleInvalidData(item);
			}
			return false;
		}
		return true;
	}
	
	//turns the collected validation data into invalid line descriptions, then clears it
	public void checkValidationInfoOut() {
		if (this.listAllInvalidateInfo.size()==0) return;
		
		for (DataValidateInfo di: this.listAllInvalidateInfo) {
			// Each description goes through addInvalidLineData, so ediResult must be set before
			// this runs.
			for (int i=0;di.getBypassSeg()!=null&&i<di.getBypassSeg().size();i++) {
				
				DataValidateBase invalidData = di.getBypassSeg().get(i);
				
				if (invalidData instanceof DataValidateItem) {
					DataValidateItem item = (DataValidateItem)invalidData;
					
					// The element is named by its parent path plus its own name, for example
					// "SEG/" + name.
					String _expectedTag = (DataUtil.isNotEmpty(item.fatherTag)?item.fatherTag:"")+item.name;
					
					StringBuilder validSb = new StringBuilder();
					
					if (item.isOverMaxLengthReq||item.isLessMinLengthReq) {
						validSb.append("element '").append(_expectedTag).append("' ");
						if (DataUtil.isNotEmpty(item.ediContent)) {
							// Whether to cut is decided by valueLength, the decoded length, while
							// the shown text is the re-escaped ediContent.
							validSb.append("(").append(item.valueLength>showLineBeginningLen?item.ediContent.substring(0, showLineBeginningLen)+"...":item.ediContent).append(") ");
						}
						validSb.append("length (").append(item.valueLength).append(") ");
						if (item.isOverMaxLengthReq) {
							validSb.append("over than maxReq (").append(item.maxLen).append(")");
						} else {
							validSb.append("less than minReq (").append(item.minLen).append(")");
						}
					}
					
					if (item.isContainsInvalidChar) {
						if (validSb.length()>0)  {
							validSb.append(", ");
						}
						
						if (DataUtil.isNotEmpty(_expectedTag)) {
							validSb.append(_expectedTag).append(" ");
						}
						String invalidChar = XMLUtil.getInValidXMLCharactersInfo(item.ediContent);
						validSb.append("value ('")
							.append(item.ediContent!=null&&item.valueLength>showLineBeginningLen?item.ediContent.substring(0, showLineBeginningLen)+"...":item.ediContent)
							.append("') contains unexpected character: ").append(invalidChar).append(" ");
					}
					
					if (item.isInvalidDataType) {

						if (validSb.length()>0) validSb.append(", ");
						
						if (DataUtil.isNotEmpty(_expectedTag)) {
							validSb.append(_expectedTag).append(" ");
						}

						validSb.append("value ('")
							.append(item.valueLength>showLineBeginningLen?item.ediContent.substring(0, showLineBeginningLen)+"...":item.ediContent)
							.append("') is invalid for type (").append(item.dataType).append(") ");
						
					}
					
					if (item.isUnexpectedMoreElementFound) {
						if (validSb.length()>0) validSb.append(", ");
						validSb.append("unexpected element found in value: '")
							.append(item.valueLength>showLineBeginningLen?item.ediContent.substring(0, showLineBeginningLen)+"...":item.ediContent)
							.append("' ");
					}
					
					// Only items that produced a description are filed and marked as noted.
					if (validSb.length()>0) {
						item.invalidateDesc = validSb.toString();
						this.addInvalidLineData(di.lineNumber, item);
						item.isNoted = true;
					}
					
				} else {
					// Any entry that is not a DataValidateItem is taken to be a
					// DataValidateSegment.
					DataValidateSegment seg = (DataValidateSegment)invalidData;
					int segLineNumber = di.lineNumber;
					// The first tag gets the parent path unless that path is the tag itself: tag
					// "DTM" with parent "SG4/" gives "SG4/DTM", but with parent "DTM/" stays
					// "DTM".
					String _expectedTag = seg.listTags!=null&&seg.listTags.size()>0?seg.listTags.get(0):"N/A";
					if (!((_expectedTag+"/").equals(seg.fatherTag))) {
						_expectedTag = seg.fatherTag+_expectedTag;
					}
					StringBuilder validSb = new StringBuilder();
					if (seg.parseCount<seg.minOccurs) {
						// A missing segment absorbs every earlier entry on the line that is not
						// yet noted. Because each one is put in front as j counts down, entries A
						// and B before C give "A, B, C".
						if (seg.parseCount==0&&i>0) {
							//merge some ignore element
							for (int j=i-1;j>=0;j--) {
								DataValidateBase _dataInvObj = di.getBypassSeg().get(j);
								if (!_dataInvObj.isNoted&&_dataInvObj instanceof DataValidateSegment) {
									DataValidateSegment _preSeg = (DataValidateSegment)_dataInvObj;
									String _previousTag = _preSeg.listTags!=null&&_preSeg.listTags.size()>0?_preSeg.listTags.get(0):"N/A";
									if (!((_previousTag+"/").equals(_preSeg.fatherTag))) {
										_previousTag = _preSeg.fatherTag+_previousTag;
									}
									_expectedTag = _previousTag + ", "+_expectedTag;
									_preSeg.isNoted = true;
								}
							}
						}
						// The line's opening text is shown only when this line is not already the
						// most recent InvalidLine, so it appears once per line.
						String printStr = di.lineContent==null?"":(di.lineContent.length()>showLineBeginningLen?di.lineContent.substring(0, showLineBeginningLen)+"...":di.lineContent);
						if (printStr.length()>0) {
							if (this.currentInvalidLine==null||this.currentInvalidLine.lineNumberInFile!=di.lineNumber)
								validSb.append("('").append(printStr).append("') ");
						}
						validSb.append("expected: '").append(_expectedTag!=null&&_expectedTag.length()>showTagInfoMaxLen?_expectedTag.substring(0, showTagInfoMaxLen)+"...":_expectedTag).append("'");
						if (seg.parseCount==0) {
							validSb.append(" (missing)");
						} else {
							validSb.append(" (occurs ").append(seg.parseCount).append(" < minReq ").append(seg.minOccurs).append(")");
						}
						seg.invalidateDesc = validSb.toString();
						seg.ediContent = null;
						seg.isNoted = true;
					} else if (seg.parseCount>seg.maxOccurs) {
						validSb.append("more '").append(_expectedTag).
							append("' occurs (").append(seg.parseCount).append(" times > maxReq ").append(seg.maxOccurs).append(")");
						// A segment over maxOccurs is reported one line earlier, on the last line
						// where it still matched, because the current line is already past the
						// extra occurrence. The other entries of the line keep its number.
						segLineNumber--;
						seg.invalidateDesc = validSb.toString();
						seg.ediContent = null;
						seg.isNoted = true;
					}
					
					// Entries within their limits have no description here, and addInvalidLineData
					// skips them.
					this.addInvalidLineData(segLineNumber, seg);
				}
				
			}
		}
		
		// Cleared so that the next call does not file the same findings again.
		this.listAllInvalidateInfo.clear();
	}
	
	
	/**
	 * Lists the segments passed over on the tried line with no match, formatted like the expected
	 * tags above, joined by ", " and ending in "; ". Returns null when nothing was recorded, and
	 * an empty string when every recorded entry had matches.
	 */
	public String getPossibleTagsInCurrentLine() {
		if (this.workingValidateInfo==null||workingValidateInfo.getBypassSeg()==null||workingValidateInfo.getBypassSeg().size()==0) {
			return null;
		}
		
		StringBuilder currentLineIgnoreTag = new StringBuilder();
		
		for (int i=0;i<this.workingValidateInfo.getBypassSeg().size();i++) {
			DataValidateBase data = workingValidateInfo.getBypassSeg().get(i);
			if (!(data instanceof DataValidateSegment)) {continue;}
			
			DataValidateSegment seg = (DataValidateSegment)data;
			String _expectedTag = seg.listTags!=null&&seg.listTags.size()>0?seg.listTags.get(0):"N/A";
			if (!((_expectedTag+"/").equals(seg.fatherTag))) {
				_expectedTag = seg.fatherTag+_expectedTag;
			}
			
			if (seg.parseCount==0) {
				if (currentLineIgnoreTag.length()>0) {
					currentLineIgnoreTag.append(", ");
				}
				currentLineIgnoreTag.append(_expectedTag);
			}
		}
			
		if (currentLineIgnoreTag.length()>0) {
			currentLineIgnoreTag.append("; ");
		}
		return currentLineIgnoreTag.toString();
	}
	
}
