/*
 * Splits a text body into lines and serves them as a queue: tryBodyNextLine looks at a line
 * without removing it, readBodyNextLine and removeCurrentLine take the first line off, and
 * getLinesCount reports how many are left. The tab delimiter is only stored and returned here;
 * this class never splits lines into cells.
 */
package cs.b2b.beluga.common.filereader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// EDIFileParser: 读入未格式化的 工作薄数据
public class FileReaderExcel {
	public FileReaderExcel() {}
	/**
	 * 构造时就分析
	 * @param strbody
	 * @param isContent : unuse
	 * @throws Exception 
	 */
	public FileReaderExcel(String strbody,boolean isContent) throws Exception {
		this.setFileContent(strbody);
	}
	
	List<String> listFileContentLines = new ArrayList<String>();
	/**
	 * csv 文件的分隔符
	 */
	String csvDelimiter="\t";
	public String getCsvDelimiter() {
		return csvDelimiter;
	}
	public void setCsvDelimiter(String csvDelimiter) {
		this.csvDelimiter = csvDelimiter;
	}
	
	/**
	 * 分析文本
	 * @param strbody
	 * @throws Exception 
	 */
	void setFileContent(String  strbody) throws Exception {
		String[]lineInFiles=null;
			// "\r\n" is checked before "\n", and a separator found only at index 0 does not count.
			// Text with no separator becomes one line, and empty text gives no lines. String.split
			// drops trailing empty lines, so "a\r\nb\r\n" gives two lines.
			if((strbody.indexOf("\r\n")>0))
		lineInFiles=strbody.split("\r\n");
		else if((strbody.indexOf("\n")>0))
			lineInFiles=strbody.split("\n");
		else if(strbody.length()>0)
			lineInFiles=new String[]{strbody};
		listFileContentLines.clear();
		if(lineInFiles!=null)Collections.addAll(listFileContentLines,lineInFiles);
	}
	
	public int getLinesCount(){
		return this.listFileContentLines.size();
	}
	/**
	 * 读取下一行数据
	 * @return
	 */
	public String tryBodyNextLine(){
		if(listFileContentLines.size()==0)return "";
		else{
			return listFileContentLines.get(0);
		}
	}
	public String tryBodyNextLine(int pos){
		if(pos<0||listFileContentLines.size()<=pos) return "";
		else{
			return listFileContentLines.get(pos);
		}
	}
	public void removeCurrentLine(){
		// On an empty list ArrayList.remove(0) throws IndexOutOfBoundsException, so check
		// getLinesCount first.
		listFileContentLines.remove(0);
	}
	public String readBodyNextLine(){
		String ret=null;
		while((ret==null)&&(listFileContentLines.size()>0))ret=readBodyNextLine(0);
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
