/*
 * Carries the outcome of one EDI conversion: envelope values read, transaction counts, output
 * text, and success and validation details for each transaction.
 */
package cs.b2b.beluga.api;

import java.util.List;

public class EDIProcessResult {
	/**
	 * Compared case-insensitively with "xml2edi" and "edi2xml" to choose message wording.
	 */
	public String action = "edi2xml";
	public boolean hasFatalError;
	public StringBuilder outputString = new StringBuilder();
	public int txnTotalCount;
	public int txnSuccessCount;
	public int txnFailCount;
	public String ediSender;
	public String ediSenderQualifier;
	public String ediReceiver;
	public String ediReceiverQualifier;
	public String ediInterchangeControlNumber;
	public String ediAckRequired;
	public String ediUsageIndicator;
	public String ediVersion;
	public String ediRelease;
	public String ediAgency;
	public String ediAssociationAssignedCode;
	public String ediGroupControlNumber;
	public String ediGroupFunctionalCode;

	public List<TxnSuccessInfo> successInfos;
	public List<TxnValidateInfo> invalidateInfos;

}
