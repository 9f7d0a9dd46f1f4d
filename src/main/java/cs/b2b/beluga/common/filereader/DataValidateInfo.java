/*
 * Holds one line's number and text plus the validation entries added for it, kept in insertion
 * order.
 */
package cs.b2b.beluga.common.filereader;

import java.util.ArrayList;
import java.util.List;

public class DataValidateInfo {
	
	public int lineNumber = 0;
	public String lineContent = null;
	
	private List<DataValidateBase> listPossibleInvalidData = new ArrayList<DataValidateBase>();
	
	public void addPossibleInvalidData(DataValidateBase data) {
		this.listPossibleInvalidData.add(data);
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers show up here.
	 */
	public List<DataValidateBase> getBypassSeg() {
		return this.listPossibleInvalidData;
	}
	
}
