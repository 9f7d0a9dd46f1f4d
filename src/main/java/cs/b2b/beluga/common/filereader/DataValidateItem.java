/*
 * Adds per-element details to DataValidateBase: name, type, length limits, measured length,
 * positions and one flag per failed check. All start as zero, null or false.
 */
package cs.b2b.beluga.common.filereader;

public class DataValidateItem extends DataValidateBase {
	
	public String name = null;
	public String dataType = null;
	public int minLen = 0;
	public int maxLen = 0;
	public boolean isLessMinLengthReq = false;
	public boolean isOverMaxLengthReq = false;
	public boolean isContainsInvalidChar = false;
	public boolean isInvalidDataType = false;
	public boolean isUnexpectedMoreElementFound = false;
	public int valueLength = 0;
	public int fieldPosition = 0;
	public int compositePosition = 0;
	
}
