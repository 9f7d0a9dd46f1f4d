/*
 * Identity of one transaction that passed validation, emitted as an ACCEPTED acknowledgment entry.
 */
package cs.b2b.beluga.api;

public class TxnSuccessInfo {
	public int txnSequence;
	public String ediControlNumber;
	public String ediMessageType;
	public String ediVersion;
	public String ediRelease;
	public String ediAgency;
	public String ediAssociationAssignedCode;
}
