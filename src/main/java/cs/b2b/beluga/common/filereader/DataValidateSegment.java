/*
 * Adds a segment's occurrence limits, a parse counter and its tags to DataValidateBase.
 */
package cs.b2b.beluga.common.filereader;

import java.util.ArrayList;
import java.util.List;

public class DataValidateSegment extends DataValidateBase {
	
	public int minOccurs = 0;
	public int maxOccurs = 0;
	public int parseCount = 0;
	public List<String> listTags = new ArrayList<String>();

}
