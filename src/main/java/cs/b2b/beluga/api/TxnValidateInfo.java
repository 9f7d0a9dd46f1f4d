/*
 * Identity and invalid lines of one failed transaction; each line becomes an error of a REJECTED
 * entry.
 */
package cs.b2b.beluga.api;

import java.util.List;

public class TxnValidateInfo {
	public int txnSequence;
	public List<InvalidLine> invalidLines;
	
	public String ediControlNumber;
	public String ediMessageType;
	public String ediVersion;
	public String ediRelease;
	public String ediAgency;
	public String ediAssociationAssignedCode;
}
