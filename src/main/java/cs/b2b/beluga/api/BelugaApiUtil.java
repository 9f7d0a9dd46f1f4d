/*
 * Fills control-number macros in an outgoing EDI body, and turns an EDIProcessResult's validation
 * details into readable text. updateOutgoingEDIControlNumber reads optional JSON settings and
 * works out the first transaction control number. It then replaces each known macro in a fixed
 * order and rejects output that still holds any macro the parser lists. The other methods walk the
 * same TxnValidateInfo and InvalidLine lists: getInvalidInfoToSingleString builds one combined
 * message, which getEDIProcessingToSingleString prepends to the output or throws, while
 * getTxnWarning gives one line per transaction and getErrorSummary a single summary. The class has
 * no fields, so calls share no state.
 */
package cs.b2b.beluga.api;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.JsonUtil;
import cs.b2b.beluga.common.edi.BelugaDefinitionJsonSettings;
import cs.b2b.beluga.common.edi.EDIMacros;
import cs.b2b.beluga.common.fileparser.UIFFileParser;

import java.util.ArrayList;
import java.util.List;

public class BelugaApiUtil {

	/**
	 * Returns the rewritten body and the control numbers used, and throws ValidationException when
	 * any parser macro survives replacement. With an empty settings string, only unformatted
	 * numbers are written and the first transaction control number stays empty.
	 */
	public EdiControlNumberReplaceResult updateOutgoingEDIControlNumber(String ediBody,
			String ediTransformSettingJsonString, long ediControlNumber, long ediGroupNumber) throws ValidationException
	{
		EdiControlNumberReplaceResult result = new EdiControlNumberReplaceResult() ;
		BelugaDefinitionJsonSettings specialConfigs = null;
		if(DataUtil.isNotEmpty(ediTransformSettingJsonString)) {
			specialConfigs = JsonUtil.loadDefinitionConfigs(ediTransformSettingJsonString);
		}
		String outputEdiBody = ediBody;
		String firstTxnCtrlNum = "";
		if(specialConfigs != null) {
			if(specialConfigs.isX12 != null && specialConfigs.isX12.equals("true")
					&& specialConfigs.x12Envelop != null && specialConfigs.x12Envelop.st != null
					&& DataUtil.isNotEmpty(specialConfigs.x12Envelop.st.E329_02)) {
				firstTxnCtrlNum = specialConfigs.x12Envelop.st.E329_02;
			}
		}
		// Checked after X12, so when both envelopes qualify the EDIFACT UNH value wins.
		if(specialConfigs != null) {
			if(specialConfigs.isEdifact != null && specialConfigs.isEdifact.equals("true") 
					&& specialConfigs.edifactEnvelop != null && specialConfigs.edifactEnvelop.unh != null
					&& DataUtil.isNotEmpty(specialConfigs.edifactEnvelop.unh.E0062_01)) {
				firstTxnCtrlNum = specialConfigs.edifactEnvelop.unh.E0062_01;
			}
		}
		if(specialConfigs != null && DataUtil.isNotEmpty(firstTxnCtrlNum)) {
			// Only the first matching macro form applies, and each one numbers the first
			// transaction as 1; this first form swaps the whole value for the group macro followed
			// by "0001", which is filled further down.
			if(firstTxnCtrlNum.startsWith(EDIMacros.TXN_CTRL_NUM_START)) {
				firstTxnCtrlNum = EDIMacros.GROUP_CTRL_NUM_IN_TXN
						+String.format("%04d", 1);
			} else if(firstTxnCtrlNum.indexOf(EDIMacros.TXN_COUNT) >= 0) {
				firstTxnCtrlNum = firstTxnCtrlNum.replace(EDIMacros.TXN_COUNT, "1");
			} else if(firstTxnCtrlNum.indexOf(EDIMacros.TXN_COUNT_FORMAT) >= 0) {
				String outputVal = "1";
				if(DataUtil.isNotEmpty(specialConfigs.formatStringTxnCount)) {
					outputVal = String.format(specialConfigs.formatStringTxnCount, 1);
				}
				if(DataUtil.isNotEmpty(specialConfigs.formatStringTxnCountMaxLength)) {
					int maxLen = 0;
					// A maximum that does not parse leaves maxLen at 0, which turns truncation
					// off.
					try { maxLen = Integer.parseInt(specialConfigs.formatStringTxnCountMaxLength);
					} catch(Exception e) {}
					if(outputVal.length() > maxLen && maxLen > 0) {
						// Keeps the rightmost characters: format "%06d" turns 1 into "000001", and
						// a max length of 4 cuts that to "0001".
						outputVal = outputVal.substring(outputVal.length() - maxLen);
					}
				}
				firstTxnCtrlNum = firstTxnCtrlNum.replace(EDIMacros.TXN_COUNT_FORMAT, outputVal);
			}
			
		}
		// Formatted like the transaction count, but with the EDI control number; firstTxnCtrlNum
		// also gets it, since its settings value may carry this macro.
		if(outputEdiBody.indexOf(EDIMacros.EDI_CTRL_NUM_IN_TXN_FORMAT) >= 0) {
			String ediCtrlInTxn = ediControlNumber + "";
			if(specialConfigs != null) {
				if(DataUtil.isNotEmpty(specialConfigs.formatStringEdiControlNumberInTransaction)) {
					ediCtrlInTxn = String.format(specialConfigs.formatStringEdiControlNumberInTransaction, ediControlNumber);
				}
				if(DataUtil.isNotEmpty(specialConfigs.formatStringEdiControlNumberInTransactionMaxLength)) {
					int maxLen = 0;
					try { maxLen = Integer.parseInt(specialConfigs.formatStringEdiControlNumberInTransactionMaxLength);
					} catch(Exception e) {}
					if(maxLen > 0 && ediCtrlInTxn.length() > maxLen) {
						// Example: "1234567" with a max length of 5 becomes "34567".
						ediCtrlInTxn = ediCtrlInTxn.substring(ediCtrlInTxn.length() - maxLen);
					}
				}
			}
			outputEdiBody = outputEdiBody.replace(EDIMacros.EDI_CTRL_NUM_IN_TXN_FORMAT, ediCtrlInTxn);
			firstTxnCtrlNum = firstTxnCtrlNum.replace(EDIMacros.EDI_CTRL_NUM_IN_TXN_FORMAT, ediCtrlInTxn);
		}
		String outEDICtrlNum = "";
		// outEDICtrlNum stays empty unless this or the next macro is found, so a body with neither
		// reports an empty control number; firstTxnCtrlNum is not touched by either.
		if(outputEdiBody.indexOf(EDIMacros.EDI_CTRL_NUM_FORMAT) >= 0) {
			outEDICtrlNum = ediControlNumber+"";
			if(specialConfigs != null) {
				if(DataUtil.isNotEmpty(specialConfigs.formatStringEdiControlNumber)) {
					outEDICtrlNum = String.format(specialConfigs.formatStringEdiControlNumber, ediControlNumber);
				}
				if(DataUtil.isNotEmpty(specialConfigs.formatStringEdiControlNumberMaxLength)) {
					int maxLen = 0;
					try { maxLen = Integer.parseInt(specialConfigs.formatStringEdiControlNumberMaxLength);
					} catch(Exception e) {}
					if(maxLen > 0 && outEDICtrlNum.length() > maxLen) {
						outEDICtrlNum = outEDICtrlNum.substring(outEDICtrlNum.length() - maxLen);
					}
				}
			}
			outputEdiBody = outputEdiBody.replace(EDIMacros.EDI_CTRL_NUM_FORMAT, outEDICtrlNum);
		}
		// Runs after the formatted macro, so if both are present the result holds this form: 42
		// becomes "000000042" and 1234567890 becomes "234567890".
		if(outputEdiBody.indexOf(EDIMacros.EDI_CTRL_NUM) >= 0) {
			long ctrNum = ediControlNumber;
			// keep the control number within 9 digits
			if(ctrNum > 999999999L) {
				ctrNum = ctrNum % 1000000000L;
			}
			outEDICtrlNum = String.format("%09d", ctrNum);
			outputEdiBody = outputEdiBody.replace(EDIMacros.EDI_CTRL_NUM, outEDICtrlNum);
		}
		// The group number is written as is, with no padding or trimming.
		if(outputEdiBody.indexOf(EDIMacros.GROUP_CTRL_NUM) >= 0) {
			outputEdiBody = outputEdiBody.replace(EDIMacros.GROUP_CTRL_NUM, ediGroupNumber+"");
			firstTxnCtrlNum = firstTxnCtrlNum.replace(EDIMacros.GROUP_CTRL_NUM, ediGroupNumber+"");
		}
		if(outputEdiBody.indexOf(EDIMacros.GROUP_CTRL_NUM_IN_TXN) >= 0) {
			// Example: 123456 becomes 23456 and 7 stays "7", so the "0001" prefix case above
			// yields "70001". firstTxnCtrlNum is only updated when the body also holds this macro.
			long txnGroupNum = ediGroupNumber;
			// keep the group number within 5 digits
			if(txnGroupNum > 99999L) {
				txnGroupNum = txnGroupNum % 100000L;
			}
			outputEdiBody = outputEdiBody.replace(EDIMacros.GROUP_CTRL_NUM_IN_TXN, txnGroupNum+"");
			firstTxnCtrlNum = firstTxnCtrlNum.replace(EDIMacros.GROUP_CTRL_NUM_IN_TXN, txnGroupNum+"");
		}
		// The originInput fields keep the raw arguments, before any modulo or formatting.
		result.outputEdiControlNumber = outEDICtrlNum;
		result.outputEdiBody = outputEdiBody;
		result.outputEdiFirstTxnCtrlNum = firstTxnCtrlNum;
		result.originInputCtrlNum = ediControlNumber;
		result.originInputGroupCtrlNum = ediGroupNumber;
		// any macro left unreplaced in the output is an error
		UIFFileParser parser = new UIFFileParser();
		List<String> macros = parser.getMacroList();
		// The result is already built, but the throw discards it when any listed macro remains; a
		// null list skips the check.
		for(int i=0;macros != null && i< macros.size();i++)
		{
			String  macro = macros.get(i);
			if(outputEdiBody.contains(macro))
			{
				throw new ValidationException("BelugaOcean output edi contains edi control macro " + macro+". ");
			}
		}
		return result;
	}

	
	/**
	 * Returns the output with any validation text prepended, and changes ediResult.outputString in
	 * place. Throws with that text when the result is fatal or there is no output to attach it to.
	 */
	public String getEDIProcessingToSingleString(EDIProcessResult ediResult) throws ValidationException {
		StringBuilder sbOutputStr = ediResult.outputString;
		String invalidStr = getInvalidInfoToSingleString(ediResult);
		if(invalidStr != null && invalidStr.length() > 0) {
			if(ediResult.hasFatalError || sbOutputStr == null || sbOutputStr.length() == 0 ) {
				throw new ValidationException(invalidStr);
			}
			// Each insert goes to index 0, so they run in reverse: the final text reads Info
			// marker, validation text, End marker, then the original output.
			sbOutputStr.insert(0, "*******Parser Warning End*******");
			sbOutputStr.insert(0, invalidStr);
			sbOutputStr.insert(0, "*******Parser Warning Info********");
			
		}
		if(sbOutputStr == null) {
			throw new ValidationException("Empty output string. ");
		}
		return sbOutputStr.toString();
	}
	
