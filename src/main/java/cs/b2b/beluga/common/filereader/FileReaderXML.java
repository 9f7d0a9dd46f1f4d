/*
 * Parses XML text or a file into a tree of XmlElement rooted at xe, using DOM in setFileContent
 * and setFileContentByFileName or a SAX handler in setFileContentBySaxImpl. The class also keeps
 * per-transaction error records in a shared EDIProcessResult. That bookkeeping expects a call
 * order: first setEDIProcessResult, then for each transaction isNewTxnHandling, optional
 * setCurrentTxnCtrlNum and addInvalidLineData calls, and finishTxn. Errors added while no
 * transaction sequence is set are recorded under sequence 0, which hasFatalInvalidData treats as a
 * file-level error.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.api.InvalidLine;
import cs.b2b.beluga.api.TxnValidateInfo;
import cs.b2b.beluga.common.datahandle.ComponentXML;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.FileUtil;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// EDIFileParser: 读入未格式化的 xml 数据
public class FileReaderXML {
	 /**
	  * Root of the parsed tree; each parse replaces it.
	  */
	 public XmlElement xe=null;
	/**
	 * 文件中的交易数量
	 */
	public int handlingTxnCount=0;//被处理的交易数；
	// 记录错误行信息
	protected EDIProcessResult ediResult = null;//记录所有错误行的信息；
	protected String currentTxnControlNumber=null;
	/**
	 * Error entry for the current transaction, created on its first invalid line; null means no
	 * error has been recorded yet.
	 */
	protected TxnValidateInfo currentTxnInfo=null;
	protected int txnSequence=0;//当前交易的序号；

	/**
	 * 当前交易是否没有错误信息
	 * @return
	 */
	public boolean isSuccessTxn(){
		// Returns true until addInvalidLineData has run in the current transaction.
		if(currentTxnInfo==null){
			return true;
		}else return false;
	}
	/**
	 * 是否包含文件级的错误
	 * @return
	 */
	public boolean hasFatalInvalidData(){
		// With no result object attached this reports fatal. Otherwise it is fatal when any entry
		// has sequence 0 or when every counted transaction failed: total 3 with fail 3 gives true,
		// and total 3 with fail 2 gives false.
		if(this.ediResult==null) return true;
		if((this.ediResult.invalidateInfos==null)||(this.ediResult.invalidateInfos.size()==0))  return false;
		for(TxnValidateInfo ii:this.ediResult.invalidateInfos){
			if(ii.txnSequence==0)  return true;
		}
		//如果被处理的所有交易都出错了；
		if((ediResult.txnTotalCount>0)&&(ediResult.txnFailCount == ediResult.txnTotalCount))return true;
		
		//还是返回false
		return false;
	}

	/**
	 * 设置结果参数指针
	 * @return
	 */
	public void setEDIProcessResult(EDIProcessResult data){
		this.ediResult=data;
	}
	/**
	 * 获取结果参数指针
	 * @return
	 */
	public EDIProcessResult getEDIProcessResult(){
		return this.ediResult;
		
	}

	/**
	 * 错误行信息
	 * @return
	 */
	public void addInvalidLineData(String invalidData) {
		 // ediResult must already be set, since it is dereferenced below. Empty text is ignored.
		 // All invalid lines of one transaction share one TxnValidateInfo, which is added to the
		 // result once, when it is created.
		 if(DataUtil.isEmpty(invalidData)) return;
		InvalidLine _invalidLine = new InvalidLine();
		_invalidLine.invalidDescriptions = new ArrayList<String>();
		_invalidLine.invalidDescriptions.add(invalidData);
		if(ediResult.invalidateInfos==null)ediResult.invalidateInfos=new ArrayList<TxnValidateInfo>();
		if(currentTxnInfo==null){
			currentTxnInfo=new TxnValidateInfo();
			// The control number may still be null here; a later setCurrentTxnCtrlNum writes it
			// onto this same object.
			currentTxnInfo.ediControlNumber = this.currentTxnControlNumber;
			currentTxnInfo.txnSequence=txnSequence;
			ediResult.invalidateInfos.add(currentTxnInfo);
		}
		if(currentTxnInfo.invalidLines==null)currentTxnInfo.invalidLines=new ArrayList<InvalidLine>();
		currentTxnInfo.invalidLines.add(_invalidLine);
	}
	// 交易通知函数
	public void isNewTxnHandling(int txnSeq){
		currentTxnControlNumber = null;
		currentTxnInfo=null;
		txnSequence=txnSeq;
	}
	// 交易通知函数
	public void setCurrentTxnCtrlNum(String num){
		if((num!=null)&&(num.trim().length()>0)){
			//处理 P%P 中的控制号码 -- 如 100810101%100810101#100810101
			if(num.indexOf("%")!=num.lastIndexOf("%")){
				num=num.substring(0,num.indexOf("%"))+num.substring(num.lastIndexOf("%")+1);
			}
			if(currentTxnInfo!=null)currentTxnInfo.ediControlNumber = num;
			currentTxnControlNumber = num;
		}	
	}
	public void finishTxn(boolean isSuccess){
		// Counts the transaction and then resets the state, so errors added before the next
		// isNewTxnHandling fall under sequence 0.
		if(isSuccess)ediResult.txnSuccessCount += 1;
		else ediResult.txnFailCount += 1;
		ediResult.txnTotalCount += 1;
		currentTxnControlNumber = null;
		txnSequence=0;
		currentTxnInfo=null;
	}


	/**
	 * Reads the file as UTF-8 text and parses it with DOM.
	 */
	public FileReaderXML(String xmlFullFileName) throws Exception{
		this.readFile(xmlFullFileName);
	}
	/**
	 * The overload that is called decides the parse path. This one uses SAX on the text, the
	 * boolean one uses DOM on the text, and the two-boolean one uses DOM directly on the file
	 * name.
	 */
	public FileReaderXML(String strbody,String isSaxImpl) throws Exception{
		this.setFileContentBySaxImpl(strbody);
	}
	public FileReaderXML(String strbody,boolean isContent) throws Exception{
		this.setFileContent(strbody);
	}
	public FileReaderXML(String xmlFullFileName,boolean isFile,boolean directlyByFile) throws Exception{
		this.setFileContentByFileName(xmlFullFileName);
	}
	
	/**
	 * 读Xml文件
	 * @param fileFullName
	 */
	public void  readFile(String fileFullName) throws Exception{
		String fileBody=FileUtil.readFileToString(fileFullName,"utf-8");
		this.setFileContent(fileBody);
	}
	//按节点扫描
	void getEDIFileContent(String xmlStrBody,ComponentXML configXml) throws Exception{
		DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
		// These features stop the parser from loading external entities and external DTDs named in
		// the input.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is=new InputSource(new StringReader(xmlStrBody));
		Document _doc = db.parse(is);
		// Normalizing merges adjacent text nodes, which the single-text-child test in the tree
		// walk relies on.
		_doc.getDocumentElement().normalize();
		NodeList docNodeList=_doc.getChildNodes();
		StringBuilder sb=new StringBuilder();
		// A document has exactly one root element, so only that element is walked; top-level
		// comments and processing instructions are skipped.
		for (int di=0;di<docNodeList.getLength();di++){
			Node loopNode=docNodeList.item(di);
			if(loopNode.getNodeType() == Node.ELEMENT_NODE){
				int idepth=1;
				int iPositionSeqInGroup=1;
				this.parseNodeByParams(loopNode, idepth, iPositionSeqInGroup, configXml, sb);
			}
		}
		dbf=null;
	}
	public static void parseNodeByParams(Node node,
			int idepth, int iPositionSeqInGroup,
			ComponentXML configXml,StringBuilder sb) throws Exception{
		String tag=node.getNodeName();
		// Each node is looked up in the configuration by depth, position among its element
		// siblings, and tag name.
		DataBase _db=configXml.getComXmlByParams(idepth, iPositionSeqInGroup, tag);
		if(_db instanceof ComponentXML){
			
		}else if(_db instanceof Element){
			
		}else{
			//不存在的Tag节点
		}
		
		// Only element children advance this counter, so whitespace text between tags does not
		// shift positions. The depth is passed on unchanged to the children.
		int iIdxInGroup=0;//子元素节点的序号
		
		NodeList nodeList=node.getChildNodes();
		//不读具体组的了，所有子节点
		for (int i=0;i<nodeList.getLength();i++){
			Node _node=nodeList.item(i);
			short _nodeType=_node.getNodeType();	
			
			if(_nodeType == Node.ELEMENT_NODE){
				if((_node.getFirstChild() != null) &&
						_node.getFirstChild().getNodeType() == Node.TEXT_NODE &&
						(_node.getFirstChild().getNodeValue() != null) &&
						_node.getFirstChild().getNextSibling()==null){
					iIdxInGroup++;
					parseNodeByParams(_node, idepth, iIdxInGroup, configXml,sb);
				}else{
					iIdxInGroup++;
					// recursive to next node
					parseNodeByParams(_node,idepth, iIdxInGroup, configXml,sb);
				}
			}
		}
	}
	void setFileContentBySaxImpl(String xmlStrBody) throws Exception{
		SAXParserFactory saxfac=SAXParserFactory.newInstance();
		saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser=saxfac.newSAXParser();
		// The text is read as characters, as in setFileContent, so no charset comes between.
		InputSource ins=new InputSource(new StringReader(xmlStrBody));
		XmlElementBuilder xebuilder=new XmlElementBuilder();
		saxParser.parse(ins,xebuilder);
		// The tree is whatever the handler built during the parse.
		xe=xebuilder.getElement();
		
	}
	void setFileContent(String xmlStrBody) throws Exception{
		DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is=new InputSource(new StringReader(xmlStrBody));
		Document _doc = db.parse(is);
		_doc.getDocumentElement().normalize();
		
		NodeList docNodeList=_doc.getChildNodes();
		for (int di=0;di<docNodeList.getLength();di++){
			Node loopNode=docNodeList.item(di);
			if(loopNode.getNodeType() == Node.ELEMENT_NODE){
				// The root gets depth 1 and position 1; its children count up from there.
				xe=new XmlElement();
				xe.idepth=1;
				xe.iPositionSeqInGroup=1;
				xe.iRealPositionInSegment=1;
				this.parseNode(loopNode, xe);
			}
		}
		dbf=null;
		
	}
	void setFileContentByFileName(String fileName) throws Exception{
		DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The string is passed to the parser as a URI, and the parser reads the file itself.
		Document _doc =db.parse(fileName);	//直接根据文件来吧
		_doc.getDocumentElement().normalize();
		NodeList docNodeList=_doc.getChildNodes();
		for (int di=0;di<docNodeList.getLength();di++){
			Node loopNode=docNodeList.item(di);
			if(loopNode.getNodeType() == Node.ELEMENT_NODE){
				xe=new XmlElement();
				xe.idepth=1;
				
				xe.iPositionSeqInGroup=1;
				this.parseNode(loopNode, xe);
			}
		}
		dbf=null;
		
	}
	
	/**
	 * Fills xe from node: its tag, a fresh child list and its attributes. Then one child is
	 * created for each element child; other node types are ignored.
	 */
	public static void parseNode(Node node,XmlElement xe) throws Exception{
		xe.tag = node.getNodeName();
		xe.list = new ArrayList<XmlElement>();
		//属性；
		NamedNodeMap atts=node.getAttributes();
		for (int k=0; (atts!=null)&&(k<atts.getLength());k++){
			Node _an=atts.item(k);
			if(_an!=null){
				xe.addAttribute(_an.getNodeName(), _an.getNodeValue());
			}
		}
		NodeList nodeList=node.getChildNodes();
		for (int i=0;i<nodeList.getLength();i++){
			Node _node=nodeList.item(i);
			short _nodeType=_node.getNodeType();
			String _nodeName=_node.getNodeName();
			if(_nodeType == Node.ELEMENT_NODE){
				// A node is a leaf when it has exactly one child and that child is text, as in
				// <a>1</a>. A leaf gets its tag, value and attributes here and is not recursed
				// into.
				if(
						(_node.getFirstChild() != null) &&
						_node.getFirstChild().getNodeType() == Node.TEXT_NODE &&
						(_node.getFirstChild().getNodeValue() != null) && 
						_node.getFirstChild().getNextSibling()==null){
					// deep to last node of tree
					String _nodeVal=_node.getFirstChild().getNodeValue();
					XmlElement _newXe=new XmlElement();
					_newXe.idepth=xe.idepth+1;
					_newXe.tag=_nodeName;
					_newXe.val=_nodeVal;
					NamedNodeMap _atts=_node.getAttributes();
					for (int k=0; (_atts!=null)&&(k<_atts.getLength());k++){
						_newXe.addAttribute(_atts.item(k).getNodeName(), _atts.item(k).getNodeValue());
					}
					// Positions are 1-based among the element children added so far. For
					// <r><a>1</a><b><c/></b></r>, a gets 1 and b gets 2.
					_newXe.iPositionSeqInGroup=xe.list.size()+1;
					_newXe.iRealPositionInSegment = xe.list.size()+1;
					_newXe.fatherInstance=xe;
					
					// Built and append new built XmlElement into current target  
					xe.list.add(_newXe);
				}else{
					// Covers non-leaf nodes, including empty elements like <e/> and mixed content.
					// The recursive call sets the tag, the list and the attributes.
					XmlElement _newXe=new XmlElement();
					_newXe.idepth=xe.idepth+1;
					_newXe.iPositionSeqInGroup=xe.list.size()+1;
					_newXe.iRealPositionInSegment = xe.list.size()+1;
					_newXe.fatherInstance=xe;
					xe.list.add(_newXe);
					// getTextContent joins the text of all descendants, so a parent's val holds
					// its children's text run together, whitespace included.
					_newXe.val=_node.getTextContent();
					// recursive to next node
					parseNode(_node,_newXe);
				}
			}
		}
	}

}
