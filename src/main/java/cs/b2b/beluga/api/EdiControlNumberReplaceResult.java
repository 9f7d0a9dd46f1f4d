/*
 * Holds the body with control macros replaced, the numbers written, and the raw inputs.
 */
package cs.b2b.beluga.api;

public class EdiControlNumberReplaceResult {
	
	public String outputEdiControlNumber;
	public String outputEdiFirstTxnCtrlNum;
	public String outputEdiBody;
	public long originInputCtrlNum = 0;
	public long originInputGroupCtrlNum = 0;
	

}
