/*
 * Base class for one node of an EDI-to-XML rule tree. A node carries its delimiters, occurrence
 * limits, trim and suppression flags, and a parent link. It also keeps a list of tag names that
 * decides which input lines belong to it. addMyTag and addMyTagByList fill that list, and isMyTag,
 * isMyTagData, getFirstTag and getPrintPossibleTagName read it. Subclasses supply the value, the
 * emptiness test and cloning.
 */
package cs.b2b.beluga.common.datahandle;

import java.util.ArrayList;
import java.util.List;

public  abstract class DataBase {
		
	public int  deepCount;
	public int idepth = 0;					//Rule's structure deep indicator
	public int iPositionSeqInGroup = 0;
	
	
	public boolean isTransactionEnvelope = false;		//"true" for Transaction data envelope
	public int minOccurs = 1;	//1: must exists. 0: optional,
	public int maxOccurs = 1;	//1: most one. 2-***: multi lines.
	public String recordDelimiter = null;
	public String elementDelimiter = null;
	public String subElementDelimiter = null;	
	public String codepage = null;		
	public String escapeChar = null;	
	public String x12ReplacementChar = null;
	public boolean isEdifact = false;
	public boolean isX12 = false;
	public boolean hasSubField = false;
	public String targetNameSpace = null;
	public String targetNameSpacePrefix = null;
	public boolean isSuppressEmptyNodes = false;
	public boolean isPostional = false;
	
	//Name for create XML 
	public String tagXMLNodeName = "";		
	//Tag name from EDI File
	public String uifTagName = "";	
	/**
	 * Stays null until the first non-empty tag is added, and every reader treats null as having no
	 * tags.
	 */
	private List<String> tagList = null;
	public DataType lineType = DataType.Nouse;
	public DataBase fatherInstance = null;
	public String elementWrapChar = null;
	
	public String ObjType = "";
	public String ObjID = "";
	public String ObjOrd = "";
	public String ObjBaseDataType = null;	
	
	
	public boolean autoFillEDISegmentCountIsUpdateField = false;
	public String autoFillEDISegmentCountStartTag = null;
	public String autoFillEDISegmentCountEndTag = null;	
	
	public boolean isTrimRightSpace = true;
	public boolean isTrimLeadingSpace = false;
	
	
	/**
	 * Nil is the default, so no fail behaviour is chosen unless a rule sets one.
	 */
	public DataEnvelopeBehavior onValidationFailBehaviour = DataEnvelopeBehavior.Nil;
	public boolean isAcceptUnexpectedElement = false;
	
	
	public abstract String getAllVals();
	public abstract boolean hasValAndSubVals();
	
	/**
	 * Exact match only, and the stored tags are the decoded form, so the caller must pass an
	 * already decoded tag.
	 */
	public boolean isMyTag(String tag) {
		if(tagList == null){
			return false;
		}
		return tagList.contains(tag);
	}
	
	public String getFirstTag(){
		if(tagList==null || tagList.size()==0)
			return "";
		return tagList.get(0);
	}
	
	public List<String> getTagList(){
		return tagList;
	}
	
	/**
	 * Joins tags with "/", so ["N1","N2"] gives "N1/N2"; a null or empty list gives "".
	 */
	public String getPrintPossibleTagName(){
		if(tagList==null)
			return "";
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<tagList.size();i++){		
			if(sb.length()>0) sb.append("/");
			sb.append(tagList.get(i));		
		}
		return sb.toString();
	}
	
	/**
	 * Empty names, as DataUtil.isEmpty judges them, are ignored. Others are decoded before
	 * storing, and a duplicate is skipped, so the order of first addition decides what getFirstTag
	 * returns.
	 */
	public void addMyTag(String tagName) {
		if(DataUtil.isEmpty(tagName)){
			return;
		}	
		if(tagList == null){
			tagList = new ArrayList<String>();
		}
		String realTagName = DataUtil.decodeTagValue(tagName);
		if(tagList.contains(realTagName) == false){
			tagList.add(realTagName);
		}
	}

	/**
	 * The list is created even when the argument is null, so getTagList then returns an empty list
	 * rather than null.
	 */
	public void addMyTagByList(List<String> tagNameList) {
		if(tagList == null){
			tagList = new ArrayList<String>();
		}
		if(tagNameList == null){
			return;
		}
		for(int i=0;i<tagNameList.size();i++){
			String tagName = tagNameList.get(i);
			addMyTag(tagName);
		}
	}	
	
	public boolean hasTag(){
		if(tagList == null){
			return false;
		}else if(tagList.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	public abstract DataBase clone();
	/**
	 * Tags are tried in order, and the first match wins. With no element delimiter, a prefix match
	 * is enough, so tag "NAD" also matches "NADX". With delimiter "+", "NAD+CZ" matches but
	 * "NADX+" does not. A line equal to the tag always matches, and any line starting with "UNA"
	 * matches a "UNA" tag whatever the delimiter.
	 */
	public boolean isMyTagData(String line) {
		if(tagList == null){
			return false;
		}		
		boolean ret = false;
		for(int i=0;i<tagList.size();i++){
			String strTag = tagList.get(i);
			if(DataUtil.isEmpty(elementDelimiter) && line.startsWith(strTag)){
				ret = true;
			}else if(DataUtil.isNotEmpty(elementDelimiter) && line.startsWith(strTag+elementDelimiter)){
				ret = true;
			}else if(line.equals(strTag)){
				ret = true;
			}
			if(!ret){
				if(strTag.equals("UNA") && line.startsWith("UNA")){
					ret = true;
				}
			}
			if(ret){
				break;
			}
		}		
		return ret;
	}	
	
	/**
	 * This is an overload taking two strings, not Object.equals. It returns false when either side
	 * is null, so two nulls are unequal.
	 */
	public  boolean equals(String x, String y)
	{
		if (x == null || y == null) {
			return false;
		}
		return x.equals(y);
	}

	public  boolean isNotEmpty(String x)
	{
		return !isEmpty(x);
	}	
	
	/**
	 * Whitespace-only strings count as empty.
	 */
	public  boolean isEmpty(String x)
	{
		return (x == null || x.trim().length() == 0);
	}	
	
	public  void print(String s)
	{
		System.out.println("==> '"+s+"'");
	}		
}
