package cs.b2b.beluga.api;

import cs.b2b.beluga.common.filereader.DataValidateBase;

import java.util.List;

/**
 * One source line that failed validation within a transaction, together with the validation
 * objects that explain why it failed.
 */
public class InvalidLine{
	public int lineNumberInFile;	//the # of original line in source EDI
	public int lineNumberInCurrentTxn;	//line# in current txn, reported as the error segment position
	public String lineBody;	//the line body in original EDI

	public List<String> invalidDescriptions;	//raw message strings describing the invalid rules
	public List<DataValidateBase> invalidOriginObjects;	//the objects containing the error information
}
