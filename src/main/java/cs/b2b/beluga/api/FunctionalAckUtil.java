/*
 * Builds a functional acknowledgment as a formatted XML string from an EDIProcessResult. The
 * header swaps sender and receiver and takes one overall action code from the result's counts.
 * Each invalid transaction becomes a REJECTED entry with one error per invalid line, and each
 * successful one becomes an ACCEPTED entry. Entries are gathered in a map keyed by transaction
 * sequence and emitted in ascending key order, then marshalled with JAXB. Each call builds its own
 * factory, map and context, so calls share no state.
 */
package cs.b2b.beluga.api;

import cs.b2b.beluga.ack.functionalack.javabean.FAxmlFactory;
import cs.b2b.beluga.ack.functionalack.javabean.FunctionalAcknowlegment;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.filereader.DataValidateBase;
import cs.b2b.beluga.common.filereader.DataValidateItem;
import cs.b2b.beluga.common.filereader.DataValidateSegment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FunctionalAckUtil {

	/**
	 * Action codes written to the header and to each transaction entry.
	 */
	static final String ACTION_ACCEPTED = "ACCEPTED";
	static final String ACTION_REJECTED = "REJECTED";
	static final String ACTION_PARITIALLY_ACCEPTED="PARITIALLY ACCEPTED";
	
	/**
	 * Field error codes, chosen from the flags of a DataValidateItem.
	 */
	static final String FIELD_ERROR_UNEXPECTED_ELEMENT = "unexpected element found";
	static final String FIELD_ERROR_INVALID_CHAR = "invalid character";
	static final String FIELD_ERROR_INVALID_DATATYPE = "invalid datatype";
	static final String FIELD_ERROR_TOO_SHORT = "too short";
	static final String FIELD_ERROR_TOO_LONG = "too long";
	
	/**
	 * Segment error codes, chosen from a DataValidateSegment's parse count against its minimum and
	 * maximum occurrences.
	 */
	static final String SEGMENT_ERROR_MISSING = "missing";
	static final String SEGMENT_ERROR_LOOP_LESS_MIN = "loop less then minimum";
	static final String SEGMENT_ERROR_LOOP_OVER_MAX = "loop over maximum";
	
	/**
	 * Returns an empty string for a null result; a non-empty msgReqId is trimmed into the header
	 * remark.
	 */
	public String generateFAXmlWithMsgReqId(EDIProcessResult result,String msgReqId) throws Exception{
		if (result == null)
			return "";

		String xml = "";
		FAxmlFactory factory = new FAxmlFactory();
		FunctionalAcknowlegment faRoot = factory.createFunctionalAcknowlegment();

		faRoot.setInformation(factory.createFunctionalAcknowlegmentInformation());
		// The acknowledgment goes back to whoever sent the EDI, so the original receiver becomes
		// its sender and the original sender its receiver.
		faRoot.getInformation().setSenderQualifier(result.ediReceiverQualifier);
		faRoot.getInformation().setSenderId(result.ediReceiver);
		faRoot.getInformation().setReceiverQualifier(result.ediSenderQualifier);
		faRoot.getInformation().setReceiverId(result.ediSender);
		faRoot.getInformation().setOrigin(factory.createFunctionalAcknowlegmentInformationOrigin());
		faRoot.getInformation().getOrigin().setInterchangeControlNumber(result.ediInterchangeControlNumber);
		// Group control number and functional code are left unset when empty.
		if (DataUtil.isNotEmpty(result.ediGroupControlNumber))
			faRoot.getInformation().getOrigin().setGroupControlNumber(result.ediGroupControlNumber);
		if (DataUtil.isNotEmpty(result.ediGroupFunctionalCode))
			faRoot.getInformation().getOrigin().setFunctionalIdentifierCode(result.ediGroupFunctionalCode);
		
		// These local counts come from the list sizes and only feed the received-transaction
		// number; the action decision below uses the result's own count fields.
		int txnSuccessCount = result.successInfos==null?0:result.successInfos.size();
		int txnFailCount = result.invalidateInfos==null?0:result.invalidateInfos.size();
		// Example: total 5 and success 3 gives PARITIALLY ACCEPTED with 3 accepted. Total 5 and
		// success 5 gives ACCEPTED. A total of 0 with success 2 also falls through to ACCEPTED.
		// Success 0, or any fatal error, gives REJECTED with 0 accepted.
		if (result.txnSuccessCount == 0 || result.hasFatalError ){
			faRoot.getInformation().setAcitonCode(ACTION_REJECTED);
			faRoot.getInformation().setNumberOfAcceptedTxn(0L);
		}else{
			if (result.txnTotalCount>0 && result.txnTotalCount != result.txnSuccessCount){
				faRoot.getInformation().setAcitonCode(ACTION_PARITIALLY_ACCEPTED);
				faRoot.getInformation().setNumberOfAcceptedTxn(result.txnSuccessCount);
			}else if (result.txnFailCount == 0 && result.txnTotalCount>0 && result.txnSuccessCount == result.txnTotalCount){
				faRoot.getInformation().setAcitonCode(ACTION_ACCEPTED);
				faRoot.getInformation().setNumberOfAcceptedTxn(result.txnSuccessCount);
			}else{
				faRoot.getInformation().setAcitonCode(ACTION_ACCEPTED);
				faRoot.getInformation().setNumberOfAcceptedTxn(result.txnSuccessCount);
			}
		}
		// Example: 2 success infos and 1 invalid info report 3 received, whatever txnTotalCount
		// says.
		faRoot.getInformation().setNumberOfReceivedTxn(txnSuccessCount+txnFailCount);
		faRoot.getInformation().setTotalNumberOfTxn(result.txnTotalCount);
		if(DataUtil.isNotEmpty(msgReqId))
			faRoot.getInformation().setRemark("Original EDI MSGID: " + msgReqId.trim() + "||");
		
		// Keyed by transaction sequence so that the final list can be sorted by it, regardless of
		// insertion order.
		HashMap<Long,FunctionalAcknowlegment.Transactions> allFATxns = new HashMap<Long,FunctionalAcknowlegment.Transactions>();

		List<TxnValidateInfo> invalids = result.invalidateInfos;
		for (int i = 0; invalids!=null && i < invalids.size(); i++) {
			TxnValidateInfo ok = invalids.get(i);
			// Null entries are skipped and produce no transaction.
			if (ok == null)
				continue;

			FunctionalAcknowlegment.Transactions txn = factory.createFunctionalAcknowlegmentTransactions();
			txn.setOrigin(factory.createFunctionalAcknowlegmentTransactionsOrigin());
			txn.getOrigin().setSequence(ok.txnSequence);
			txn.getOrigin().setControlNumber(ok.ediControlNumber==null?"":ok.ediControlNumber);
			txn.getOrigin().setMessageType(ok.ediMessageType==null?"":ok.ediMessageType);
			// Each identity field prefers the transaction's own value, falls back to the
			// interchange-level value in the result, and stays unset when both are empty.
			if (DataUtil.isNotEmpty(ok.ediVersion))
				txn.getOrigin().setVersion(ok.ediVersion);
			else if (DataUtil.isNotEmpty(result.ediVersion))
				txn.getOrigin().setVersion(result.ediVersion);
			if (DataUtil.isNotEmpty(ok.ediRelease))
				txn.getOrigin().setRelease(ok.ediRelease);
			else if (DataUtil.isNotEmpty(result.ediRelease))
				txn.getOrigin().setRelease(result.ediRelease);
			if (DataUtil.isNotEmpty(ok.ediAgency))
				txn.getOrigin().setAgency(ok.ediAgency);
			else if (DataUtil.isNotEmpty(result.ediAgency))
				txn.getOrigin().setAgency(result.ediAgency);
			if (DataUtil.isNotEmpty(ok.ediAssociationAssignedCode))
				txn.getOrigin().setAssociationAssignedCode(ok.ediAssociationAssignedCode);
			else if (DataUtil.isNotEmpty(result.ediAssociationAssignedCode))
				txn.getOrigin().setAssociationAssignedCode(result.ediAssociationAssignedCode);

			txn.setActionCode(ACTION_REJECTED);
			List<InvalidLine> lines = ok.invalidLines;
			// Each invalid line yields exactly one Errors entry, positioned at the line's number
			// within the transaction, even when it carries no validation objects.
			for (int j = 0; lines!=null && j < lines.size(); j++) {
				InvalidLine line = lines.get(j);

				List<DataValidateBase> invalidDatas = line.invalidOriginObjects;
				FunctionalAcknowlegment.Transactions.Errors error = factory.createFunctionalAcknowlegmentTransactionsErrors();
				error.setSegment(factory.createFunctionalAcknowlegmentTransactionsErrorsSegment());
				error.getSegment().setPosition(line.lineNumberInCurrentTxn);
				txn.getErrors().add(error);
				for (int k = 0; invalidDatas!=null && k < invalidDatas.size(); k++) {
					DataValidateBase _base = invalidDatas.get(k);
					if (_base instanceof DataValidateSegment) {
						DataValidateSegment seg = (DataValidateSegment) _base;
						// When a line holds several validation objects, later ones overwrite the
						// segment ID and error code, and the last one wins.
						error.getSegment().setID(seg.listTags==null||seg.listTags.isEmpty()? "": seg.listTags.get(0));
						// Example: min 1 and parse 0 gives missing. Min 2 and parse 1 gives less
						// than minimum. Max 3 and parse 4 gives over maximum. If none of these
						// holds, no error code is set.
						if (seg.minOccurs>0 && seg.parseCount==0)
							error.getSegment().setErrorCode(SEGMENT_ERROR_MISSING);
						else if (seg.parseCount<seg.minOccurs)
							error.getSegment().setErrorCode(SEGMENT_ERROR_LOOP_LESS_MIN);
						else if (seg.parseCount>seg.maxOccurs)
							error.getSegment().setErrorCode(SEGMENT_ERROR_LOOP_OVER_MAX);
					} else if (_base instanceof DataValidateItem) {
						DataValidateItem item = (DataValidateItem) _base;
						// The segment ID is the item's fatherTag and name concatenated. Each item
						// adds one more Field to the same segment.
						error.getSegment().setID(item.fatherTag + item.name);
						FunctionalAcknowlegment.Transactions.Errors.Segment.Field field = factory.createFunctionalAcknowlegmentTransactionsErrorsSegmentField();
						field.setPosition(item.fieldPosition);
						if (item.compositePosition>0)
							field.setCompositePosition((long) item.compositePosition);
						// Only the first true flag is reported, in the order invalid character,
						// datatype, too short, too long, unexpected element. With no flag set, the
						// field has no error code.
						if (item.isContainsInvalidChar)
							field.setErrorCode(FIELD_ERROR_INVALID_CHAR);
						else if (item.isInvalidDataType)
							field.setErrorCode(FIELD_ERROR_INVALID_DATATYPE);
						else if (item.isLessMinLengthReq)
							field.setErrorCode(FIELD_ERROR_TOO_SHORT);
						else if (item.isOverMaxLengthReq)
							field.setErrorCode(FIELD_ERROR_TOO_LONG);
						else if (item.isUnexpectedMoreElementFound)
							field.setErrorCode(FIELD_ERROR_UNEXPECTED_ELEMENT);
						field.setOrigData(item.ediContent);
						field.setRemark(item.invalidateDesc);

						error.getSegment().getField().add(field);
					}
				}
			}
			
			// find a free key when the sequence is already taken
			long key = ok.txnSequence;
			// A taken sequence is moved to 50002, then 50003 and so on, until a free key is found.
			// Example: two invalid transactions with sequence 1 end up at keys 1 and 50002.
			// Probing stops once innerCount reaches 100000.
			int innerCount = 2;
			while (allFATxns.containsKey(key)){
				key = 50000+innerCount;
				innerCount ++;
				if (innerCount>=100000)
					break;
			}
			allFATxns.put(key, txn);
		}

		List<TxnSuccessInfo> successes = result.successInfos;
		// With a fatal error this loop does not run, so only rejected transactions are listed.
		for (int i = 0; !result.hasFatalError && successes!=null && i < successes.size(); i++) {
			TxnSuccessInfo ok = successes.get(i);
			FunctionalAcknowlegment.Transactions txn = factory.createFunctionalAcknowlegmentTransactions();

			txn.setOrigin(factory.createFunctionalAcknowlegmentTransactionsOrigin());
			txn.getOrigin().setSequence(ok.txnSequence);
			txn.getOrigin().setControlNumber(ok.ediControlNumber==null?"":ok.ediControlNumber);
			txn.getOrigin().setMessageType(ok.ediMessageType==null?"":ok.ediMessageType);
			if (DataUtil.isNotEmpty(ok.ediVersion))
				txn.getOrigin().setVersion(ok.ediVersion);
			else if (DataUtil.isNotEmpty(result.ediVersion))
				txn.getOrigin().setVersion(result.ediVersion);
			if (DataUtil.isNotEmpty(ok.ediRelease))
				txn.getOrigin().setRelease(ok.ediRelease);
			else if (DataUtil.isNotEmpty(result.ediRelease))
				txn.getOrigin().setRelease(result.ediRelease);
			if (DataUtil.isNotEmpty(ok.ediAgency))
				txn.getOrigin().setAgency(ok.ediAgency);
			else if (DataUtil.isNotEmpty(result.ediAgency))
				txn.getOrigin().setAgency(result.ediAgency);
			if (DataUtil.isNotEmpty(ok.ediAssociationAssignedCode))
				txn.getOrigin().setAssociationAssignedCode(ok.ediAssociationAssignedCode);
			else if (DataUtil.isNotEmpty(result.ediAssociationAssignedCode))
				txn.getOrigin().setAssociationAssignedCode(result.ediAssociationAssignedCode);
			txn.setActionCode(ACTION_ACCEPTED);
			// Invalid transactions were inserted first and keep their sequence keys. A success
			// with the same sequence is moved into the 50002-and-up range by the same probing.
			long key = ok.txnSequence;
			int innerCount = 2;
			while (allFATxns.containsKey(key)){
				key = 50000+innerCount;
				innerCount ++;
				if (innerCount>=100000)
					break;
			}
			allFATxns.put(key, txn);
		}
		
		// Ascending key order lists transactions by sequence. Relocated duplicates sort after
		// every sequence below 50002.
		if (allFATxns.size()>0){
			List<Long> keys = new ArrayList<Long>();
			keys.addAll(allFATxns.keySet());
			Collections.sort(keys);
			for (long key:keys)
				faRoot.getTransactions().add(allFATxns.get(key));
		}
	

		// The whole document is built in memory before conversion to a String.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A JAXB context is created on every call. The marshaller writes UTF-8, so the bytes are
		// read back as UTF-8.
		javax.xml.bind.JAXBContext jc = javax.xml.bind.JAXBContext.newInstance(FunctionalAcknowlegment.class);

		javax.xml.bind.Marshaller marshaller = jc.createMarshaller();
		// Turns on indented output.
		marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);

		marshaller.marshal(faRoot, out);
		xml = out.toString("UTF-8");
		out.close();

		return xml;
	}
	
	/**
	 * Passes a null message ID, so the header carries no remark.
	 */
	public String generateFAXml(EDIProcessResult result) throws Exception{
		return this.generateFAXmlWithMsgReqId(result, null);
	}

}
