/*
 * Loads a flat file or a text body and cuts it into records held in a list that works as a queue.
 * Records come from fixed-length slices, from a configured segment delimiter, or from line breaks,
 * in that order of priority. Each constructor sets the split settings before parsing, because
 * setFileContent reads them. Callers look at a record with tryBodyNextLine and consume it with
 * removeCurrentLine or readBodyNextLine. lineCount counts only the removals done through
 * removeCurrentLine.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

// EDIFileParser: 读入未格式化的文本数据
public class FileReaderFlatFile {
	
	/**
	 * 不根据分隔符切割，就根据长度切割
	 */
	boolean splitRecordByPositional=false;
	/**
	 * Used only when splitRecordByPositional is true and this value is above zero; otherwise the
	 * body is split by delimiters.
	 */
	int splitLength=0;
	String segmentDelimiter;
	String elementDelimiter;
	String subElementDelimiter;
	String escapeChar;
	
	public int lineCount=0;//共处理了多少行；
	
	public FileReaderFlatFile(String uifFullFileName) throws Exception{
		this.readFile(uifFullFileName);
	}
	
	
	/**
	 * 直接读文本
	 * @param strbody
	 * @param splitRecordByPositional
	 * @param splitLength
	 * @throws Exception 
	 */
	public FileReaderFlatFile(String strbody,
			boolean splitRecordByPositional, int splitLength) throws Exception {
		this.splitRecordByPositional=splitRecordByPositional;
		this.splitLength=splitLength;
		this.setFileContent(strbody);
	}
	
	public FileReaderFlatFile(String uifFullFileName, String segmentDelimiter, String elementDelimiter,
			String subElementDelimiter, String escapeChar) throws Exception{
		// The delimiters must be assigned before readFile runs, since the split in setFileContent
		// depends on them.
		this.segmentDelimiter=segmentDelimiter;
		this.elementDelimiter=elementDelimiter;
		this.subElementDelimiter=subElementDelimiter;
		this.escapeChar=escapeChar;
		this.readFile(uifFullFileName);
	}
	
	List<String> listFileContentLines=new ArrayList<String>();
	/**
	 * 读UIFFile
	 * @param fileFullName
	 */
	public void  readFile(String fileFullName) throws Exception{
		String fileBody=FileUtil.readFileToString(fileFullName,null);
		this.setFileContent(fileBody);
	}

	/**
	 * 将文本拆分为行
	 * @param strbody
	 * @throws Exception 
	 */
	void setFileContent(String strbody) throws Exception{
		if(strbody==null)strbody="";
		this.listFileContentLines.clear();
		//table 一样的文件
		if(this.splitRecordByPositional&&(this.splitLength>0)){
			while(strbody.length()>0){
				String str=null;
				if(strbody.length() >= this.splitLength){
					str=strbody.substring(0,this.splitLength);
					strbody=strbody.substring(this.splitLength);
				}else{
					str=strbody;
					strbody="";
				}
				listFileContentLines.add(str);
			}
			return;
		}
		
		
		
		String[]lineInFiles=null;
		// This path runs only when the delimiter occurs after index 0. A null delimiter, or one
		// that appears only at the very start, falls through to line-break splitting.
		if(segmentDelimiter!=null&&(strbody.indexOf(segmentDelimiter)>0)){
			//需要转义字符了
			if(DataUtil.isNotEmpty(this.escapeChar)){
				// Escaping runs before the split and receives all three delimiters, so the split
				// works on the encoded text.
				strbody=DataUtil.escapeEncode(strbody, this.escapeChar, segmentDelimiter, elementDelimiter, subElementDelimiter);
			}
			// The delimiter is quoted, so "|" or "." splits as itself; trailing empty segments are
			// dropped.
			lineInFiles=strbody.split(Pattern.quote(segmentDelimiter));			
		}else if((strbody.indexOf("\r\n")>0))
			lineInFiles=strbody.split("\r\n");
		else if((strbody.indexOf("\n")>0))
			lineInFiles=strbody.split("\n");
		else if(strbody.length()>0)
			lineInFiles=new String[]{strbody};
		
		
		if(lineInFiles!=null)Collections.addAll(listFileContentLines,lineInFiles);
	}
	
	
	/**
	 * 读取下一行数据
	 * @return
	 */
	public String tryBodyNextLine(){
		if(listFileContentLines.size()==0)return "";
		else{
			String curStr=listFileContentLines.get(0);
			return curStr;
		}
	}
	public String tryBodyNextLine(int pos){
		if(pos<0||listFileContentLines.size()<=pos) return "";
		else{
			return listFileContentLines.get(pos);
		}
	}
	public void removeCurrentLine(){
		if(listFileContentLines.size()>0){
			listFileContentLines.remove(0);
			lineCount++;
		}
	}
	public String readBodyNextLine(){
	
		String ret="";
		while((ret!=null)&&(ret.equals("")))ret=readBodyNextLine(0);
		return ret;
	}
	String readBodyNextLine(int pos){

		String str=null;
		if(listFileContentLines.size()==0) return str;
			else{
			 str=listFileContentLines.get(pos);
			 listFileContentLines.remove(pos);
			 if(str==null)str="";
			return str;
		}
	}
}