	/**
	 * Returns one string for each transaction that has invalid lines: null for a null result and
	 * an empty list when nothing is invalid.
	 */
	public List<String> getTxnWarning(EDIProcessResult ediResult) {
		if(ediResult == null) {
			return null;
		}
		String action = "EDI reading failed, ";
		if(ediResult.action != null && ediResult.action.equalsIgnoreCase("xml2edi")){
			action = "EDI building failed, ";
		}
		 List<String> retList = new ArrayList<String>();
		if(ediResult.invalidateInfos == null  || ediResult.invalidateInfos.size() <= 0) {
			return retList;
		}
		for(TxnValidateInfo info : ediResult.invalidateInfos) {
			if(info.invalidLines == null || info.invalidLines.size() <= 0) {
				continue;
			}
			StringBuilder sb = new StringBuilder() ;
			
			// When the control number is blank, "Unknow" is used; for xml2edi that becomes the
			// sequence, for example "TXN[3]".
			String ctrlNum =  info.ediControlNumber != null && info.ediControlNumber.trim().length() != 0 ?  info.ediControlNumber : "Unknow";
			if(ediResult.action != null && ediResult.action.equalsIgnoreCase("xml2edi") && ctrlNum.equals("Unknow")) {
				ctrlNum = "TXN[" + info.txnSequence + "]";
			}
			sb.append(info.txnSequence).append("/#/").append(ctrlNum).append("/#/");
			sb.append(action);
			sb.append("Transaction[" + info.txnSequence + "]");
			if(DataUtil.isNotEmpty(info.ediControlNumber)){
				sb.append(" " + info.ediControlNumber);  
			}
			sb.append(", ");
			for(InvalidLine line : info.invalidLines) {
				if(ediResult.action != null && ediResult.action.equalsIgnoreCase("edi2xml")) {
					sb.append("Line ").append(line.lineNumberInFile).append(" ");
				}
				
				// Empty descriptions are skipped, and a comma is written only before descriptions
				// after the first.
				for(int i=0; line.invalidDescriptions != null && i< line.invalidDescriptions.size();i++) {
					String desc = line.invalidDescriptions.get(i);
					if(DataUtil.isNotEmpty(desc)) {
						if(i>0) sb.append(", ");
						sb.append(desc);
					}
				}
				sb.append("; ");
			}
			retList.add(sb.toString());
			
		}
		return retList;
	}
	
	
	/**
	 * Returns null for a null result and an empty string when nothing failed. Only entries with
	 * txnSequence 0 or less feed the detail text, and any of them makes the summary a fatal error
	 * whatever the counts.
	 */
	public String getErrorSummary(EDIProcessResult ediResult) {
		if(ediResult == null) {
			return null;
		}
		
		String action = "EDI reading summary, ";
		if(ediResult.action != null && ediResult.action.equalsIgnoreCase("xml2edi")){
			action = "EDI building summary, ";
		}
		StringBuilder detailSb = new StringBuilder();
		if(ediResult.invalidateInfos != null  && ediResult.invalidateInfos.size() > 0) {
			for(TxnValidateInfo info : ediResult.invalidateInfos) {
				if(info.invalidLines == null || info.invalidLines.size() <= 0) {
					continue;
				}
				if(info.txnSequence <= 0) {
					
					for(InvalidLine line : info.invalidLines) {
						if(ediResult.action != null && ediResult.action.equalsIgnoreCase("edi2xml")) {
							detailSb.append("Line ").append(line.lineNumberInFile).append(" ");
						}
						
						for(int i=0; line.invalidDescriptions != null && i< line.invalidDescriptions.size();i++) {
							String desc = line.invalidDescriptions.get(i);
							if(DataUtil.isNotEmpty(desc)) {
								if(i>0) detailSb.append(", ");
								detailSb.append(desc);
							}
						}
						detailSb.append("; ");
						
					}
				}
			}
		}

		StringBuilder retSb = new StringBuilder();
		if(detailSb.length() > 0) {
			retSb.append(action).append("[Fatal Error] ").append(detailSb);
		} else {
			// Used only when there is no file-level detail. Example: total 3, success 2, fail 1
			// gives "EDI reading summary, total 3 transactions found, 1 transaction is failed on
			// validation. ". A negative success count fits neither branch and leaves only the
			// action text.
			if(ediResult.txnTotalCount != ediResult.txnSuccessCount || ediResult.txnFailCount !=0) {
				String str = "";
				if(ediResult.txnSuccessCount > 0) {
					str = "total " + ediResult.txnTotalCount 
							+ " transaction" + (ediResult.txnTotalCount > 1 ? "s found, " :  " found, ")
							+ ediResult.txnFailCount+ (ediResult.txnFailCount > 1 ? " transactions are" :" transaction is") +" failed on validation. ";
				}
				else if(ediResult.txnSuccessCount == 0) {
					str = "[Fatal Error] No success transaction, total " + ediResult.txnTotalCount + " transaction" 
							+ (ediResult.txnTotalCount > 1 ? "s" : "") + " found. ";
				}
				retSb.append(action).append(str).append(detailSb);
			}
		}
		return retSb.toString();
	}
	
