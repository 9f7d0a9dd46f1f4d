/*
 * Models one node of a parsed tree (tag, value, child nodes and attributes) and writes the tree
 * out as delimited EDI text. toEDIString recurses by line type: a group renders each child and
 * then adds a record delimiter unless one already ends the output. A segment writes its tag and
 * then each element through getElementEdiValue, and an element writes its own value. Each value is
 * padded or cut to its width, escaped, space-trimmed, delimiter-replaced and optionally wrapped.
 * Fields flagged for segment counting have their value overwritten during rendering with a count
 * of non-empty segments taken from an enclosing node. The remaining methods look up attributes and
 * sub-elements, and turn a schema tree into a compact bracketed config string.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataType;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.ElementValueDataType;

import java.util.ArrayList;
import java.util.List;

public class XmlElement extends DataBase
{
	/**
	 * Fixed width for the value: shorter values are space-padded and longer ones are cut to this
	 * many characters; 0 disables it. When above 0, an empty sub-element value is still emitted.
	 */
	public int positionLength = 0;
	public int positionOffset = 0;
	/**
	 * Minimum width: shorter values are space-padded up to it, but longer ones are never cut; it
	 * is applied before positionLength.
	 */
	public int minLengthWithPad = 0;
	
	/**
	 * When true, padding goes on the left so the value is right-aligned (format %5s); otherwise
	 * padding goes on the right (%-5s).
	 */
	public boolean positionAlignRight = false; 
	
	/**
	 * Makes the parent segment append one extra element delimiter right after this element's
	 * value.
	 */
	public boolean AddPostElementDelimiter = false;
	
	/**
	 * Delimiter text that must not appear raw inside values; getEdifactEscapeEncode escapes it and
	 * handleX12Replacer replaces it.
	 */
	public String escapeRecordDelimiter = null;
	
	public String tag = null;
	public String val = null;
	
	/**
	 * Child nodes, null for a leaf; rendering and lookups treat null and empty alike.
	 */
	public List<XmlElement> list = null;
	/**
	 * Created on the first addAttribute call; it may hold duplicate names, and lookups return the
	 * first match.
	 */
	public List<XmlElementAttribute> listAttributes = null;
	
	public int iRealPositionInSegment = 0;
	
	/**
	 * When set, toEDIString writes nothing for this node or any node below it.
	 */
	public boolean isFailOnValidation = false;
	
	public ElementValueDataType valDataType = ElementValueDataType.Nouse;

	/**
	 * Decides whether this node would produce output. It returns true for its own value, for any
	 * descendant with a value, or for an empty-string value when empty nodes are not suppressed.
	 * Segments use it to decide whether to write their tag, and segment counting uses it to decide
	 * which segments count.
	 */
	public boolean hasValAndSubVals()
	{
		if (DataUtil.isNotEmpty(val))
		{
			return true;
		}
		// For an element without sub fields, a non-empty value also counts here, but only when
		// neither trim flag is set.
		if (this.lineType == DataType.Element)
		{
			if (this.hasSubField)
			{//element with sub fields: own value is not checked here
				
			}
			else
			{
				if (val != null && val.length() > 0 && !isTrimLeadingSpace && !isTrimRightSpace)
				{
					return true;
				}
			}
		}
		
		
		for (int i = 0; list != null && i < list.size(); i++) 
		{
			XmlElement xe = list.get(i);
			if (xe.hasValAndSubVals()) 
			{
				return true;
			}
		}

		// A value of "" (as opposed to null) still counts unless empty nodes are suppressed.
		if (val != null && val.length() == 0 && !isSuppressEmptyNodes) 
		{
			return true;
		}

		return false;
	}
	
	public DataBase clone()
	{
		return null;
	}
	
	/**
	 * Appends this node's text to the shared builder. The builder is shared so that the
	 * group-level check can inspect what a child has just written.
	 */
	public void toEDIString(StringBuilder sb) throws Exception
	{
		if (this.isFailOnValidation)
		{
			return;
		}
		if (this.lineType == DataType.SegmentGroup) 
		{
			for (int i = 0; list != null && i < list.size(); i++) 
			{
				XmlElement sxe = list.get(i);
				sxe.toEDIString(sb);
				
				//append the record delimiter unless the output already ends with an unescaped one
				int recDelLen = this.recordDelimiter.length();
				if (recDelLen > 0) 
				{
					String _endPart = "";
					// Set to true when the output already ends with the record delimiter; true
					// here means the append below is skipped.
					boolean isAddRecordDelimiter = false;
					if (sb.length() > recDelLen) 
					{
						char[] _cs = new char[recDelLen];
						for (int idl = 0; idl < _cs.length; idl++) 
						{
							_cs[idl] = sb.charAt(sb.length() - recDelLen + idl);
						}
						_endPart = new String(_cs);
						
						if (_endPart.equals(this.recordDelimiter)) 
						{
							isAddRecordDelimiter = true;
						}
					}
					
					if (isAddRecordDelimiter) {
						// A trailing delimiter preceded by an odd run of escape characters is
						// escaped data, not a terminator, so the flag is cleared and a delimiter
						// is appended. Example with escape ? and delimiter ': output ending ABC?'
						// has a run of 1, which is odd, so ' is appended. Output ending ABC??' has
						// a run of 2, so nothing is added.
						if (DataUtil.isNotEmpty(this.escapeChar) && this.escapeChar.length() == 1) 
						{
							char charEscapechar = this.escapeChar.charAt(0);
							int charEscapeCharCountBeforeDelimiter = 0;
							int checkPoint = sb.length() - recDelLen;
							// Walks backwards from just before the delimiter and stops at the
							// first non-escape character or at the start of the buffer.
							for (int ic = checkPoint; ic > 0; ic--) {
								char sbchar = sb.charAt(ic - 1);
								if (sbchar != charEscapechar) {
									break;
								}
								charEscapeCharCountBeforeDelimiter++;
							}
							
							if (charEscapeCharCountBeforeDelimiter > 0 && (charEscapeCharCountBeforeDelimiter % 2) > 0) {
								isAddRecordDelimiter = false;
							}
						}
					}
					
					if (!isAddRecordDelimiter) {
						sb.append(this.recordDelimiter);	
					}
				}
			}
		}
		else if (this.lineType == DataType.Segment) 
		{ 
			// Tracks the last element actually written. Suppressed elements do not update it, so
			// the gap fill below counts them as missing positions.
			XmlElement lastWorkingElement = null;
			for (int i = 0; list != null && i < list.size(); i++) 
			{
				if (i == 0)
				{
					// The segment tag goes first, once, and only if some element or descendant has
					// a value.
					if (DataUtil.isNotEmpty(this.uifTagName) && this.hasValAndSubVals()) {
						sb.append(this.uifTagName);
					}
				}
				XmlElement sxe = list.get(i);
				if (sxe.autoFillEDISegmentCountIsUpdateField) 
				{
					// The count is taken over the element's grandparent node and overwrites val on
					// every render.
					int countSegmentLines = this.countSegmentLines((XmlElement)sxe.fatherInstance.fatherInstance, sxe.autoFillEDISegmentCountStartTag, sxe.autoFillEDISegmentCountEndTag);
					sxe.val = String.valueOf(countSegmentLines);
				}
				
				String eout = this.getElementEdiValue(sxe);
				
				if (eout != null) 
				{
					if (this.isSuppressEmptyNodes && eout.length() == 0) 
					{
						continue;
					}
					// Writes one delimiter per skipped position. Example: last written position 2
					// and this element at 5: the loop adds 2 delimiters and the separator below
					// adds a third, leaving positions 3 and 4 empty.
					int lastPos = lastWorkingElement == null ? 0 :lastWorkingElement.iPositionSeqInGroup;
					
					for (int ix = 1; ix < sxe.iPositionSeqInGroup - lastPos; ix++) 
					{
						sb.append(elementDelimiter);
					}
					
					if (i != 0)
					{
						sb.append(elementDelimiter);
					}
					else 
					{
						// The first element is separated from the segment tag, except after a UNA
						// tag. When the segment has no tag, nothing is written before the first
						// element.
						if (i == 0 && DataUtil.isNotEmpty(this.uifTagName) && this.uifTagName.equals("UNA") == false) {
							sb.append(elementDelimiter);
						}
					}
					
					sb.append(eout);
					if (sxe.AddPostElementDelimiter)
					{
						sb.append(elementDelimiter);
					}
					
					lastWorkingElement = sxe;
				}
			}
		}
		else if (this.lineType == DataType.Element) 
		{
			// An element rendered on its own gets the same segment-count fill, taken over its
			// grandparent.
			if (autoFillEDISegmentCountIsUpdateField) 
			{
				int countSegmentLines = this.countSegmentLines((XmlElement)this.fatherInstance.fatherInstance, autoFillEDISegmentCountStartTag, autoFillEDISegmentCountEndTag);
				this.val = String.valueOf(countSegmentLines);
			}
			
			String eout = this.getElementEdiValue(this);
			
			sb.append(eout);
		}
	}
	
	/**
	 * Counts segment lines from the first startTag through the next endTag, both inclusive, in the
	 * tag order given by getSegmentLineTags. Example: tags UNH, BGM, DTM, UNT with start UNH and
	 * end UNT give 4. Throws on blank tags, on a second startTag before the endTag, or when either
	 * tag is not found. An endTag met before any startTag ends the scan and is reported as a
	 * missing start tag.
	 */
	private int countSegmentLines(XmlElement xe, String startTag, String endTag) throws Exception
	{
		if (startTag == null || startTag.trim().length() == 0 || endTag == null || endTag.trim().length() == 0) 
		{
			throw new Exception("LightBC, Segment line count, invalid startTag or endTag, startTag: " + startTag + ", endTag: " + endTag + ". ");
		}

		int segCount = 0;

		List<String> allTags = this.getSegmentLineTags(xe);
		
		boolean startCountFlag = false;
		boolean endCountFlag = false;
		
		for (int it = 0; allTags != null && it < allTags.size(); it++) 
		{
			String _tag = allTags.get(it);
			
			if (_tag != null && _tag.equals(startTag)) 
			{
				if (startCountFlag) {
					throw new Exception("LightBC, Segment line count [" + startTag + ", " + endTag + "] duplicate start tag found, but not support nesting case currently, start tag must match end tag. ");
				}
				startCountFlag = true;
			}
			
			if (startCountFlag) {
				segCount++;
			}
			
			if (_tag != null && _tag.equals(endTag)) 
			{
				endCountFlag = true;
				break;
			}
		}
		
		if (!startCountFlag) {
			throw new Exception("LightBC, Segment line count [" + startTag + ", " + endTag + "] cannot find out start tag: " + startTag + ". ");
		}

		if (!endCountFlag) {
			throw new Exception("LightBC, Segment line count [" + startTag + ", " + endTag + "] cannot find out end tag: " + endTag + ". ");
		}

		return segCount;
	}
	
	/**
	 * Collects segment tags depth-first in document order, descending into segment groups. Only
	 * segments with a tag name and some value are listed, so empty segments are not counted, and
	 * other line types are ignored.
	 */
	private List<String> getSegmentLineTags(XmlElement xe)
	{
		List<String> retList = new ArrayList<String>();
		
		for (int i = 0; xe != null && xe.list != null && i < xe.list.size(); i++) 
		{
			XmlElement _subXe = xe.list.get(i);
			if (_subXe != null) {
				if (_subXe.lineType == DataType.SegmentGroup) {
					retList.addAll(this.getSegmentLineTags(_subXe));
				}
				else {
					if (_subXe.lineType == DataType.Segment && DataUtil.isNotEmpty(_subXe.uifTagName) && _subXe.hasValAndSubVals()) {
						retList.add(_subXe.uifTagName);
					}
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * Renders one element's value without the surrounding element delimiters. An element with
	 * children is composite: each sub-element is sized and encoded, then joined with the
	 * sub-element delimiter, with extra delimiters for skipped positions. A leaf is sized and
	 * encoded directly. Returns "" when nothing qualifies.
	 */
	public String getElementEdiValue(XmlElement xe) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		
		if (xe.list != null && xe.list.size() > 0) 
		{
			XmlElement lastWorkingSubElement = null;
			
			for (XmlElement subxe : xe.list) 
			{
				if (subxe != null && subxe.autoFillEDISegmentCountIsUpdateField) 
				{
					// Sub-element counts are taken three levels up, one more than for a plain
					// element, matching the extra nesting level.
					int countSegmentLines = this.countSegmentLines((XmlElement)subxe.fatherInstance.fatherInstance.fatherInstance, subxe.autoFillEDISegmentCountStartTag, subxe.autoFillEDISegmentCountEndTag);
					subxe.val = String.valueOf(countSegmentLines);
				}

				String eout = null;
				// A sub-element with a null value is skipped; an empty one is kept only when it
				// has a fixed width.
				if (subxe.val != null && (subxe.val.length() > 0 || (subxe.val.length() == 0 && subxe.positionLength > 0))) 
				{
					eout = subxe.val;
					
					if (subxe.minLengthWithPad > 0 && eout.length() < subxe.minLengthWithPad) 
					{
						// Example: value AB, minimum 5, left-aligned: format %-5s gives "AB   ".
						eout = String.format("%" + (subxe.positionAlignRight ? "" : "-") + subxe.minLengthWithPad + "s", eout);
					}
					
					if (subxe.positionLength > 0) 
					{
						//1. 从左到右(父subfeild>子subfield), 如果subfield值不够长(由subfeild的规定长度决定), 把它填充到规定长度(左对齐or右对齐由subfield的值决定);
						//2. 从左到右(父subfeild>子subfield), 如果subfield值太长, 就去掉最后它超过长度的那些字符; 
						if (eout.length() < subxe.positionLength) 
						{
							eout =  String.format("%" + (subxe.positionAlignRight ? "" : "-") + subxe.positionLength + "s", eout);
						}
						else if (eout.length() > subxe.positionLength) 
						{
							eout = eout.substring(0, subxe.positionLength);
						}
					}
				}
				
				if (eout != null)
				{
					// Encoding uses the parent element's settings (escape char, delimiters, trim
					// flags), not the sub-element's own.
					eout = this.getEdifactEscapeEncode(eout, xe);
					
					eout = this.handleSpace(eout, xe);
					
					eout = this.handleX12Replacer(eout, xe);
					
					// The separator goes only between written parts, and the gap fill covers
					// skipped positions. Example with ':' as separator: when the first written
					// part is X at position 3, the result is ::X.
					if (sb.length() > 0) 
					{
						sb.append(subElementDelimiter);
					}
					
					int lastPos = lastWorkingSubElement == null ? 0 :lastWorkingSubElement.iPositionSeqInGroup;
					
					for (int ix = 1; ix < subxe.iPositionSeqInGroup - lastPos; ix++) 
					{
						sb.append(subElementDelimiter);
					}
				
					// The element's own wrap char takes precedence over this renderer's. A wrap
					// char inside the value is doubled, so with " as wrap char the value a"b is
					// written as "a""b".
					if (DataUtil.isNotEmpty(xe.elementWrapChar)) 
					{
						sb.append(xe.elementWrapChar);
						if (eout.contains(xe.elementWrapChar)) 
						{
							sb.append(eout.replace(xe.elementWrapChar, xe.elementWrapChar + "" + xe.elementWrapChar));
						}
						else {
							sb.append(eout);
						}
						sb.append(xe.elementWrapChar);
					}
					else if (DataUtil.isNotEmpty(elementWrapChar)) 
					{
						sb.append(elementWrapChar);
						
						if (eout.contains(elementWrapChar)) 
						{
							sb.append(eout.replace(elementWrapChar, elementWrapChar + "" + elementWrapChar));
						}
						else {
							sb.append(eout);
						}
						sb.append(elementWrapChar);
					}
					else {
						sb.append(eout);
					}
					
					lastWorkingSubElement = subxe;
				}
			}
		}
		else 
		{
			if (xe.autoFillEDISegmentCountIsUpdateField) 
			{
				int countSegmentLines = this.countSegmentLines((XmlElement)xe.fatherInstance.fatherInstance, xe.autoFillEDISegmentCountStartTag, xe.autoFillEDISegmentCountEndTag);
				xe.val = String.valueOf(countSegmentLines);
			}
			
			String _val = xe.val == null ? "" : xe.val;
			
			// A leaf is written when it has text, when it is empty but sized or not suppressed, or
			// when minOccurs requires it; otherwise it contributes "".
			if (_val.length() > 0 || (_val.length() == 0 && (xe.positionLength > 0 || xe.minLengthWithPad > 0 || !xe.isSuppressEmptyNodes)) || xe.minOccurs > 0) 
			{
				if (xe.minLengthWithPad > 0 && _val.length() < xe.minLengthWithPad) 
				{
					_val = String.format("%" + (xe.positionAlignRight ? "" : "-") + xe.minLengthWithPad + "s", _val);
				}
				if (xe.positionLength > 0) 
				{
					//1. 从左到右(element), 如果element值不够长(由element的规定长度决定), 把它填充到规定长度(左对齐or右对齐由element的值决定);
					//2. 从左到右(element), 如果element值太长, 就去掉最后它超过长度的那些字符; 
					if (_val.length() < xe.positionLength) 
					{
						_val =  String.format("%" + (xe.positionAlignRight ? "" : "-") + xe.positionLength + "s", _val);
					}
					else if (_val.length() > xe.positionLength) 
					{
						_val = _val.substring(0, xe.positionLength);
					}
				}
				
				// Values of elements under a UNA segment are written as they are, with no
				// escaping, trimming or replacement.
				if (xe.fatherInstance == null || xe.fatherInstance.uifTagName == null || xe.fatherInstance.uifTagName.equals("UNA") == false) {
					_val = this.getEdifactEscapeEncode(_val, xe);
					
					_val = this.handleSpace(_val, xe);
					
					_val = this.handleX12Replacer(_val, xe);
				}
				
				if (DataUtil.isNotEmpty(xe.elementWrapChar)) 
				{
					sb.append(xe.elementWrapChar);
					if (_val.contains(xe.elementWrapChar)) 
					{
						sb.append(_val.replace(xe.elementWrapChar, xe.elementWrapChar + "" + xe.elementWrapChar));
					}
					else {
						sb.append(_val);
					}
					sb.append(xe.elementWrapChar);
				}
				else if (DataUtil.isNotEmpty(this.elementWrapChar)) 
				{
					sb.append(elementWrapChar);
					
					if (_val.contains(elementWrapChar)) 
					{
						sb.append(_val.replace(elementWrapChar, elementWrapChar + "" + elementWrapChar));
					}
					else {
						sb.append(_val);
					}
					sb.append(elementWrapChar);
				}
				else {
					sb.append(_val);
				}
			}
		}
		
		return sb.toString();
	}

	/**
	 * Applies the element's trim flags. With both flags set, String.trim also strips tabs and
	 * other control characters at either end; with only one flag set, only ' ' characters are
	 * removed from that end.
	 */
	private String handleSpace(String str, XmlElement xe)
	{
		String eout = str;
		
		if (eout == null || xe == null) 
		{
			return eout;
		}
		
		if (xe.isTrimRightSpace && xe.isTrimLeadingSpace) 
		{
			eout = eout.trim();
			return eout;
		}
		
		if (xe.isTrimRightSpace) 
		{
			while(eout.endsWith(" ")) 
			{
				eout = eout.substring(0, eout.length() - 1);
			}
			
			return eout;
		}
		
		if (xe.isTrimLeadingSpace) 
		{
			while(eout.startsWith(" ")) 
			{
				eout = eout.substring(1, eout.length());
			}
			
			return eout;
		}
		
		return eout;
	}
	
	/**
	 * Replaces any record, element or sub-element delimiter found in the value with the element's
	 * replacement character. Nothing is replaced when no replacement char is set or when the
	 * parent segment is ISA.
	 */
	private String handleX12Replacer(String str, XmlElement xe)
	{
		String eout = str;
		
		if (eout == null || xe == null || (xe.x12ReplacementChar == null || xe.x12ReplacementChar.length() == 0)) 
		{
			return eout;
		}
		
		DataBase father = xe.fatherInstance;
		if (father != null && father.uifTagName != null && (father.uifTagName.equals("ISA"))) 
		{
			return eout;
		}
		
		if (DataUtil.isNotEmpty(xe.escapeRecordDelimiter)) 
		{
			if (eout.indexOf(xe.escapeRecordDelimiter) >= 0) 
			{
				eout = eout.replace(xe.escapeRecordDelimiter, xe.x12ReplacementChar);
			}
		}
		
		if (DataUtil.isNotEmpty(xe.elementDelimiter)) 
		{
			if (eout.indexOf(xe.elementDelimiter) >= 0) 
			{
				eout = eout.replace(xe.elementDelimiter, xe.x12ReplacementChar);
			}
		}
		
		if (DataUtil.isNotEmpty(xe.subElementDelimiter)) 
		{
			if (eout.indexOf(xe.subElementDelimiter) >= 0) 
			{
				eout = eout.replace(xe.subElementDelimiter, xe.x12ReplacementChar);
			}
		}
		
		return eout;
	}

	/**
	 * Prefixes each delimiter found in the value with the escape char. The escape char is doubled
	 * first, so the escapes inserted afterwards are not doubled again. Example with ? and +: A?+B
	 * becomes A??+B, then A???+B.
	 */
	public String getEdifactEscapeEncode(String str, XmlElement xe)
	{
		if (DataUtil.isEmpty(str) || xe == null || DataUtil.isEmpty(xe.escapeChar)) 
		{
			return str;
		}
		String ret = str;
		if (DataUtil.isNotEmpty(xe.escapeChar)) 
		{
			if (ret.contains(xe.escapeChar)) 
			{
				ret = ret.replace(xe.escapeChar, xe.escapeChar + xe.escapeChar);
			}
		}
		
		if (DataUtil.isNotEmpty(xe.escapeRecordDelimiter)) 
		{
			if (ret.contains(xe.escapeRecordDelimiter)) 
			{
				ret = ret.replace(xe.escapeRecordDelimiter, xe.escapeChar + xe.escapeRecordDelimiter);
			}
		}
		
		if (DataUtil.isNotEmpty(xe.elementDelimiter)) 
		{
			if (ret.contains(xe.elementDelimiter)) 
			{
				ret = ret.replace(xe.elementDelimiter, xe.escapeChar + xe.elementDelimiter);
			}
		}
		
		if (DataUtil.isNotEmpty(xe.subElementDelimiter)) 
		{
			if (ret.contains(xe.subElementDelimiter)) 
			{
				ret = ret.replace(xe.subElementDelimiter, xe.escapeChar + xe.subElementDelimiter);
			}
		}
		
		return ret;
	}
	
	/**
	 * A leaf returns its own value. Otherwise the result comes from the first child whose tag is
	 * key or ends with ':' plus key, so ns:Name matches Name. A composite child is flattened by
	 * getAllVals, and no match gives null.
	 */
	public String getEleVal(String key)
	{
		String ret = null;
		
		if (list == null || list.size() == 0) 
		{
			ret = this.val;
			return ret;
		}
		
		for (int i = 0; list != null && i < list.size(); i++) 
		{
			XmlElement _xe = list.get(i);
			if (_xe.tag != null && (_xe.tag.equals(key) || _xe.tag.endsWith(":" + key))) 
			{
				if (_xe.list == null || _xe.list.size() == 0) 
				{
					ret = _xe.val;
				}
				else {
					ret = _xe.getAllVals();
				}
				
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Reverse lookup that returns the name of the first attribute with this value, or "" when none
	 * matches, whereas getAttributeVal returns null.
	 */
	public String getAttributeKeyByVal(String value)
	{
		String ret = "";
		
		for (int j = 0; this.listAttributes != null && j < this.listAttributes.size(); j++) 
		{
			XmlElementAttribute x = this.listAttributes.get(j);
			if (x != null && x.val != null && x.val.equals(value)) 
			{
				ret = x.name;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the value of the first attribute with this name; null both when the attribute is
	 * missing and when its value is null.
	 */
	public String getAttributeVal(String key)
	{
		String ret = null;
		
		for (int j = 0; this.listAttributes != null && j < this.listAttributes.size(); j++) 
		{
			XmlElementAttribute x = this.listAttributes.get(j);
			if (x != null && x.name != null && x.name.equals(key)) 
			{
				ret = x.val;
				break;
			}
		}
		
		return ret;
	}
	
	public String getAttributeVal(XmlElement xe, String key)
	{
		String ret = null;
		
		if (xe == null) 
		{
			return ret;
		}
		
		for (int j = 0; xe.listAttributes != null && j < xe.listAttributes.size(); j++) 
		{
			XmlElementAttribute x = xe.listAttributes.get(j);
			if (x != null && x.name != null && x.name.equals(key)) 
			{
				ret = x.val;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Names that DataUtil considers empty are ignored; the same name can be added more than once.
	 */
	public void addAttribute(String name, String val)
	{
		if (DataUtil.isNotEmpty(name)) 
		{
			if (this.listAttributes == null) 
			{
				this.listAttributes = new ArrayList<XmlElementAttribute>();
			}
			
			XmlElementAttribute _xa = new XmlElementAttribute();
			_xa.name = name;
			_xa.val = val;
			
			this.listAttributes.add(_xa);
		}
	}
	
	/**
	 * Debug dump with one line per node, indented by idepth-1 tabs (depth 3 gives 2 tabs), with
	 * children on following lines joined by CRLF. The (type - depth, position) part appears only
	 * when idepth is above 0.
	 */
	public String toString()
	{
		StringBuilder ret = new StringBuilder();
		for (int i = 1; i < idepth; i++)
		{
			ret.append("\t");
		}
		
		if (val == null) 
		{
			ret.append(tag);
			
			this.attributesToString(ret);
			
			if (idepth > 0)
			{
				String dtype = lineType == DataType.Nouse ? "" : (lineType + " - ");
				ret.append("  (").append(dtype).append(idepth).append(", ").append(iPositionSeqInGroup).append(")");
				
				if (DataUtil.isNotEmpty(uifTagName)) 
				{
					ret.append(" -- Tag: ").append(uifTagName);
				}
			}
			
			if (list != null) 
			{
				for (XmlElement x : list) 
				{
					ret.append("\r\n");
					ret.append(x.toString());
				}
			}
		}
		else {
			ret.append(tag);

			if (idepth > 0) 
			{
				String dtype = lineType == DataType.Nouse ? "" : (lineType + " - ");
				ret.append(" (").append(dtype).append(idepth).append(", ").append(iPositionSeqInGroup).append(")");
			}
			
			ret.append("='").append(val).append("'");
			
			this.attributesToString(ret);
		}
		
		return ret.toString();
	}
	
	/**
	 * Walks a schema tree and emits only nodes whose tag equals xselement; any other node just
	 * passes on its children's output. An untyped match becomes a name with a bracket part and
	 * braces around its children, and a typed match becomes the name with an optional width plus a
	 * comma.
	 */
	public String getXsdConfigForMsgBusCommLib(String xselement)
	{
		String retStart = "";
		String retEnd = "";
		String body = "";
		String finalReturn = "";
		
		if (this.tag.equals(xselement)) 
		{
			String typeValFromAttribute = this.getAttributeVal("type");
			
			if (typeValFromAttribute == null) 
			{//no type attribute: group rendered as name[attributes]{children}
				String strTagName = this.getRecordInfoFromAttribute("tag_name");
				
				String _minOccurs = this.getAttributeVal("minOccurs");
				String _maxOccurs = this.getAttributeVal("maxOccurs");
				
				String tmpAttribute = "";
				// The bracket part lists only the settings that are present, comma-separated, and
				// is left out when none is; tagIdentifier comes from the recordInfo annotation.
				if(_minOccurs != null || _maxOccurs != null || strTagName != null)
				{
					if(_minOccurs != null) 	 tmpAttribute = "minOccurs="+_minOccurs;				
					
					if(_maxOccurs != null) 	
					{			
						if(tmpAttribute.length() > 0) 	tmpAttribute += ",";				
						tmpAttribute += "maxOccurs="+_maxOccurs;
					}
					
					if(strTagName != null) 	
					{			
						if(tmpAttribute.length() > 0) 	tmpAttribute += ",";			
						tmpAttribute += "tagIdentifier="+strTagName;
					}  
					
					tmpAttribute = "[" + tmpAttribute + "]";
				}
				
				retStart = retStart + this.getAttributeVal("name") + tmpAttribute + "{";
				retEnd = retEnd + "}";
				
				for(int i=0; list != null && i < list.size(); i++)
				{
					XmlElement _xe = list.get(i);
					body += _xe.getXsdConfigForMsgBusCommLib(xselement);
				}
				
				// Each typed child ends with a comma, and the last one is dropped before the
				// closing brace. Example: untyped Seg with minOccurs 1 over typed A (pos_length 3)
				// and B gives Seg[minOccurs=1]{A(3),B}.
				if (body.endsWith(",")) 
				{
					body = body.substring(0, body.length() - 1);
				}
				
				finalReturn = retStart + body + retEnd;
			}
			else {//typed element: name with optional position length
				String ename = this.getAttributeVal("name");
				String posLen = this.getFieldInfoFromAttribute("pos_length");
				
				// The width comes from the fieldInfo annotation, so pos_length 3 gives A(3);
				// without it only the name is written.
				if (posLen != null && posLen.length() > 0) 
				{
					posLen = "(" + posLen + ")";
				}
				else {
					posLen = "";
				}
				
				finalReturn = ename + posLen + ",";
			}
		}
		else
		{
			for(int i=0; list != null && i < list.size(); i++)
			{
				XmlElement _xe = list.get(i);
				finalReturn += _xe.getXsdConfigForMsgBusCommLib(xselement);
			}
		}
		
		return finalReturn;
	}

	/**
	 * Reads an attribute of the annotation/appinfo/recordInfo path; returns null when
	 * getSubElement finds nothing or the attribute is absent.
	 */
	public String getRecordInfoFromAttribute(String key) 
	{
		String ret = null;
		
		XmlElement xe = getSubElement("/annotation/appinfo/recordInfo");
		
		ret = getAttributeVal(xe, key);
		
		return ret;
	}
	
	/**
	 * Same lookup under annotation/appinfo/fieldInfo, which supplies per-field settings such as
	 * pos_length.
	 */
	public String getFieldInfoFromAttribute(String key) 
	{
		String ret = null;
		
		XmlElement xe = getSubElement("/annotation/appinfo/fieldInfo");
		
		ret = getAttributeVal(xe, key);
		
		return ret;
	}
	
	/**
	 * Follows the path one step at a time, taking the first child whose tag ends with the step, so
	 * a prefixed tag such as xs:annotation matches annotation. The leading slash yields an empty
	 * step, which is skipped.
	 */
	public XmlElement getSubElement(String xpath)
	{
		String[] ss = xpath.split("/");
		
		XmlElement workingXmlElement = this;
		for (String s : ss) 
		{
			if (s.length() == 0 || s.equals("/")) 
			{
				continue;
			}
			
			for (int zz = 0; workingXmlElement.list != null && zz < workingXmlElement.list.size(); zz++) 
			{
				XmlElement _xele = workingXmlElement.list.get(zz);
				if (_xele != null && _xele.tag != null && _xele.tag.endsWith(s)) 
				{
					workingXmlElement = _xele;
					break;
				}
			}
		}
		
		// When no step found a child, the walk is still on this node and null is returned.
		if (workingXmlElement == this) 
		{
			return null;
		}
		
		return workingXmlElement;
	}
	

	public void attributesToString(StringBuilder ret)
	{
		boolean hasAttAdd = false;
		for (int j = 0; this.listAttributes != null && j < this.listAttributes.size(); j++) 
		{
			XmlElementAttribute x = this.listAttributes.get(j);
			if (x != null && x.val != null) 
			{
				if (hasAttAdd) 
				{
					ret.append(", ");
				}
				else {
					ret.append("   [");
					hasAttAdd = true;
				}
				
				ret.append("@").append(x.name).append("=").append(x.val);
			}
		}
		
		if (hasAttAdd) 
		{
			ret.append("] ");
		}
	}
	
	/**
	 * A node without its own value joins its children's non-empty values with the sub-element
	 * delimiter. Example with ':': children A, "", C give A:C.
	 */
	public String getAllVals() 
	{
		String ret = "";
	
		if (val == null)//相当于这是一个没有写进xml里面的'SegmentGroup/Segment' ...
		{
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; list != null && i < list.size(); i++) 
			{
				XmlElement xx =list.get(i);
				String _val = xx.val == null ? "" : xx.val;
				if (_val.length() != 0) 
				{
					if (i != 0) 
					{
						sb.append(this.subElementDelimiter).append(xx.val == null ? "" : xx.getAllVals());
					}
					else {
						sb.append(xx.val == null ? "" : xx.val);
					}
				}
			}
			
			ret = sb.toString();
		}
		else {
			ret = this.val;
		}
		
		return ret;
	}

}
