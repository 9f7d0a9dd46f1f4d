/*
 * Represents one field of a segment rule, possibly split into sub-elements, and writes itself as
 * XML. toXMLString decides whether the field is emitted at all. It gets the text from
 * getSubElementString, which splits the raw value by sub-element delimiter or by fixed positions,
 * validates each piece through the reader and XML-encodes it. The text is then trimmed and written
 * as either a normal element or a self-closing tag carrying attributes. While writing fields of
 * ISA, GS or UNB segments, it also copies interchange header values into the reader's EDI process
 * result.
 */
package cs.b2b.beluga.common.datahandle;

import cs.b2b.beluga.common.filereader.FileReaderBase;

import java.util.List;

public class Element extends DataBase {
	public String name = null;			
	/**
	 * Used only when the parent element is positional: the offset drops leading characters before
	 * the piece, and the length is the piece width, with 0 meaning the rest of the value.
	 */
	public int positionLength = 0;
	public int positionOffset = 0;
	public String positionAlign = null;
	public boolean AddPostElementDelimiter = false;
	public String value = null;
	public int minLengthWithPad = 0;
	/**
	 * When any sub-element has this flag, the parent is written as a self-closing tag and its
	 * sub-elements as name="value" pairs.
	 */
	public boolean isAttribute = false;
	
	public int sequenceInSegment;
	/**
	 * -1 means no length limit. Any positive minimum forces the element to be written even when it
	 * is optional and empty.
	 */
	public int minLenValidate = -1;
	public int maxLenValidate = -1;
	public ElementValueDataType valDataType = ElementValueDataType.Nouse;
	public List<Element>	subElementList = null;								
	  
	  /**
	   * Copies only some fields; value, minOccurs and the other delimiters keep their defaults.
	   * Tags are re-added through addMyTag, so they pass through decoding again. subElementList
	   * and fatherInstance are shared references, so changes to sub-elements show through both
	   * copies.
	   */
	  public Element clone()
	  {
	    Element ele = new Element();
	    ele.name = this.name;
	    ele.tagXMLNodeName = this.tagXMLNodeName;
	    ele.positionLength = this.positionLength;
	    ele.positionOffset = this.positionOffset;
	    ele.lineType = this.lineType;
	    List<String> tagList = this.getTagList();
	    for (int i = 0; (tagList != null) && (i < tagList.size()); i++) {
	      ele.addMyTag(tagList.get(i));
	    }
	    ele.subElementDelimiter = this.subElementDelimiter;
	    ele.fatherInstance = this.fatherInstance;
	    ele.subElementList = this.subElementList;
	    ele.minLengthWithPad = this.minLengthWithPad;
	    ele.sequenceInSegment = this.sequenceInSegment;
	    ele.AddPostElementDelimiter = this.AddPostElementDelimiter;
	    return ele;
	  }

	  public String getAllVals()
	  {
	    return this.value;
	  }

