/*
 * Cuts fileBody into fixed-width records of recordLength characters from start. Peeking caches the
 * record in currentWorkingString and sets currentRecordPosition, the same as the delimited reader.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.common.datahandle.DataUtil;

public class FilePositionalRecordReader extends FileReaderBase {
	
	private int recordLength = 1;
	
	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}
	
	public void setFileBody(String fileBody) {
		this.fileBody = fileBody;
	}
	
	public String tryNextRecord() {
		if (this.isFileEnd()) {
			return null;
		}
		if (this.currentWorkingString != null) {
			return this.currentWorkingString;
		}
		int readLen = this.recordLength;
		// The final record may be short: with length 10, a 25-character body and start 20, readLen
		// is 5.
		if (this.start + this.recordLength > this.fileBody.length()) {
			readLen = this.fileBody.length() - this.start;
		}
		String str = this.fileBody.substring(this.start, this.start + readLen);
		this.currentRecordPosition = this.start + readLen;
		this.currentWorkingString = str;
		return str;
	}
	
	public int remainsLineCountNoRead() {
		return DataUtil.recordCountByLength(this.fileBody, this.start, this.recordLength);
	}
	
}