	/**
	 * Merges every invalid line into one message, or returns null when nothing is invalid. Entries
	 * with txnSequence 0 count as file-level; all others, negative ones included, are listed per
	 * transaction under a headline built from the counts.
	 */
	public String getInvalidInfoToSingleString(EDIProcessResult ediResult) {
		if(ediResult == null) {
			return null;
		}
		
		StringBuilder fatalSb = new StringBuilder();
		StringBuilder txnSb = new StringBuilder();
		if(ediResult.invalidateInfos != null  && ediResult.invalidateInfos.size() > 0) {
			for(TxnValidateInfo info : ediResult.invalidateInfos) {
				if(info.invalidLines == null || info.invalidLines.size() <= 0) {
					continue;
				}
				StringBuilder workingSb = null;
				if(info.txnSequence == 0) {
					workingSb = fatalSb;
				}else {
					workingSb = txnSb;
					workingSb.append("Transaction[" + info.txnSequence + "]");
					if(DataUtil.isNotEmpty(info.ediControlNumber)){
						workingSb.append(" " + info.ediControlNumber);  
					}
					workingSb.append(", ");
				}
				for(InvalidLine line : info.invalidLines) {
					if(ediResult.action != null && ediResult.action.equalsIgnoreCase("edi2xml")) {
						workingSb.append("Line ").append(line.lineNumberInFile).append(" ");
					}
					
					for(int i=0; line.invalidDescriptions != null && i< line.invalidDescriptions.size();i++) {
						String desc = line.invalidDescriptions.get(i);
						if(DataUtil.isNotEmpty(desc)) {
							if(i>0) workingSb.append(", ");
							workingSb.append(desc);
						}
					}
					workingSb.append("; ");
				}
			}
			
			// Example: success 2, fail 1, total 3 gives "Transaction (1 of 3) validation failed.
			// Transaction[2] 00012, ...". "[Warning] " is added only when file-level errors also
			// exist.
			if(txnSb.length() > 0) {
				String str = "";
				if(ediResult.txnSuccessCount > 0) {
					if(fatalSb.length() > 0) {
						str = "[Warning] ";
					}
					str += (ediResult.txnFailCount > 1 ? "Transactions (" : "Transaction (")
							+ ediResult.txnFailCount+ " of "
							+ ediResult.txnTotalCount+ ") validation failed. ";
				}
				else if(ediResult.txnTotalCount > 0 && ediResult.txnSuccessCount == 0) {
					str = "No success transaction, total " + ediResult.txnTotalCount + " txn" 
							+ (ediResult.txnTotalCount > 1 ? "s" : "") + " found. ";
				}
				txnSb.insert(0, str);
			}
		}
		
		// File-level errors come first, with the transaction text appended after them. Without
		// them, the "[Fatal Error] " prefix appears only when hasFatalError is set.
		if(fatalSb.length() > 0) {
			if(txnSb.length() > 0) {
				fatalSb.append(txnSb);
			}
			fatalSb.insert(0, "[Fatal Error] ");
			return fatalSb.toString();
		}else {
			if(txnSb.length() > 0) {
				if(ediResult.hasFatalError) {
					txnSb.insert(0, "[Fatal Error] ");
				}
				return txnSb.toString();
			}
		}
		
		return null;
	}
}
