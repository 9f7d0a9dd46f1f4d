/*
 * Converts record-oriented input, either delimited or fixed-position, into XML text, using a tree
 * of components built from an XML definition. setDefinitionFile builds the tree: a Component node
 * becomes a ComponentUIF child, and any other child node becomes an Element, optionally with
 * SubField children. A component becomes a SegmentGroup if it has component children and a Segment
 * otherwise. readFileContent starts parsing at a root group: setFileBodyIntoGroup walks the
 * children in definition order, peeking records with tryNextRecord and consuming them with
 * passTryingRecord, and appends XML to the reader's output builder. Matching and occurrence checks
 * depend on each instance's parseCount, which cleanRuntimeData resets after every child pass.
 */
package cs.b2b.beluga.common.datahandle;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.common.filereader.FileReaderBase;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ComponentUIF extends DataBase{
	/**
	 * Set only when the definition attribute is exactly "true"; while false,
	 * generateSegmentXMLBody drops one leading delimiter character after removing the tag.
	 */
	boolean isTagFieldIn1stElement=false;
	/**
	 * Children in definition order; this order drives parsing, sibling-tag lookahead in
	 * nextBrotherComponentTag and the positional index of delimited values.
	 */
	public List<DataBase> subLineElements = new ArrayList<>();
	
	/**
	 * Occurrences parsed in the current pass of the parent; isMyData and checkSegmentMinMaxOccurs
	 * read it, and cleanRuntimeData sets it back to zero.
	 */
	public int parseCount=0;
	/**
	 * Counts envelope occurrences whose transaction passed validation and was appended to the
	 * caller's output.
	 */
	int txnEnvelopeParsSuccess=0;

	/**
	 * setDefinitionBodyDetail copies these flags from parent to child; isEdifact turns on the UNA
	 * per-character split in generateSegmentXMLBody.
	 */
	public boolean isEdifact=false;
	public boolean isX12=false;
	public boolean isOutputForesightXML=false;

	/**
	 * 获取XML节点名
	 * @return
	 */
	public String getTagXMLNodeName() {
		return tagXMLNodeName;
	}

	/**
	 * 设置XML节点名
	 * @param tagXMLNodeName
	 */
	public void setTagXMLNodeName(String tagXMLNodeName) {
		this.tagXMLNodeName = tagXMLNodeName;
	}
	
	/**
	 * 读取 数据
	 * @param uifFileReader 数据 工厂
	 * @throws Exception 异常
	 */
	public void readFileContent(FileReaderBase uifFileReader) throws Exception {
		// A component holding only elements cannot be the root, because the group loop is what
		// reads records.
		if(lineType==DataType.Segment) 
			throw new ValidationException("[Fatal Error] No allow only 1 layer Component structure in definition, please use a mother Component to embraces it. ");
		if(lineType==DataType.SegmentGroup) {
			if(uifFileReader.getEDIProcessResult()==null || uifFileReader.getEDIProcessResult().outputString==null)
				throw new ValidationException("Invalid EDI ProcessResult setting, please check. ");
			// All XML for the whole input is appended into the reader's outputString builder.
			setFileBodyIntoGroup(uifFileReader, uifFileReader.getEDIProcessResult().outputString);

			String remainsInvalidInfo=null;
			int remainLineCount=uifFileReader.remainsLineCountNoRead();
			if(remainLineCount>0) {
				String curLine=uifFileReader.tryNextRecord();
				curLine=curLine==null?"":curLine.trim();
				// More than one unread record, or exactly one non-blank one, is fatal; a single
				// trailing blank record is tolerated. Example: 1 remaining record "   " trims to
				// "" and passes.
				if(remainLineCount>1 || (remainLineCount==1 && curLine.length()>0)){
					String _possibleTags=null;
					StringBuilder invalidRemainsDataSb=new StringBuilder();
					_possibleTags=uifFileReader.getPossibleTagsInCurrentLine();
					// Truncated for the message: the tag hint is cut to 50 characters plus "...; "
					// and the record to 20 characters plus "...".
					_possibleTags=(_possibleTags!=null && _possibleTags.length()>50)?_possibleTags.substring(0, 50)+"...; ":_possibleTags;
					curLine=curLine.length()>20?curLine.substring(0, 20)+"...":curLine;
					invalidRemainsDataSb.append("Line ").append(uifFileReader.readRecordCount()+1).append(" ('").append(curLine).append("') ").append(_possibleTags==null?"unrecognized; ":"expected: "+_possibleTags);
					remainsInvalidInfo=invalidRemainsDataSb.toString();
				}
			}
			if(DataUtil.isNotEmpty(remainsInvalidInfo))
				throw new ValidationException("[Fatal Error] "+remainsInvalidInfo);
			// Reached only when no unread data remains.
			uifFileReader.checkValidationInfoOut();
		}
	}

	/**
	 * 添加段首部分tag
	 * @param sb 数据结构
	 */
	public void addSegmentStartTag(StringBuilder sb) {
		// With no node name the component writes no wrapper, so its children's XML goes directly
		// into the enclosing element.
		if(DataUtil.isEmpty(tagXMLNodeName))
			return;
		sb.append("<");
		if(isNotEmpty(targetNameSpacePrefix))
			sb.append(targetNameSpacePrefix).append(":");
		sb.append(tagXMLNodeName);
		// With prefix "p" the result is <p:Name xmlns:p="ns">; with no prefix, a default xmlns is
		// declared. The namespace is declared on every start tag written here.
		if(isNotEmpty(targetNameSpace)) {
			sb.append(" xmlns");
			if(isNotEmpty(targetNameSpacePrefix))
				sb.append(":").append(targetNameSpacePrefix);
			sb.append("=\"").append(targetNameSpace).append("\"");
		}
		sb.append(">");
	}
	
	/**
	 * 添加段尾部分tag
	 * @param sb 数据结构
	 */
	public void addSegmentEndTag(StringBuilder sb) {
		// Must use the same prefix and name test as addSegmentStartTag, or the output would not
		// nest.
		if(DataUtil.isEmpty(tagXMLNodeName))
			return;
		sb.append("</");
		if(isNotEmpty(targetNameSpacePrefix))
			sb.append(targetNameSpacePrefix).append(":");
		sb.append(tagXMLNodeName).append(">");
	}
	
	/**
	 * 清除运行时数据
	 */
	public void cleanRuntimeData() {
		parseCount=0;
		// Element children are left unchanged; their values are cleared only by cleanData.
		for(int i=0; subLineElements!=null && i<subLineElements.size(); i++) {
			DataBase _db= subLineElements.get(i);
			if(_db.lineType==DataType.Segment || _db.lineType==DataType.SegmentGroup) {
				ComponentUIF _com=(ComponentUIF)_db;
				_com.cleanRuntimeData();
			}
		}
	}
	
	/**
	 * 检查段的最大最小出现次数
	 * @param uifFileReader 数据工厂
	 * @param _workingComponent 数据
	 */
	public void checkSegmentMinMaxOccurs(ComponentUIF _workingComponent, FileReaderBase uifFileReader) {
		// A component goes to the reader's bypass list when it is below minOccurs, above
		// maxOccurs, or parsed zero times, even if optional. Example: min 0, max 1, parseCount 0
		// reaches the third branch.
		if(_workingComponent.minOccurs>0 && _workingComponent.parseCount<_workingComponent.minOccurs) {
			uifFileReader.addBypassSegment(_workingComponent);
		}
		else if(_workingComponent.parseCount>_workingComponent.maxOccurs) {
			uifFileReader.addBypassSegment(_workingComponent);
		}
		else if( _workingComponent.parseCount==0) {
			uifFileReader.addBypassSegment(_workingComponent);
		}
	}
	
	/**
	 * 获取MyTag
	 * @param _workingComponent 数据
	 * @return
	 */
	public String getMyTag(ComponentUIF _workingComponent) {
		// Uses the first tag when the component has one; otherwise it uses the XML node name.
		return _workingComponent.hasTag()?_workingComponent.getFirstTag():_workingComponent.tagXMLNodeName;
	}

	/**
	 * 设置数据到 group
	 * @param uifFileReader 数据工厂
	 * @param callerXmlBody 运行时数据
	 * @throws Exception 异常
	 */
	private void setFileBodyIntoGroup(FileReaderBase uifFileReader, StringBuilder callerXmlBody) throws Exception {
		// Peeks without consuming; an empty or missing record means no occurrence, so nothing is
		// written.
		String nline=uifFileReader.tryNextRecord();
		if(DataUtil.isEmpty(nline))
			return;

		// Each pass of this loop builds one occurrence of this group.
		while(isMyData(nline)) {
			if(DataUtil.isEmpty(nline))
				return;
			StringBuilder xmlBody=null;
			// An envelope that ignores failed transactions builds each occurrence in its own
			// buffer, so a failed transaction can be dropped without touching the caller's output.
			if(isTransactionEnvelope && onValidationFailBehaviour==DataEnvelopeBehavior.IgnoreProblematicTransactions) {
				xmlBody=new StringBuilder();
				uifFileReader.checkValidationInfoOut();
				// Passes the 1-based number of the occurrence about to be parsed.
				uifFileReader.isNewTxnHandling(parseCount+1);
			}
			else {
				xmlBody=callerXmlBody;
			}

			// An untagged group cannot be recognised by a tag, so it stops after maxOccurs
			// occurrences; tagged groups rely on isMyData alone.
			if(!hasTag() && parseCount>=maxOccurs) { 
				break;
			}
			
			addSegmentStartTag(xmlBody);
			for(DataBase _lineBs: subLineElements) {
				if(_lineBs.lineType==DataType.SegmentGroup) {
					ComponentUIF _line=(ComponentUIF)_lineBs;
					// A nested group shares this occurrence's buffer; afterwards its count is
					// checked and reset, so the next occurrence of this group starts from zero.
					_line.setFileBodyIntoGroup(uifFileReader, xmlBody);
					nline=uifFileReader.tryNextRecord();
					checkSegmentMinMaxOccurs(_line, uifFileReader);
					_line.cleanRuntimeData();
				}
				else if(_lineBs.lineType==DataType.Segment) {
					ComponentUIF _workingComponent=(ComponentUIF) _lineBs;

					// process Segment
					nline=uifFileReader.tryNextRecord();
					while(_workingComponent.isMyData(nline)) {
						_workingComponent.generateSegmentXMLBody(uifFileReader,xmlBody);
						
						uifFileReader.passTryingRecord();
						_workingComponent.parseCount++;
						
						nline=uifFileReader.tryNextRecord();
						if(nline==null) 
							break;
						
						// Below maxOccurs, the loop condition alone decides whether the next
						// record is another occurrence.
						if(_workingComponent.parseCount<_workingComponent.maxOccurs) 
							continue;						

						// At or past maxOccurs, a tagged segment keeps matching unless the record
						// also starts with the parent group's first tag, which opens a new parent
						// occurrence. Example: max 1 with a second same-tag record gives
						// parseCount 2, and the check below flags it.
						if(_workingComponent.hasTag() && _workingComponent.isMyData(nline)) {
							if(_workingComponent.fatherInstance!=null && _workingComponent.fatherInstance.lineType==DataType.SegmentGroup) {
								ComponentUIF _father=(ComponentUIF) _workingComponent.fatherInstance;
								if(_father.isMyData(nline) && nline.startsWith(_father.getFirstTag())) 
									break;
								else 
									continue;
							} else {
								continue;
							}
						}

						// An untagged segment stops once it reaches maxOccurs.
						break;
					}
					// The count is checked before the reset, because the reset would hide it.
					checkSegmentMinMaxOccurs(_workingComponent, uifFileReader);
					_workingComponent.cleanRuntimeData();
				}
				else if(_lineBs.lineType==DataType.Element) {
					Element _line= (Element) _lineBs;

					// A bare Element under a group takes exactly one record, whole and without a
					// tag check; at end of input its value is null.
					nline=uifFileReader.tryNextRecord();
					uifFileReader.passTryingRecord();
					_line.value=nline;
					_line.toXMLString(uifFileReader, xmlBody, false, false);	
				}
			}
			addSegmentEndTag(xmlBody);
			
			// Counted only after the whole occurrence, including the end tag, has been written.
			parseCount++;
			if(isTransactionEnvelope && onValidationFailBehaviour==DataEnvelopeBehavior.IgnoreProblematicTransactions) {
				// The control number and message type are recorded on the reader before validation
				// output is checked and the transaction is closed.
				getEDICtrlNum(uifFileReader);
				uifFileReader.checkValidationInfoOut();
				if(uifFileReader.isSuccessTxn()) {
					// Only successful transactions reach the caller's output; the buffer of a
					// failed one is discarded.
					callerXmlBody.append(xmlBody);
					txnEnvelopeParsSuccess++;
					uifFileReader.finishTxn(true);
				}
				else {
					nline=uifFileReader.tryNextRecord();
					// After a failure, records are consumed until one belongs to this group or to
					// a following sibling or the parent, so parsing resumes at the next
					// transaction boundary.
					while(nline!=null && !isMyData(nline) && !isMyBrotherData(nline)) {
						uifFileReader.passTryingRecord();
						nline=uifFileReader.tryNextRecord();
					}
					uifFileReader.finishTxn(false);
				}
			}
			// The fresh peek decides whether another occurrence of this group follows.
			nline=uifFileReader.tryNextRecord();
		}
	}
	
	/**
	 * 获取EDI控制号
	 * @param fileIns 数据工厂
	 */
	private void getEDICtrlNum(FileReaderBase fileIns) {
		if(subLineElements==null ||subLineElements.size()==0)
			return;

		// Only the first component child tagged UNH or ST is used; the loop breaks after it even
		// when it has no children.
		for(DataBase db: subLineElements) {
			if(db==null || !(db instanceof ComponentUIF))
				continue;
			
			String tagName=db.getFirstTag();
			if(tagName==null || !(tagName.equals("UNH") || tagName.equals("ST")))
				continue;
			
			ComponentUIF _cuif=(ComponentUIF) db;
			if(_cuif.subLineElements!=null && _cuif.subLineElements.size()>0) {
				if(tagName.equals("UNH")) {
					// UNH: the control number comes from the first child, and the second child's
					// composite value is split by the sub-element delimiter. Example:
					// "ORDERS:D:96A:UN" with ':' gives message type ORDERS, version D, release 96A
					// and agency UN.
					String ctrlNum=_cuif.subLineElements.get(0)==null? "" : _cuif.subLineElements.get(0).getAllVals();
					fileIns.setCurrentTxnCtrlNum(ctrlNum);
					if(_cuif.subLineElements.size()>1) {
						DataBase _db=_cuif.subLineElements.get(1);
						if(_db instanceof Element) {
							Element _ele= (Element) _db;
							String eleValue= _ele.value;
							if(eleValue!=null && eleValue.contains(_ele.subElementDelimiter) ) {
								// String.split takes a regular expression, so the delimiter goes
								// through DataUtil.splitCharEncode first.
								String[] subVals=eleValue.split(DataUtil.splitCharEncode(_ele.subElementDelimiter));
								if(subVals!=null && subVals.length>0) {
									fileIns.setCurrentTxnEDIMsgType(subVals[0]);
									if(subVals.length>1) fileIns.setCurrentTxnVersion(subVals[1]);
									if(subVals.length>2) fileIns.setCurrentTxnRelease(subVals[2]);
									if(subVals.length>3) fileIns.setCurrentTxnAgency(subVals[3]);
									if(subVals.length>4) fileIns.setCurrentTxnAssociationAssignedCode(subVals[4]);
								}
							}
						}
					}
				}
				else if(tagName.equals("ST")) {
					// ST: the control number is the second child's value and the message type is
					// the first child's; a missing child gives "".
					String ctrlNum=_cuif.subLineElements.size()>1 &&_cuif.subLineElements.get(1)!=null?_cuif.subLineElements.get(1).getAllVals() : "";
					fileIns.setCurrentTxnCtrlNum(ctrlNum);
					String ediMsgType=_cuif.subLineElements.size()>0 && _cuif.subLineElements.get(0)!=null? _cuif.subLineElements.get(0).getAllVals():"";
					fileIns.setCurrentTxnEDIMsgType(ediMsgType);
				}
			}			
			break;
		}
	}

	/**
	 * 判断是否是相邻地 数据 
	 * @param lineData 数据
	 * @return
	 */
	public boolean isMyBrotherData(String lineData) {
		// True when the line starts with a tag of a following sibling, up to the first mandatory
		// one, or with a tag of the parent; a null or empty tag list gives false.
		List<String> broTags= nextBrotherComponentTag();
		if(broTags==null || broTags.size()<=0)
			return false;
		for(String str : broTags) {
			if(str!=null && lineData!=null && lineData.startsWith(str))
				return true;
		}
		return false;
	}

	/**
	 * 判断 数据是是否为本工厂的数据
	 * @param lineData 数据
	 * @return
	 */
	public boolean isMyData(String lineData) {
		if(lineData ==null)
			return false;
		
		// An untagged component has no tag of its own, so it claims records by exclusion: anything
		// not starting a following sibling's or the parent's tag.
		if(!hasTag()) {
			List<String> allContinueComponentTag=nextBrotherComponentTag();
			// It also claims every record when there is nothing to exclude by, or while minOccurs
			// is unmet. Example: minOccurs 1 with parseCount 0 returns true for any line.
			if(allContinueComponentTag==null ||allContinueComponentTag.size()==0 || (minOccurs>0 && parseCount<minOccurs))
				return true;
			
			for(String _tag: allContinueComponentTag) {
				if(lineData.startsWith(_tag)) 
					return false;
			}
			return true;
		}
		return isMyTagData(lineData);
	}

	/**
	 * toString
	 * @return String
	 */
	@Override 
	public String toString() {
		// Recursive dump: one header line per component, followed by its children's text in
		// definition order.
		String ret="Line ("+lineType+") - "+"xmlNode="+tagXMLNodeName+", minOccurs="+minOccurs+", maxOccurs="+maxOccurs+", tagIdentifier="+getPrintPossibleTagName()+"\r\n";
		for(DataBase e: subLineElements) {
			if(e.lineType==DataType.Segment || e.lineType==DataType.SegmentGroup) {
				ComponentUIF _we= (ComponentUIF) e;
				ret+= _we.toString();
			}
			else if(e.lineType==DataType.Element) {
				ret+=((Element)e).toString();	
			}
		}
		return ret;
	}

	/**
	 * 获取所有 value
	 * @return
	 */
	@Override
	public String getAllVals() {
		// For a component, the "value" is this whole structural dump.
		return toString();
	}

	/**
	 * 是否存在 Vals
	 * @return
	 */
	@Override
	public boolean hasValAndSubVals() {
		// toString always starts with "Line (", so this returns true for any component.
		String str=toString();
		if(str!=null && str.length()>0)
			return true;
		return false;
	}

	/**
	 * 数据清洗
	 */
	public void cleanData() {
		// Clears parsed values recursively; SubField elements under an Element and parseCount are
		// left unchanged.
		for(DataBase e: subLineElements) {
			if(e.lineType==DataType.Segment || e.lineType==DataType.SegmentGroup) {
				ComponentUIF _we= (ComponentUIF) e;
				_we.cleanData();
			}
			else if(e.lineType==DataType.Element) {
				Element ex=(Element)e;
				ex.value=null;
			}
		}
	}

	/**
	 * 不支持克隆，返回null
	 */
	@Override
	public DataBase clone() {
		return null;
	}

	/**
	 * 获取 node 属性
	 * @param node 数据node
	 * @param attributeName 属性名
	 * @return
	 */
	public String getNodeAttribute(Node node, String attributeName) {
		// Linear scan by exact name; returns the trimmed value of the first match, or "" when the
		// node has no attributes or none match.
		NamedNodeMap atts=node.getAttributes();
		for(int k=0; atts!=null && k<atts.getLength(); k++) {
			Node _an=atts.item(k);
			if(_an!=null && _an.getNodeName()!=null && _an.getNodeName().equals(attributeName) && _an.getNodeValue()!=null) {
				return _an.getNodeValue().trim();
			}
		}
		return "";
	}
	
	/**
	 * 生成段的 XMLBody
	 * @param frb 数据工厂 
	 * @param sbFatherOutputXml 输出数据 结构
	 * @return
	 * @throws Exception 异常
	 */
	public boolean generateSegmentXMLBody(FileReaderBase frb, StringBuilder sbFatherOutputXml) throws Exception {	
		// Records are cut by position unless an element delimiter is configured.
		boolean isPositional=true;
		boolean addCurrentSegmentTagField=false;
		
		//uifStrLine, will trim tag in subElement
		String uifStrLine=frb.tryNextRecord();
		if(elementDelimiter!=null && elementDelimiter.length()>0)
			isPositional=false;
		
		// For edifact supports
		boolean edifactUna=false;
		boolean keepASpace=false;
		// A UNA record gets special handling only on the first occurrence of an EDIFACT component;
		// its characters are kept as-is, and trailing spaces are preserved on output.
		if(isEdifact && parseCount==0 && uifStrLine.startsWith("UNA")) {
			edifactUna=true;
			keepASpace=true; //some Edifact data should keep trailing space
		}
		
		// The per-element split runs when the record matches this segment's tag or there are two
		// or more children; a lone child otherwise receives the raw record.
		if( (hasTag() && isMyTagData(uifStrLine)) || (subLineElements!=null && subLineElements.size()>1) ){
			String[] subDelimitedElements=null;
			if(!isPositional) {
				if(hasTag()) {
					// Removes the first tag in list order that prefixes the record. Example:
					// "NAD+BY+1" becomes "+BY+1", then the leading '+' is dropped below, leaving
					// "BY+1".
					for(int it=0; it<getTagList().size(); it++) {
						String _tag=getTagList().get(it);
						if(uifStrLine.startsWith(_tag)) {
							uifStrLine=uifStrLine.substring(_tag.length());
							break;
						}
					}
					if(!isTagFieldIn1stElement && uifStrLine.startsWith(elementDelimiter))
						uifStrLine=uifStrLine.substring(1);
				}
				if(edifactUna) {	
					// A remainder of n characters becomes n one-character entries, with
					// recordDelimiter stored as entry n.
					subDelimitedElements=new String[uifStrLine.length()+1];
					for(int iuna=0; iuna<uifStrLine.length(); iuna++) {
						char atom=uifStrLine.charAt(iuna);
						subDelimitedElements[iuna]=String.valueOf(atom);
					}
					subDelimitedElements[subDelimitedElements.length-1]=recordDelimiter;
				}
				else {
					// Split on elementDelimiter by DataUtil.splitByKeyAndWrapChar, which is given
					// elementWrapChar.
					subDelimitedElements= DataUtil.splitByKeyAndWrapChar(uifStrLine, elementDelimiter, elementWrapChar);
				}
			}

			// positionalLineWorkingPos is the fixed-width cursor; subElePosition indexes split
			// parts across all children; iElementPosition counts only Element children, starting
			// at 1.
			int positionalLineWorkingPos=0;
			int subElePosition=0;
			int iElementPosition=0;
			for(DataBase cfd: subLineElements) {
				boolean followingBrotherHasValue=false; //used to makesure an empty node not been suppressed when its following brother has value.
				if(cfd.lineType ==DataType.Element) {
					Element _e= (Element) cfd;

					iElementPosition++;
					_e.iPositionSeqInGroup=iElementPosition;

					//[Get Elelemt value] >>> START
					if(isPositional) {
						// Offset skips characters before the field; length 0 or a short record
						// takes the rest. Example: a 10-char record, offset 2, length 5 reads
						// [2,7); a next length 5 would need 12 characters, so it takes [7,10).
						positionalLineWorkingPos+= _e.positionOffset;
						if(positionalLineWorkingPos>=uifStrLine.length()) {
							_e.value=null;
						}
						else if(_e.positionLength!=0 && uifStrLine.length()>=positionalLineWorkingPos+_e.positionLength) {
							_e.value= uifStrLine.substring(positionalLineWorkingPos, positionalLineWorkingPos+_e.positionLength);
							positionalLineWorkingPos+= _e.positionLength;
						}else {
							_e.value=uifStrLine.substring(positionalLineWorkingPos);
							positionalLineWorkingPos+= _e.value.length();
						}
						
						if(_e.value!=null) {
							// Both flags use String.trim; a single flag strips only space
							// characters from that side.
							if(cfd.isTrimLeadingSpace && cfd.isTrimRightSpace) {
								_e.value=_e.value.trim();
							}
							else if(cfd.isTrimRightSpace) {
								while(_e.value.endsWith(" ")) {
									_e.value=_e.value.substring(0, _e.value.length()-1);
								}
							}
							else if(cfd.isTrimLeadingSpace) {
								while(_e.value.startsWith(" ")) {
									_e.value=_e.value.substring(1);
								}
							}
						}
					} 
					else if(subDelimitedElements!=null && subDelimitedElements.length>subElePosition) {
						_e.value= DataUtil.getData(subDelimitedElements[subElePosition], elementWrapChar);
						//last element keeps all remaining values
						if(subLineElements.size()==subElePosition+1) { 
							StringBuilder _tmpSb=new StringBuilder();
							_tmpSb.append(_e.value);
							for(int xx=subElePosition+1; xx<subDelimitedElements.length; xx++) {
								_tmpSb.append(elementDelimiter);
								_tmpSb.append(subDelimitedElements[xx]);
							}
							_e.value= _tmpSb.toString();
						}else {
							boolean isExistVals=false;
							for(int xx=subElePosition+1; xx<subDelimitedElements.length; xx++) {
								String _nxtVal=subDelimitedElements[xx];
								// A later part counts as a value if DataUtil.isNotEmpty accepts it
								// or, without right-trimming, if it has any length, so blank
								// filler still keeps earlier positions.
								if(DataUtil.isNotEmpty(_nxtVal) || (!isTrimRightSpace && _nxtVal!=null && _nxtVal.length()>0)) {
									isExistVals=true;
									break;
								}
							}
							if(isExistVals)
								followingBrotherHasValue=true;
						}
					}
					else {
						// Delimited, but this index has no part.
						_e.value="";
					}
					//[Get Elelemt value] <<< END
					_e.value = _e.value==null? "": _e.value;

					// Skipped if: suppression is on and the value is empty, optional, not UNA,
					// with no minimum length; or it is optional and blank with no later value; or
					// it is a blank attribute with no later value. Only the first case can skip an
					// element that has a later value.
					boolean isSkipNode=
						(_e.isSuppressEmptyNodes && _e.minOccurs==0 && _e.minLenValidate<=0 && !edifactUna && (_e.value.length()==0 || ((_e.isTrimRightSpace || _e.isTrimLeadingSpace) && _e.value.trim().length()==0)))
						|| (_e.minOccurs==0 && _e.minLenValidate<=0 && _e.value.trim().length()==0 && !followingBrotherHasValue)
						|| (_e.subElementIsAttribute() && _e.value.trim().length()==0 && !followingBrotherHasValue); //skip empty attribute
					
					if(!isSkipNode) {
						// The segment's start tag is written lazily at the first kept element, so
						// a segment whose elements all skip leaves no trace; no xmlns is declared
						// on this tag.
						if(!addCurrentSegmentTagField && DataUtil.isNotEmpty(tagXMLNodeName)) {
							sbFatherOutputXml.append("<");
							if(isNotEmpty(targetNameSpacePrefix))
								sbFatherOutputXml.append(targetNameSpacePrefix).append(":");
							sbFatherOutputXml.append(tagXMLNodeName).append(">");
							addCurrentSegmentTagField=true;
						}
						_e.toXMLString(frb, sbFatherOutputXml, followingBrotherHasValue, keepASpace);
					}
				}
				// Advances for every child, so a non-Element child still uses up a split position.
				subElePosition++;
			}//end of for(DataBase cfd: subLineElements) {
		}
		else if(subLineElements!=null && subLineElements.size()==1) {
			DataBase cfd=subLineElements.get(0);
			if(cfd.lineType==DataType.Element) {
				Element _e=(Element)cfd;
				_e.iPositionSeqInGroup=1;
				if(!addCurrentSegmentTagField && DataUtil.isNotEmpty(tagXMLNodeName)) {
					sbFatherOutputXml.append("<");
					if(isNotEmpty(targetNameSpacePrefix))
						sbFatherOutputXml.append(targetNameSpacePrefix).append(":");
					sbFatherOutputXml.append(tagXMLNodeName).append(">");
					addCurrentSegmentTagField=true;
				}
				// The whole record, including any tag, becomes the value.
				_e.value=uifStrLine;
				_e.toXMLString(frb, sbFatherOutputXml, false, false);
			}
		}
		
		if(addCurrentSegmentTagField) {
			sbFatherOutputXml.append("<").append("/");
			if(isNotEmpty(targetNameSpacePrefix))
				sbFatherOutputXml.append(targetNameSpacePrefix).append(":");
			sbFatherOutputXml.append(tagXMLNodeName).append(">");
		}
		// Tells the caller whether anything was written for this record.
		return addCurrentSegmentTagField;
	}
	
	/**
	 * 设置数据 定义文件
	 * @param node 数据node
	 * @throws Exception 异常
	 */
	public void setDefinitionFile(XmlElement node) throws Exception {
		String type=node.tag;
		// Only Component nodes are accepted, compared case-insensitively; "Field" and any other
		// tag throw.
		if(type.equalsIgnoreCase("Component")) {
			tagXMLNodeName=node.getAttributeVal("Name");
			
			String _tagName=node.getAttributeVal("TagIdentifier");
			if(DataUtil.isNotEmpty(_tagName)) addMyTag(_tagName);

			String _tagNameIn1stField=node.getAttributeVal("isTagFieldIn1stElement");
			if(DataUtil.isNotEmpty(_tagNameIn1stField) && _tagNameIn1stField.equals("true")) isTagFieldIn1stElement=true;
			
			String _fieldWrapChar=node.getAttributeVal("ElementWrapChar");
			if(DataUtil.isNotEmpty(_fieldWrapChar)) elementWrapChar=DataUtil.decodeDelimiter(_fieldWrapChar);

			String _minOccurs=node.getAttributeVal("minOccurs");
			// A missing or blank minOccurs or maxOccurs means 1, and "unbounded" means 99999999;
			// other text must be numeric or parseInt throws. If max is below min, it is raised to
			// min: min 2 with max missing gives max 2.
			if(_minOccurs==null || _minOccurs.trim().length()==0) _minOccurs="1";
			if(_minOccurs!=null && _minOccurs.equalsIgnoreCase("unbounded")) _minOccurs="99999999";
			minOccurs=Integer.parseInt(_minOccurs);
				
			String _maxOccurs=node.getAttributeVal("maxOccurs");
			if(_maxOccurs==null || _maxOccurs.trim().length()==0) _maxOccurs="1";
			if(_maxOccurs!=null && _maxOccurs.equalsIgnoreCase("unbounded")) _maxOccurs="99999999";
			maxOccurs=Integer.parseInt(_maxOccurs);
			if(maxOccurs<minOccurs) maxOccurs=minOccurs;
			
			// Read from the node only when not already set; if both attribute spellings are
			// present, the second one read wins.
			if(DataUtil.isEmpty(this.targetNameSpace)) {//child line should get from parent line.
				String _trgns=node.getAttributeVal("OutXMLTargetNameSapce");
				if(DataUtil.isNotEmpty(_trgns)) this.targetNameSpace=_trgns;
				_trgns=node.getAttributeVal("OutXMLTargetNameSpace");
				if(DataUtil.isNotEmpty(_trgns)) this.targetNameSpace=_trgns;
			}
			if(DataUtil.isEmpty(this.targetNameSpacePrefix)) {
				String _trgnsprefix=node.getAttributeVal("OutXMLTargetNameSapcePrefix");
				if(DataUtil.isNotEmpty(_trgnsprefix)) this.targetNameSpacePrefix=_trgnsprefix;
				_trgnsprefix=node.getAttributeVal("OutXMLTargetNameSpacePrefix");
				if(DataUtil.isNotEmpty(_trgnsprefix)) this.targetNameSpacePrefix=_trgnsprefix;
			}
			
			String IsTransactionEnvelope=node.getAttributeVal("IsTransactionEnvelope");
			String OnValidationFailBehaviour=node.getAttributeVal("OnValidationFailBehaviour");
			if(IsTransactionEnvelope!=null && IsTransactionEnvelope.equalsIgnoreCase("true"))
				isTransactionEnvelope=true;
			if(OnValidationFailBehaviour!=null && OnValidationFailBehaviour.equalsIgnoreCase("IgnoreProblematicTransactions"))
				onValidationFailBehaviour=DataEnvelopeBehavior.IgnoreProblematicTransactions;
			// An envelope with no stated behaviour defaults to failing the complete message.
			if(isTransactionEnvelope && onValidationFailBehaviour==DataEnvelopeBehavior.Nil) 
				onValidationFailBehaviour=DataEnvelopeBehavior.FailCompleteMessage;
			
			// Children are built before this component's type is decided, because the type depends
			// on them.
			setDefinitionBodyDetail(node);
			
			boolean isSegmentGroup=false;
			for(DataBase dbe: subLineElements) {
				if(dbe.lineType==DataType.Segment || dbe.lineType==DataType.SegmentGroup) {
					isSegmentGroup=true;
				}
			}
			if(isSegmentGroup) {
				lineType=DataType.SegmentGroup;
				// A nested group collects the tags that may open it; the root group does not.
				if(fatherInstance!=null)
					getPossibleSubElementIdentifier(this);
			}
			else lineType=DataType.Segment;
		}
		else if(type.equalsIgnoreCase("Field")) {
			throw new Exception("No support fields yet.");
		}
		else {
			throw new Exception("Unsupport definition tag: "+type);
		}
	}
	
	/**
	 * 设置数据 定义文件部分明细
	 * @param node 数据NODE
	 * @throws Exception 异常
	 */
	private void setDefinitionBodyDetail(XmlElement node) throws Exception {
		if(node.list==null || node.list.size()==0)
			return;
		
		for(XmlElement _xe: node.list) {
			if(_xe.tag.equals("Component")) {
				ComponentUIF line= new ComponentUIF();
				line.fatherInstance=this;
				
				// Settings are copied before the child's setDefinitionFile runs, because its own
				// children copy them from it in turn.
				line.recordDelimiter=this.recordDelimiter;
				line.elementDelimiter=this.elementDelimiter;
				line.subElementDelimiter=this.subElementDelimiter;
				line.escapeChar=this.escapeChar;
				line.isSuppressEmptyNodes=this.isSuppressEmptyNodes;
				line.codepage=this.codepage;
				line.isPostional=this.isPostional;
				line.isEdifact=this.isEdifact;
				line.isX12=this.isX12;
				line.isOutputForesightXML=this.isOutputForesightXML;
				line.isTrimRightSpace=this.isTrimRightSpace;
				line.isTrimLeadingSpace=this.isTrimLeadingSpace;
				line.isAcceptUnexpectedElement=this.isAcceptUnexpectedElement;
				line.x12ReplacementChar=this.x12ReplacementChar;
				
				line.setDefinitionFile(_xe);
				subLineElements.add(line);
			}
			else {
				// Any child node that is not Component becomes an Element, whatever its tag name.
				Element element= new Element();
				element.fatherInstance=this;

				element.name=_xe.getAttributeVal("Name");
				element.isSuppressEmptyNodes=this.isSuppressEmptyNodes;
				element.recordDelimiter=this.recordDelimiter;
				element.elementDelimiter=this.elementDelimiter;
				element.subElementDelimiter=this.subElementDelimiter;
				element.escapeChar=this.escapeChar;
				element.codepage=this.codepage;
				element.isPostional=this.isPostional;
				element.isTrimRightSpace=this.isTrimRightSpace;
				element.isTrimLeadingSpace=this.isTrimLeadingSpace;
				element.isAcceptUnexpectedElement=this.isAcceptUnexpectedElement;
				element.isEdifact=this.isEdifact;
				element.isX12=this.isX12;
				element.x12ReplacementChar=this.x12ReplacementChar;

				String eleAttr=_xe.getAttributeVal("isAttribute");
				element.isAttribute=(eleAttr!=null && eleAttr.equalsIgnoreCase("true"))?true:false;

				String len=_xe.getAttributeVal("Length");
				String positionOffset=_xe.getAttributeVal("PositionOffset");
				String minoccus=_xe.getAttributeVal("minOccurs");
				if(DataUtil.isNotEmpty(len)) element.positionLength=Integer.parseInt(len);
				if(DataUtil.isNotEmpty(positionOffset)) element.positionOffset=Integer.parseInt(positionOffset);
				if(DataUtil.isNotEmpty(minoccus)) {
					// For elements, "unbounded" means 999999; the element's maxOccurs is not read
					// here.
					minoccus=(minoccus.equalsIgnoreCase("unbounded"))? "999999": minoccus;
					element.minOccurs=Integer.parseInt(minoccus);
				}

				if(DataUtil.isNotEmpty(_xe.getAttributeVal("MinLength"))) element.minLenValidate=Integer.parseInt(_xe.getAttributeVal("MinLength"));
				if(DataUtil.isNotEmpty(_xe.getAttributeVal("MaxLength"))) element.maxLenValidate=Integer.parseInt(_xe.getAttributeVal("MaxLength"));
				
				DataUtil.setElementValueDataType(element, _xe.getAttributeVal("DataType"));
				
				element.lineType=DataType.Element;
				
				//Do it For SubElement
				for(int is=0; _xe.list!=null && is<_xe.list.size(); is++) {
					XmlElement _subXe=_xe.list.get(is);
					// Only SubField nodes become sub-elements; their parent is the Element, not
					// this component.
					if(_subXe==null ||!_subXe.tag.equals("SubField"))
						continue;
					Element subEle= new Element();
					subEle.fatherInstance=element;
					subEle.name=_subXe.getAttributeVal("Name");
					subEle.isSuppressEmptyNodes=this.isSuppressEmptyNodes;
					
					subEle.recordDelimiter=this.recordDelimiter;
					subEle.elementDelimiter=this.elementDelimiter;
					subEle.subElementDelimiter=this.subElementDelimiter;
					subEle.escapeChar=this.escapeChar;
					subEle.codepage=this.codepage;
					subEle.isPostional=this.isPostional;
					subEle.isTrimRightSpace=this.isTrimRightSpace;
					subEle.isTrimLeadingSpace=this.isTrimLeadingSpace;
					subEle.isAcceptUnexpectedElement=this.isAcceptUnexpectedElement;

					subEle.isEdifact=this.isEdifact;
					subEle.isX12=this.isX12;
					subEle.x12ReplacementChar=this.x12ReplacementChar;

					String _att=_subXe.getAttributeVal("isAttribute");
					subEle.isAttribute=(_att!=null && _att.equalsIgnoreCase("true"))?true:false;

					String _subLen=_subXe.getAttributeVal("Length");
					String _positionOffset=_subXe.getAttributeVal("PositionOffset");

					String _subEleMaxOccurs=_subXe.getAttributeVal("maxOccurs");
					if(_subEleMaxOccurs!=null) {
						if(_subEleMaxOccurs.equalsIgnoreCase("unbounded")) _subEleMaxOccurs="99999999";
						subEle.maxOccurs=Integer.parseInt(_subEleMaxOccurs);
					}
					
					String _subEleMinOccurs=_subXe.getAttributeVal("minOccurs");
					// The sub-element minOccurs is parsed as given, so it must be numeric.
					if(_subEleMinOccurs!=null) {
						subEle.minOccurs=Integer.parseInt(_subEleMinOccurs);
					}

					if(DataUtil.isNotEmpty(_subLen)) subEle.positionLength=Integer.parseInt(_subLen);
					if(DataUtil.isNotEmpty(_positionOffset)) subEle.positionOffset=Integer.parseInt(_positionOffset);
					
					if(DataUtil.isNotEmpty(_subXe.getAttributeVal("MinLength"))) subEle.minLenValidate=Integer.parseInt(_subXe.getAttributeVal("MinLength"));
					if(DataUtil.isNotEmpty(_subXe.getAttributeVal("MaxLength"))) subEle.maxLenValidate=Integer.parseInt(_subXe.getAttributeVal("MaxLength"));
					
					DataUtil.setElementValueDataType(subEle, _subXe.getAttributeVal("DataType"));
					
					subEle.lineType=DataType.Element;
					if(element.subElementList==null) element.subElementList=new ArrayList<Element>();
					element.subElementList.add(subEle);
				}
				subLineElements.add(element);
			}
		} 
	}

	/**
	 * getPossibleSubElementIdentifier
	 * @param data 
	 */
	private void getPossibleSubElementIdentifier(DataBase data) {
		// Adds the tags of non-group children in order and stops after the first mandatory one;
		// nested groups are entered recursively and never stop the outer loop. Example: optional
		// A, mandatory B, then C gives A and B.
		for(int i=0; subLineElements!=null && i<subLineElements.size(); i++) {
			DataBase lb= subLineElements.get(i);
			if(lb.lineType!=DataType.SegmentGroup) {
				data.addMyTagByList(lb.getTagList());
				if(lb.minOccurs>0)
					break;
			}
			else {
				ComponentUIF _com=(ComponentUIF)lb;
				_com.getPossibleSubElementIdentifier(data);
			}
		}
	}

	/**
	 * 获取后续兄弟组件及父组件的 tag
	 * @return
	 */
	public List<String> nextBrotherComponentTag() {
		// The root has no parent and returns null, not an empty list.
		if(fatherInstance==null )
			return null;
		
		List<String> retList=new ArrayList<String>();
		ComponentUIF father= (ComponentUIF) fatherInstance;
		boolean isMyself=false;

		// Collects the tags of the siblings after this one, up to and including the first
		// mandatory one; later siblings cannot come before it. The parent's tags are added last.
		for(int i=0; i<father.subLineElements.size(); i++) {
			DataBase subCom= father.subLineElements.get(i);

			if(!isMyself) {
				// Siblings are found by identity, so only children after this exact instance are
				// scanned; untagged siblings are passed over, even mandatory ones.
				if(subCom==this)
					isMyself=true;
			}
			else {
				if(subCom.hasTag()) {
					retList.addAll(subCom.getTagList());
					if(subCom.minOccurs>0)
						break;
				}
			}
		}
		if(fatherInstance.hasTag())
			retList.addAll(fatherInstance.getTagList());
		return retList;
	}
}
