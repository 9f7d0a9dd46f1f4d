/*
 * Builds a tree from a definition XML, in which each Component node becomes a ComponentXML and
 * each other child node becomes an Element leaf, optionally with SubField children; the tree is
 * then filled from a data XmlElement. setDefinitionFile reads the occurrence limits and delimiter
 * settings and builds the children, then marks the component as a SegmentGroup if any child is a
 * component, or as a Segment otherwise. setFileBodyIntoGroup consumes the data element's children
 * from the front of its list and matches them in order against the definition children. It
 * recurses into components and chains clones through brotherLine for repeats; any data left over
 * raises ValidationException. Other methods search the tree, concatenate values, test for values
 * and print the structure.
 */
package cs.b2b.beluga.common.datahandle;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class ComponentXML extends DataBase{
    /**
     * Child definitions in definition order, with components and elements mixed; this order drives
     * matching in setFileBodyIntoGroup.
     */
    List<DataBase> subLineElements = new ArrayList<DataBase>();
    /**
     * Next repeat of this component; setFileBodyIntoGroup links filled clones into a chain, and
     * toString prints them.
     */
    ComponentXML brotherLine = null;
    public boolean isPositionalOutputStructure = false;
    /**
     * Data element currently being consumed; its child list shrinks as children are matched.
     */
    public XmlElement curXe;

    /**
     * Returns this node when depth, position and tag all match. Otherwise it searches depth-first
     * through the children, checking each child directly and descending only into non-matching
     * components, and the first hit wins. brotherLine repeats are not searched, and null means no
     * match.
     */
    public DataBase getComXmlByParams(int iDepth, int iIdxInGroup, String tag) {
        if(this.idepth == iDepth && iIdxInGroup == this.iPositionSeqInGroup && this.isMyTag(tag)){
            return this;
        }
        if(subLineElements == null || subLineElements.size() <= 0)
            return null;
        for(DataBase _bs : subLineElements){
            if(_bs.idepth == iDepth && iIdxInGroup == _bs.iPositionSeqInGroup &&
                    _bs.isMyTag(tag)){
                return _bs;
            } else if(_bs instanceof ComponentXML){
                ComponentXML _cxml = (ComponentXML)_bs;
                DataBase _db  = _cxml.getComXmlByParams(iDepth, iIdxInGroup, tag);
                if(_db != null)
                    return _db;
            }
        }
        return null;
    }

    @Override
    public String getAllVals(){
        String ret = "";
        for(DataBase x : subLineElements){
            if(x.lineType == DataType.Element){
                Element _x = (Element)x;
                if(_x.value != null && _x.value.length() >0)
                    ret += _x.value;
            } else{
                ComponentXML _x = (ComponentXML)x;
                ret += _x.getAllVals();
            }
        }
        return ret;
    }

    @Override
    public boolean hasValAndSubVals(){
        boolean ret = false;

        for(DataBase x : subLineElements){
            if(x.lineType == DataType.Element){
                Element _x = (Element)x;
                if(_x.subElementList != null && _x.subElementList.size() > 0){
                    for(Element see : _x.subElementList){
                        if(see != null && see.value != null && see.value.length() > 0){
                            ret = true;
                            break;
                        }
                    }
                    if(ret)
                        return ret;
                }else if(_x.value != null && _x.value.length() > 0){
                    ret = true;
                    return ret;
                }
            } else{
                ComponentXML _x = (ComponentXML)x;
                ret = _x.hasValAndSubVals();
                if(ret){
                    return ret;
                }
            }
        }
        return ret;
    }

    //for Definition(XML) elements.
    public String getTagXMLNodeName(){
        return tagXMLNodeName;
    }

    public void setTagXMLNodeName(String tagXMLNodeName){
        this.tagXMLNodeName = tagXMLNodeName;
    }

    /**
     * Adds this component's tags to its first child via addMyTagByList, descending through leading
     * segment groups until a non-group child receives them. The list must not be empty;
     * setDefinitionFile calls this only after finding a component child.
     */
    private void getPossibleSubElementIdentifier(){
        DataBase lb = subLineElements.get(0);
        if(lb.lineType != DataType.SegmentGroup){
            lb.addMyTagByList(this.getTagList());
        }else{
            ((ComponentXML)lb).getPossibleSubElementIdentifier();
        }
    }

    /**
     * A node with a name accepts only an equal tag. A node without a name accepts any tag except
     * one that starts with a tag from nextBrotherComponentTag, e.g. "DTM01" is refused when a
     * following sibling has the tag "DTM". With no father, or with no such tags, the tag is
     * accepted.
     */
    public boolean isMyData(String tagValue, DataBase data) throws Exception{
        if(isNotEmpty(data.tagXMLNodeName) && !equals(tagValue, data.tagXMLNodeName)){
            return false;
        }else if(isEmpty(data.tagXMLNodeName)){
            List<String> allContinueComponentTag = nextBrotherComponentTag(data);
            if(allContinueComponentTag == null || allContinueComponentTag.size() == 0)
                return true;
            else {
                for (String _tag : allContinueComponentTag) {
                    if (tagValue.startsWith(_tag)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Collects the tags of the siblings after data and stops after the first tagged sibling with
     * minOccurs > 0. The father's own tags are added last. Example: with siblings self, B (tag
     * "B", min 0), C (tag "C", min 1), D, the result is ["B","C"] followed by the father's tags.
     * Returns null when there is no father.
     */
    public List<String> nextBrotherComponentTag(DataBase data) {
        if (data.fatherInstance == null)
            return null;
        List<String> retList = new ArrayList<>();
        ComponentXML father = (ComponentXML) data.fatherInstance;
        int i;
        boolean isMyself = false;
        for (i = 0; i < father.subLineElements.size(); i++) {
            DataBase subCom = father.subLineElements.get(i);
            if (!isMyself) {
                if (subCom == data)
                    isMyself = true;
                continue;
            } else {
                if (subCom.hasTag()) {
                    retList.addAll(subCom.getTagList());
                    if (subCom.minOccurs > 0)
                        break;
                }
            }
        }
        if (data.fatherInstance.hasTag())
            retList.addAll(data.fatherInstance.getTagList());
        return retList;
    }

    /**
     * Matching happens only when the tag, stripped of its prefix, equals tagXMLNodeName; otherwise
     * the code goes straight to the leftover check.
     */
    public void setFileBodyIntoGroup(XmlElement xe) throws Exception {
        curXe = xe;
        // Rewrites the tag in place and drops any namespace prefix, e.g. "ns:Loop" becomes "Loop".
        xe.tag = xe.tag.indexOf(":") >= 0 ? xe.tag.substring(xe.tag.indexOf(":")+1) : xe.tag;
        if (xe.tag.equals(tagXMLNodeName)) {
            XmlElement _tryNextXEle;
            for (DataBase _lineBs : subLineElements) {
                // The next data child is only peeked here, so an optional definition child that
                // does not match is passed over without consuming anything. Each definition child
                // gets exactly one turn, in order.
                _tryNextXEle = tryBodyNextElement(curXe);
                if (_lineBs.tagXMLNodeName != null && _lineBs.tagXMLNodeName.equals("SG4_CNI_Group"))
                    print("---->" + (_tryNextXEle == null ? "" : _tryNextXEle.tag) + ", " + _lineBs.tagXMLNodeName);
                if (_tryNextXEle != null && isMyData(_tryNextXEle.tag, _lineBs)) {
                    if (_lineBs.lineType == DataType.SegmentGroup) {
                        ComponentXML workingLine = (ComponentXML) _lineBs;
                        // The child is filled first and then removed from the front of curXe's
                        // list. With maxOccurs <= 1 the loop stops after one fill; above that,
                        // every following matching line is taken, and each one goes into a fresh
                        // clone linked through brotherLine.
                        while (_tryNextXEle != null && isMyData(_tryNextXEle.tag, workingLine)) {
                            workingLine.setFileBodyIntoGroup(_tryNextXEle);
                            removeCurrentLine(curXe);
                            _tryNextXEle = tryBodyNextElement(curXe);
                            if (_lineBs.maxOccurs <= 1)//多线处理
                                break;
                            if (_tryNextXEle != null && isMyData(_tryNextXEle.tag, workingLine)) {
                                workingLine.brotherLine = workingLine.clone();
                                workingLine = workingLine.brotherLine;
                            }
                        }
                    } else if (_lineBs.lineType == DataType.Segment) {
                        // Segments follow the same steps as groups; the recursive call fills their
                        // Elements from the data child's own list.
                        ComponentXML workingLine = (ComponentXML) _lineBs;
                        while (_tryNextXEle != null && isMyData(_tryNextXEle.tag, workingLine)) {
                            workingLine.setFileBodyIntoGroup(_tryNextXEle);
                            removeCurrentLine(curXe);
                            _tryNextXEle = tryBodyNextElement(curXe);
                            if (_lineBs.maxOccurs <= 1)//多线处理
                                break;
                            if (_tryNextXEle != null && isMyData(_tryNextXEle.tag, workingLine)) {
                                workingLine.brotherLine = workingLine.clone();
                                workingLine = workingLine.brotherLine;
                            }
                        }
                    } else if (_lineBs.lineType == DataType.Element) {
                        // Copies any non-null text, including an empty string, and consumes the
                        // line, so an Element takes at most one data line.
                        Element _ele = (Element) _lineBs;
                        if (_tryNextXEle.val != null)
                            _ele.value = _tryNextXEle.val;
                        removeCurrentLine(curXe);
                    }

                }
            }
        }
        // Only the first unconsumed child is reported, and its values are cut to 500 characters in
        // the message.
        String remains = remainsBodyInfo(curXe);
        if(remains != null && remains.length() > 0)
            throw new ValidationException("Remains line not parser in (" + tagXMLNodeName + "): " +
                   (remains.length()>500 ? remains.substring(0, 500) : remains));
    }


    @Override
    public ComponentXML clone(){
        ComponentXML line = new ComponentXML();
        line.recordDelimiter = recordDelimiter;
        line.elementDelimiter = elementDelimiter;
        line.subElementDelimiter = subElementDelimiter;
        line.fatherInstance = fatherInstance;
        line.isPositionalOutputStructure = isPositionalOutputStructure;
        line.tagXMLNodeName = tagXMLNodeName;
        line.addMyTagByList(this.getTagList());
        line.minOccurs = minOccurs;
        line.maxOccurs = maxOccurs;
        line.lineType = lineType;
        line.deepCount = deepCount;
        for(DataBase e : subLineElements){
            line.subLineElements.add(e.clone());
        }
        return line;
    }

    @Override
    public String toString() {
        String ret = "Line (" + lineType + ") - tagXmlNodeName: " + tagXMLNodeName + ", minOccurs=" + minOccurs +
                ", maxOccurs=" + maxOccurs + ", tagIdentifier=" + getPrintPossibleTagName() + "\r\n";

        for(DataBase e : subLineElements){
            if(e.lineType == DataType.Segment || e.lineType == DataType.SegmentGroup){
                ComponentXML _we = (ComponentXML)e;
                if(_we != null)
                    ret += _we.toString();
            } else if(e.lineType == DataType.Element){
                ret += ((Element)e).toString();
            }
        }
        if(brotherLine != null){
            ret += "##########\r\n" + brotherLine.toString();
        }
        return ret;
    }

    /**
     * Blank minOccurs or maxOccurs becomes 1 and "unbounded" becomes 99999999; any other
     * non-numeric value throws NumberFormatException. A "Field" tag or any other tag besides
     * Component throws ValidationException.
     */
    public void setDefinitionFile(XmlElement node) throws Exception{
        String type = node.tag;
        tagXMLNodeName = node.getAttributeVal("Name");
        if (type.equalsIgnoreCase("Component")) {
            addMyTag(node.getAttributeVal("TagIdentifier"));
            String _minOccurs = node.getAttributeVal("minOccurs");
            if(_minOccurs == null || _minOccurs.trim().length() == 0){
                _minOccurs = "1";
            } else{
                if(_minOccurs != null && _minOccurs.equalsIgnoreCase("unbounded")){
                    _minOccurs = "99999999";
                }
            }
            minOccurs = Integer.parseInt(_minOccurs);
            String _maxOccurs = node.getAttributeVal("maxOccurs");
            if(_maxOccurs == null || _maxOccurs.trim().length() == 0){
                _maxOccurs = "1";
            }else{
                if(_maxOccurs != null && _maxOccurs.equalsIgnoreCase("unbounded")){
                    _maxOccurs = "99999999";
                }
            }
            maxOccurs = Integer.parseInt(_maxOccurs);

			String eleType = node.getAttributeVal("ElementType");
			String eleDel = node.getAttributeVal("ElementDelimiter");
			// Any non-blank ElementType other than "delimited" makes the component positional; a
			// blank type keeps the inherited setting.
			if(DataUtil.isNotEmpty(eleType)){
				isPostional = eleType == null || !eleType.equals("delimited");
			}
			// Without its own ElementDelimiter, a delimited component needs a non-empty delimiter
			// inherited from its parent.
			if(DataUtil.isNotEmpty(eleDel)){
				elementDelimiter = DataUtil.decodeDelimiter(eleDel);
			}else if( !isPostional && (DataUtil.isEmpty(eleDel) &&  elementDelimiter.length() == 0)){
				throw new Exception("Delimited component can't find element delimiter.");
			}

            // Children are built first because the line type depends on whether any of them is a
            // component.
            this.setDefinitionBodyDetail(node);
            boolean isSegmentGroup = false;
            for(DataBase dbe : subLineElements){
                if(dbe.lineType == DataType.Segment || dbe.lineType == DataType.SegmentGroup){
                    isSegmentGroup = true;
                    break;
                }
            }
            if(isSegmentGroup){
                this.lineType = DataType.SegmentGroup;
                getPossibleSubElementIdentifier();
            }else{
                this.lineType = DataType.Segment;
            }
        } else if(type.equalsIgnoreCase("Field")){
            throw new ValidationException("No support fields yet.");
        }else {
            throw new ValidationException("Unsupport definition tag: " + type);
        }
    }


    /**
     * seqCount counts every child node starting at 1, so a child's position counts all earlier
     * siblings of either kind. Each child inherits depth + 1, the delimiters, the flags and the
     * codepage before it reads its own node, so settings it overrides apply only to its subtree.
     * Every tag other than "Component" becomes an Element.
     */
    private void setDefinitionBodyDetail(XmlElement node) throws Exception{
        if(node.list == null || node.list.size() == 0)
            return;
        int seqCount = 0;
        for (XmlElement _xe : node.list) {
            seqCount +=1;
            if (_xe.tag.equals("Component")) {
                ComponentXML line = new ComponentXML();
                line.idepth = idepth + 1;
                line.iPositionSeqInGroup = seqCount;
                line.fatherInstance = this;
                line.isPositionalOutputStructure = isPositionalOutputStructure;
                line.isPostional = isPostional;
                line.recordDelimiter = recordDelimiter;
                line.elementDelimiter = elementDelimiter;
                line.subElementDelimiter = subElementDelimiter;
                line.isSuppressEmptyNodes = isSuppressEmptyNodes;
                line.codepage = codepage;
                line.setDefinitionFile(_xe);
                subLineElements.add(line);
            } else {//Elements
                Element element = new Element();
                element.fatherInstance = this;
                element.name = _xe.getAttributeVal("Name");
                element.tagXMLNodeName = element.name;
                element.isSuppressEmptyNodes = isSuppressEmptyNodes;
                element.recordDelimiter = recordDelimiter;
                element.elementDelimiter = elementDelimiter;
                element.subElementDelimiter = subElementDelimiter;
                element.codepage = codepage;
                element.sequenceInSegment = seqCount;
                element.idepth =  idepth + 1;
                element.iPositionSeqInGroup = seqCount;
                String len = _xe.getAttributeVal("Length");
                String positionOffset = _xe.getAttributeVal("PositionOffset");
                String minoccus = _xe.getAttributeVal("minOccurs");
                String minLen = _xe.getAttributeVal("MinLengthWithPad");
                if(DataUtil.isNotEmpty(len))
                    element.positionLength = Integer.parseInt(len);
                if(DataUtil.isNotEmpty(positionOffset))
                    element.positionOffset = Integer.parseInt(positionOffset);
                if(DataUtil.isNotEmpty(minLen))
                    element.minLengthWithPad = Integer.parseInt(minLen);
                // For elements, "unbounded" minOccurs becomes 999999.
                if(DataUtil.isNotEmpty(minoccus)){
                    minoccus = minoccus.equalsIgnoreCase("unbounded") ? "999999" : minoccus;
                    element.minOccurs = Integer.parseInt(minoccus);
                }
                element.lineType = DataType.Element;
                // Only SubField nodes become sub-elements, numbered by their index plus 1, so
                // other nodes still use up numbers; in [SubField, Note, SubField] the sub-fields
                // get 1 and 3.
                if(_xe.list != null){
                    for(int is = 0; is < _xe.list.size(); is+=1){
                        XmlElement _subXe = _xe.list.get(is);
                        if(_subXe != null && _subXe.tag.equals("SubField")){
                            Element subEle = new Element();
                            subEle.fatherInstance = element;
                            subEle.name = _subXe.getAttributeVal("Name");
                            subEle.tagXMLNodeName = subEle.name;
                            subEle.isSuppressEmptyNodes = isSuppressEmptyNodes;
                            subEle.recordDelimiter = recordDelimiter;
                            subEle.elementDelimiter = elementDelimiter;
                            subEle.subElementDelimiter = subElementDelimiter;
                            subEle.codepage = codepage;
                            subEle.sequenceInSegment = is+1;
                            subEle.idepth = element.idepth + 1;
                            subEle.iPositionSeqInGroup = is+1;
                            String _subLen = _subXe.getAttributeVal("Length");
                            String _positionOffset = _subXe.getAttributeVal("PositionOffset");
                            String _minLen = _subXe.getAttributeVal("MinLengthWithPad");
                            if(DataUtil.isNotEmpty(_subLen))
                                subEle.positionLength = Integer.parseInt(_subLen);
                            if(DataUtil.isNotEmpty(_positionOffset))
                                subEle.positionOffset = Integer.parseInt(_positionOffset);
                            if(DataUtil.isNotEmpty(_minLen))
                                subEle.minLengthWithPad = Integer.parseInt(_minLen);
                            subEle.lineType = DataType.Element;
                            if(element.subElementList == null)
                                element.subElementList = new ArrayList<Element>();
                            element.subElementList.add(subEle);
                        }
                    }
                }
                subLineElements.add(element);
            }
        }
    }

    /**
     * Fills only the direct Element children, looking each up by name. For an element with
     * sub-fields, the child node with the element's name is looked up and each sub-field is read
     * from it by name. Empty or null results leave the old value, and nested components are not
     * visited.
     */
    public void readFileContentToElements(XmlElement _xe){//Read all Elements
        if(subLineElements == null)
            return;
        for(DataBase cfd : subLineElements){
            if(cfd.lineType == DataType.Element){
                Element _e = (Element) cfd;
                if(_e.subElementList == null || _e.subElementList.size() == 0){
                    String _tmp = _xe.getEleVal(_e.name);
                    if(_tmp != null && _tmp.length() > 0){
                        _e.value = _tmp;
                    }
                } else{
                    for(Element _eee : _e.subElementList){
                        if(_eee.name.equals("TDT0804")){
                            print("ssss");
                        }
                        XmlElement _subEle = _xe.getSubElement(_e.name);
                        if(_subEle != null){
                            String _tmp = _subEle.getEleVal(_eee.name);
                            if(_tmp != null && _tmp.length() > 0){
                                _eee.value = _tmp;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Peeks at the first child without removing it; returns null when there is none.
     */
    public XmlElement tryBodyNextElement( XmlElement xe){
        if(xe.list == null || xe.list.size() == 0)
            return null;
        return xe.list.get(0);
    }

    /**
     * Returns null for a position out of range; xe.list must not be null here.
     */
    public XmlElement tryBodyNextElement( XmlElement xe, int pos){
        if(pos < 0 || xe.list.size() <= pos)
            return null;
        return xe.list.get(pos);
    }

    /**
     * Drops the first child and does nothing when the list is empty.
     */
    public void removeCurrentLine(XmlElement xe){
        if(xe.list == null || xe.list.size() == 0)
            return;
        xe.list.remove(0);
    }

    /**
     * Returns "" when nothing is left; otherwise returns the values of the first remaining child
     * only.
     */
    public String remainsBodyInfo(XmlElement xe){
        if(xe.list == null || xe.list.size() == 0)
            return "";
        return xe.list.get(0).getAllVals();
    }


    /**
     * Returns and removes the first child, or returns null when the list is empty.
     */
    public XmlElement readBodyNextLine(XmlElement xe){
        XmlElement ret = null;
        if(xe.list == null || xe.list.size() == 0)
            return null;
        else{
            ret = xe.list.get(0);
            xe.list.remove(0);
            return ret;
        }
    }


}
