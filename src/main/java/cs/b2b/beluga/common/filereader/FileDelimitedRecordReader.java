/*
 * Splits fileBody into records on recordDelimiter, beginning at the inherited start offset. A
 * record is peeked, not consumed: tryNextRecordImpl caches it in currentWorkingString and records
 * where the next one begins in currentRecordPosition. Repeated peeks return the cached string.
 * tryNextRecord can skip EDIFACT UNE/UNZ or X12 GE/IEA records and blank lines, calling
 * passTryingRecord before each new peek.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.common.datahandle.DataUtil;

public class FileDelimitedRecordReader extends FileReaderBase {
	
	private String recordDelimiter = "\r\n";
	
	private String foreSightEdifactUNETag = "UNE";
	private String foreSightEdifactUNZTag = "UNZ";
	
	private String foreSightX12GETag = "GE";
	private String foreSightX12IEATag = "IEA";
	
	private boolean ediReadingIgnoreEmptyLine = false;
	
	public void setEdiReadingIgnoreEmptyLine(boolean flag) {
		this.ediReadingIgnoreEmptyLine = flag;
	}
	
	public void setRecordDelimiter(String recordDelimiter) {
		this.recordDelimiter = recordDelimiter;
	}
	
	/**
	 * isEdifact or isX12 is read at call time, so set the format first. With "+", the tag becomes
	 * "UNE+", so a record like "UNEX" no longer matches.
	 */
	public void setFieldDelimiter(String fieldDelimiter) {
		if (fieldDelimiter == null || fieldDelimiter.length() <= 0) {
			return;
		}
		if (this.isEdifact) {
			this.foreSightEdifactUNETag = "UNE" + fieldDelimiter;
			this.foreSightEdifactUNZTag = "UNZ" + fieldDelimiter;
		} else if (this.isX12) {
			this.foreSightX12GETag = "GE" + fieldDelimiter;
			this.foreSightX12IEATag = "IEA" + fieldDelimiter;
		}
	}
	
	public void setFileBody(String fileBody) {
		this.fileBody = fileBody;
	}
	
	public String tryNextRecord() {
		String returnStr = this.tryNextRecordImpl();
		// Skips at most 20 consecutive ignored tags. The blank-line loop below does not recheck
		// tags after skipping.
		if (this.isOutputForesightXML && returnStr != null) {
			for (int ic = 0; ic < 20; ic++) {
				if (returnStr == null) {
					break;
				}
				if (!this.isForesightIgnoreTags(returnStr)) {
					break;
				}
				this.passTryingRecord();
				returnStr = this.tryNextRecordImpl();
			}
		}
		if (this.ediReadingIgnoreEmptyLine) {
			while (true) {
				if (returnStr == null) {
					break;
				}
				if (returnStr.trim().length() != 0) {
					break;
				}
				this.passTryingRecord();
				returnStr = this.tryNextRecordImpl();
			}
		}
		return returnStr;
	}
	
	private String tryNextRecordImpl() {
		if (this.isFileEnd()) {
			return null;
		}
		if (this.currentWorkingString != null) {
			return this.currentWorkingString;
		}
		String str = null;
		// With "A\r\nB" and start 0, end is 1, the record is "A" and the next position is 3.
		this.end = this.fileBody.indexOf(this.recordDelimiter, this.start);
		if (this.end >= 0) {
			str = this.fileBody.substring(this.start, this.end);
			this.currentRecordPosition = this.end + this.recordDelimiter.length();
		} else {
			str = this.fileBody.substring(this.start);
			this.currentRecordPosition = this.fileBody.length();
		}
		this.currentWorkingString = str;
		return str;
	}
	
	public boolean isForesightIgnoreTags(String str) {
		if (this.isEdifact) {
			if (str.startsWith(this.foreSightEdifactUNETag) || str.startsWith(this.foreSightEdifactUNZTag)) {
				return true;
			}
		} else if (this.isX12) {
			if (str.startsWith(this.foreSightX12GETag) || str.startsWith(this.foreSightX12IEATag)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts from start, so a peeked but not passed record is included.
	 */
	public int remainsLineCountNoRead() {
		return DataUtil.recordCount(this.fileBody, this.start, this.recordDelimiter);
	}
	
}
