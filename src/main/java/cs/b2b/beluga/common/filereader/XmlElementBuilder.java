/*
 * Builds an XmlElement tree from SAX events. Each start tag adds a child under the current working
 * element, recording its depth and its 1-based position among its siblings. Each end tag moves
 * back to the father. Text is stored as a value only when the end tag matches the latest start
 * tag, that is, for leaf elements. getElement returns the root once parsing is done.
 */
package cs.b2b.beluga.common.filereader;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlElementBuilder extends DefaultHandler {

	XmlElement rootXml = new XmlElement();
	XmlElement workingXml = new XmlElement();
	int iWorkingDepth = 0;
	/**
	 * Depth of the last closed element. It equals iWorkingDepth, which stays 1, only once the root
	 * has closed, and after that start tags are ignored.
	 */
	int iWorkingDepthClosed = 0;
	int iWorkingSeqInGroup = 0;
	
	String workingVal = null;
	String startTag = "";
	String endTag = "";
	
	public XmlElement getElement(){
		return this.rootXml;
	}
	
	@Override
	public void startDocument() throws SAXException {
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}
	
	
	@Override
	public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
		
		if(qName == null || qName.length() <= 0){
			return;
		}
		
		startTag = qName;
		workingVal = null;
		
		if(iWorkingDepth == 0){
			
			rootXml.tag = qName;
			rootXml.idepth = 1;
			rootXml.iPositionSeqInGroup = 1;
			iWorkingDepth = 1;
			iWorkingDepthClosed = 0;
			
			workingXml = rootXml;
			
		} else if(iWorkingDepth != iWorkingDepthClosed){
			
			//add a new child under the current element; skipped once the root has been closed
		
			XmlElement _ele = new XmlElement();
			
			_ele.fatherInstance = workingXml;
			_ele.tag = qName;
			_ele.idepth = workingXml.idepth + 1;
			
			if(workingXml.list == null){
				workingXml.list = new ArrayList<XmlElement>();
			}
			
			workingXml.list.add(_ele);
			_ele.iPositionSeqInGroup = workingXml.list.size();
			
			workingXml = _ele;
			
		} 
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException{
		
		if(qName == null || qName.length() <= 0){
			return;
		}
		
		iWorkingDepthClosed = workingXml.idepth;
		
		// Parent elements normally get no value, because a child start tag has replaced startTag
		// in between. workingVal is not cleared at end tags, though.
		if(startTag.equals(qName)){
			workingXml.val = workingVal;
		}
		
		// When the root closes, workingXml becomes its null father.
		workingXml = (XmlElement) workingXml.fatherInstance; // set workingXML to father node
		
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{
		
		String v = new String(ch, start, length);
		
		// SAX may deliver one text in several pieces, so the pieces are joined.
		workingVal = workingVal == null ? v : workingVal + v;
		
	}

	
}