	  public boolean hasValAndSubVals()
	  {
	    if (((this.value != null) && (this.value.length() > 0)) || ((this.subElementList != null) && (this.subElementList.size() > 0))) {
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Leading empty sub-values are not followed by a delimiter. Sub-values ["", "B"] join to
	   * "B", not ":B", because a delimiter is added only once the text so far is non-empty.
	   */
	  public String toString()
	  {
	    String _val = "";
	    if ((this.subElementList != null) && (this.subElementList.size() > 0))
	    {
	      for (Element _sube : this.subElementList)
	      {
	        if ((_val != null) && (_val.length() != 0)) {
	          _val = _val + this.subElementDelimiter + (((_sube == null) || (_sube.value == null)) ? "" : _sube.value);
	        } else {
	          _val = ((_sube == null) || (_sube.value == null)) ? "" : _sube.value;
	        }
	      }
	    }
	    else
	    {
	      _val = this.value;
	    }
	    String ret = "Element - name=" + this.name + ((this.positionLength > 0) ? (", positionLength=" + this.positionLength) : "") + ((this.positionOffset > 0) ? (", positionOffset=" + this.positionOffset) : "") + ((_val == null) ? "" : (", ==> value: " + _val)) + "\r\n";
	    return ret;
	  }

	  public void toXMLString(FileReaderBase fri, StringBuilder sbOutData, boolean followingBrotherHasValue, boolean keepASpace)
	    throws Exception
	  {
	    // A null value is replaced by "" on the field itself, so later calls see "" too.
	    if (this.value == null) {
	      this.value = "";
	    }
	    // An optional, empty element with suppression on and no minimum length is skipped before
	    // validation runs.
	    if ((this.isSuppressEmptyNodes) && (this.minOccurs <= 0) && (this.minLenValidate <= 0) && (this.value.length() == 0))
	    {
	      return;
	    }
	    // The field is written only when it is required, has a value, has a minimum length, or the
	    // caller reports that a later sibling has a value.
	    if ((this.minOccurs > 0) || (this.value.length() > 0) || (followingBrotherHasValue) || (this.minLenValidate > 0))
	    {
	      boolean isAddAttribute = subElementIsAttribute();
	      String _val = getSubElementString(this.value, fri, keepASpace);

	      // Trailing spaces are stripped, but with keepASpace a lone space survives. "AB  "
	      // becomes "AB", while "  " becomes " " when keepASpace is true.
	      while ((this.isTrimRightSpace) && (_val.endsWith(" ")) && ((!keepASpace) || (!_val.equals(" "))))
	      {
	        _val = _val.substring(0, _val.length() - 1);
	      }

	      while ((this.isTrimLeadingSpace) && (_val.startsWith(" ")) && ((!keepASpace) || (!_val.equals(" "))))
	      {
	        _val = _val.substring(1);
	      }

	      // An optional field with a minimum length that ended up empty after trimming is dropped.
	      if ((this.minOccurs == 0) && (this.minLenValidate > 0) && (_val.length() == 0))
	      {
	        return;
	      }
	      if ((this.isSuppressEmptyNodes) && (this.minOccurs > 0) && (_val.length() == 0))
	      {
	        return;
	      }
	      // In attribute form _val already holds pairs such as a="x" (its trailing space trimmed
	      // by default), giving <N1 a="x"/>.
	      if (isAddAttribute) {
	        sbOutData.append('<').append(this.name).append(" ").append(_val).append("/>");
	      } else {
	        sbOutData.append('<').append(this.name).append('>').append(_val).append("</").append(this.name).append('>');
	      }

	      // Header values are stored after trimming. Each ISA field overwrites earlier ones, while
	      // the GS fields below keep the first non-empty value seen.
	      if ((fri.isX12) && (this.fatherInstance != null) && (this.fatherInstance.getFirstTag() != null))
	      {
	        if (this.fatherInstance.getFirstTag().equals("ISA"))
	        {
	          switch (this.iPositionSeqInGroup) {
	          case 5:
	            fri.getEDIProcessResult().ediSenderQualifier = _val;
	            break;
	          case 6:
	            fri.getEDIProcessResult().ediSender = _val;
	            break;
	          case 7:
	            fri.getEDIProcessResult().ediReceiverQualifier = _val;
	            break;
	          case 8:
	            fri.getEDIProcessResult().ediReceiver = _val;
	            break;
	          case 12:
	            fri.getEDIProcessResult().ediVersion = _val;
	            break;
	          case 13:
	            fri.getEDIProcessResult().ediInterchangeControlNumber = _val;
	            break;
	          case 14:
	            fri.getEDIProcessResult().ediAckRequired = _val;
	            break;
	          case 15:
	            fri.getEDIProcessResult().ediUsageIndicator = _val;
	          }
	        }

	        if (this.fatherInstance.getFirstTag().equals("GS"))
	        {
	          switch (this.iPositionSeqInGroup) {
	          case 1:
	            if (DataUtil.isEmpty(fri.getEDIProcessResult().ediGroupFunctionalCode)) {
	              fri.getEDIProcessResult().ediGroupFunctionalCode = _val;
	            }
	            break;
	          case 6:
	            if (DataUtil.isEmpty(fri.getEDIProcessResult().ediGroupControlNumber)) {
	              fri.getEDIProcessResult().ediGroupControlNumber = _val;
	            }
	            break;
	          case 7:
	            if (DataUtil.isEmpty(fri.getEDIProcessResult().ediAgency)) {
	              fri.getEDIProcessResult().ediAgency = _val;
	            }
	            break;
	          case 8:
	            if (DataUtil.isEmpty(fri.getEDIProcessResult().ediRelease))
	              fri.getEDIProcessResult().ediRelease = _val;
	          }
	        }
	      }
	      // Only simple UNB fields are captured here; composite UNB parts are captured inside
	      // getSubElementString.
	      if ((fri.isEdifact) && (this.fatherInstance != null) && (this.fatherInstance.getFirstTag() != null) && 
	        (this.fatherInstance.getFirstTag().equals("UNB")))
	        switch (this.iPositionSeqInGroup)
	        {
	        case 5:
	          fri.getEDIProcessResult().ediInterchangeControlNumber = _val;
	          break;
	        case 9:
	          fri.getEDIProcessResult().ediAckRequired = _val;
	          break;
	        case 11:
	          fri.getEDIProcessResult().ediUsageIndicator = _val;
	        }
	    }
	  }

	  public boolean subElementIsAttribute()
	  {
	    for (int i = 0; (this.subElementList != null) && (i < this.subElementList.size()); i++) {
	      if (this.subElementList.get(i).isAttribute) {
	        return true;
	      }
	    }
	    return false;
	  }

	  /**
	   * Returns XML-ready text: either the encoded whole value, or the concatenated sub-element
	   * tags or attribute pairs.
	   */
	  private String getSubElementString(String val, FileReaderBase fri, boolean keepASpace)
	    throws Exception
	  {
	    XMLUtil xmlUtil = new XMLUtil();
	    // Splitting is skipped when there are no sub-elements, when the value is null, or when a
	    // non-positional element has no sub-element delimiter.
	    if ((this.subElementList == null) || (this.subElementList.size() == 0) || (val == null) || ((DataUtil.isEmpty(this.subElementDelimiter)) && (!this.isPostional)))
	    {
	      // For X12 segments other than ISA, any sub-element delimiter inside the value is
	      // replaced by x12ReplacementChar. ISA is excluded because it carries the separator
	      // character itself as a field value.
	      if ((this.isX12) && (DataUtil.isNotEmpty(val)) && (DataUtil.isNotEmpty(this.subElementDelimiter)) && (DataUtil.isNotEmpty(this.x12ReplacementChar)) && (val.contains(this.subElementDelimiter)) && (this.fatherInstance != null) && (this.fatherInstance.getFirstTag() != null) && (!this.fatherInstance.getFirstTag().equals("ISA")))
	      {
	        val = val.replace(this.subElementDelimiter, this.x12ReplacementChar);
	      }
	      val = xmlUtil.encodeXml(val, this.codepage);
	      // Sub-index 0 marks validation of the whole field, and the result is not used here.
	      fri.elementVlidation(this, val, this.iPositionSeqInGroup, 0);
	      return val;
	    }
	    StringBuilder sbSubEleOut = new StringBuilder();
	    for (int iSubLoop = 0; (this.subElementList != null) && (iSubLoop < this.subElementList.size()); iSubLoop++)
	    {
	      Element _e = this.subElementList.get(iSubLoop);
	      // With suppression on and an empty value, optional sub-elements are skipped entirely.
	      if ((!this.isSuppressEmptyNodes) || (val.length() != 0) || (_e.minOccurs != 0)) {
	        // Each sub-element may repeat up to maxOccurs times, and each repetition consumes one
	        // piece of val.
	        for (int _itoLoop = 0; _itoLoop < _e.maxOccurs; _itoLoop++) {
	          String _v = "";
	          int valStart = 0;
	          // In positional mode a width of 0 becomes 99999999, meaning the rest. The element's
	          // own subElementDelimiter is permanently set to "", so the cut below skips no
	          // separator.
	          if (this.isPostional) {
	            valStart = _e.positionLength == 0 ? 99999999 : _e.positionLength;
	            this.subElementDelimiter = "";
	            if (_e.positionOffset > 0)
	            {
	              if (val.length() > _e.positionOffset)
	                val = val.substring(_e.positionOffset);
	              else
	                val = "";
	            }
	          }
	          else {
	            // Example with ":" on "A:B:C" and two single-occurrence sub-elements: the first
	            // takes "A" and leaves "B:C". The second is the last slot (1 == 2-1+1-1), so it
	            // takes "B:C" whole.
	            valStart = val.indexOf(this.subElementDelimiter);
	          }

	          // the last sub element occurrence takes the whole remaining value
	          if (valStart < 0)
	          {
	            _v = val;
	            val = "";
	          }
	          else if (iSubLoop + _itoLoop == this.subElementList.size() - 1 + _e.maxOccurs - 1)
	          {
	            _v = val;
	            val = "";
	          }
	          else
	          {
	            // Clamps a positional width to what remains, so width 3 on "AB" yields "AB" and
	            // leaves "".
	            valStart = valStart > val.length() ? val.length() : valStart;
	            _v = val.substring(0, valStart);
	            if (valStart <= val.length())
	              val = val.substring(valStart + this.subElementDelimiter.length());
	            else {
	              val = "";
	            }
	          }
	          // Non-empty pieces always pass. Empty ones pass when suppression is off, or when the
	          // sub-element is required or has a minimum length.
	          if ((_v.length() > 0) || (!this.isSuppressEmptyNodes) || (_v.length() != 0) || (_e.minLenValidate > 0) || (_e.minOccurs > 0))
	          {
	            // Positions are 1-based (iSubLoop+_itoLoop+1). A failed validation blanks the
	            // piece, which is then written only if required and not suppressed.
	            boolean result = fri.elementVlidation(_e, _v, this.iPositionSeqInGroup, iSubLoop + _itoLoop + 1);
	            if (!result)
	              _v = "";

	            while ((_e.isTrimRightSpace) && (_v.endsWith(" ")) && ((!keepASpace) || (!_v.equals(" "))))
	            {
	              _v = _v.substring(0, _v.length() - 1);
	            }

	            while ((_e.isTrimLeadingSpace) && (_v.startsWith(" ")) && ((!keepASpace) || (!_v.equals(" "))))
	            {
	              _v = _v.substring(1);
	            }

	            if ((_v.length() > 0) || ((_e.minOccurs > 0) && (!_e.isSuppressEmptyNodes)))
	            {
	              if (_e.isAttribute) {
	                // Each attribute pair ends with a space so the next pair can follow directly.
	                sbSubEleOut.append(_e.name).append("=\"").append(xmlUtil.encodeXml(_v, this.codepage)).append("\" ");
	              } else {
	                sbSubEleOut.append('<').append(_e.name).append('>').append(xmlUtil.encodeXml(_v, this.codepage)).append("</").append(_e.name).append('>');
	              }
	            }

	            // UNB composites map as follows: position 1 parts join into ediVersion (for
	            // example "UNOA" and "3" give "UNOA3"), position 2 gives the sender id and
	            // qualifier, and position 3 gives the recipient id and qualifier.
	            if ((fri.isEdifact) && (this.fatherInstance != null) && (this.fatherInstance.getFirstTag() != null) && 
	              (this.fatherInstance.getFirstTag().equals("UNB")))
	            {
	              if ((this.iPositionSeqInGroup == 2) && (iSubLoop == 0))
	                fri.getEDIProcessResult().ediSender = _v;
	              else if ((this.iPositionSeqInGroup == 2) && (iSubLoop == 1))
	                fri.getEDIProcessResult().ediSenderQualifier = _v;
	              else if ((this.iPositionSeqInGroup == 3) && (iSubLoop == 0))
	                fri.getEDIProcessResult().ediReceiver = _v;
	              else if ((this.iPositionSeqInGroup == 3) && (iSubLoop == 1))
	                fri.getEDIProcessResult().ediReceiverQualifier = _v;
	              else if ((this.iPositionSeqInGroup == 1) && (iSubLoop == 0))
	                fri.getEDIProcessResult().ediVersion = _v;
	              else if ((this.iPositionSeqInGroup == 1) && (iSubLoop == 1)) {
	                fri.getEDIProcessResult().ediVersion = (fri.getEDIProcessResult().ediVersion + _v);
	              }
	            }
	          }
	          // Stops repeating once the value is used up, so the following sub-elements see an
	          // empty val.
	          if ((val == null) || (val.length() == 0)) break;
	        }
	      }

	    }

	    return sbSubEleOut.toString();
}
}
