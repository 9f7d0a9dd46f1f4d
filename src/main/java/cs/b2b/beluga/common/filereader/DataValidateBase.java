/*
 * Common public fields that DataValidateItem and DataValidateSegment inherit; no behaviour.
 */
package cs.b2b.beluga.common.filereader;

public class  DataValidateBase {
	
	public String fatherTag = null;
	public boolean isNoted = false;
	public String invalidateDesc = null;
	public String ediContent = null;

}
