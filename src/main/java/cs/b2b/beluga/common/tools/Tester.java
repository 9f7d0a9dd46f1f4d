/*
 * Tester.main fills a DefinitionBuildingConfig and prints it as pretty-printed JSON through Gson.
 * The other static methods detect EDIFACT or X12 delimiters from the start of a message body and
 * store them in the three static fields. checkDelimiter then validates those fields, so one of the
 * detection methods must run first, or the null fields make it throw.
 */
package cs.b2b.beluga.common.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Tester {
//	UNA:+,? '
	
	static String subElementDelimiter;
	/**
	 * Written by delimiterEdifact or delimiterX12 and read by checkDelimiter. The record delimiter
	 * may carry a trailing "\n" or "\r\n".
	 */
	static String elementDelimiter;
	static String recordDelimiter;
	
	public static void main( String[] args ){
		try{
			DefinitionBuildingConfig dbc = new DefinitionBuildingConfig();
			dbc.schemaFileName = "a";
			dbc.sefFileName = "b";
			dbc.escapeChar = "?";
			dbc.subelementDelimiter = ":";
			dbc.elementDelimiter = "+";
			dbc.recordDelimiter = "0x27";
			
			dbc.devName = "Alex";
			dbc.isOutgoingEDI = false;
			dbc.ediVersionInfo = "d99b";
			dbc.teamName = "CUS";
			dbc.msgName = "IFTMIN";
			dbc.ediCustomerSpecialInfo = "CS";
			
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			String str = gson.toJson(dbc);
			System.out.println( str );
			
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("done.");
	}
	
	/**
	 * Rejects delimiters that start with an ASCII digit or letter. Line breaks are removed from
	 * the record delimiter first. Example: "'\r\n" leaves "'", which is checked. More than one
	 * remaining character is rejected, and nothing remaining is accepted.
	 */
	public static void checkDelimiter() throws Exception{
		if( checkDelimiterImpl( subElementDelimiter ) ){
			throw new Exception("Auto recongize, invalid sub-element delimiter found: '" + subElementDelimiter + "' (" + (int) subElementDelimiter.charAt( 0 ) + "). ");
		}
		if( checkDelimiterImpl( elementDelimiter ) ){
			throw new Exception("Auto recongize, invalid element delimiter found: '" + elementDelimiter + "' (" + (int) elementDelimiter.charAt( 0 ) + "). ");
		}
		
		String _tmp = recordDelimiter;
		_tmp = _tmp.replace( "\r\n", "");
		_tmp = _tmp.replace( "\n", "");
		if( _tmp.length() > 1 ){
			throw new Exception("Auto recongize, invalid record delimiter found: '" + recordDelimiter + "'. ");
		}else if( _tmp.length() == 1 ){
			
			if( checkDelimiterImpl( _tmp ) ){
				throw new Exception("Auto recongize, invalid record delimiter found: '" + _tmp + "' (" + (int) _tmp.charAt( 0 ) + "). ");
			}
		}
	}
	
	/**
	 * Returns true when the first character is 0-9, A-Z or a-z, which are the invalid cases. An
	 * empty string throws on charAt.
	 */
	private static boolean checkDelimiterImpl( String str ) throws Exception{
		int iSubEle = str.charAt(0);
		if( iSubEle >= 48 && iSubEle <= 57 ){//0-9
			return true;
		}
		
		if( iSubEle >= 65 && iSubEle <= 90 ){//A-Z
			return true;
		}
		
		if( iSubEle >= 97 && iSubEle <= 122 ){//a-z
			return true;
		}
		
		return false;
		
	}
	
	
	/**
	 * With a UNA service string, characters are fixed. Example: "UNA:+.? '\n..." gives sub-element
	 * ":" at index 3, element "+" at 4, and record "'" at 8. The index-9 "\n" then makes the
	 * record delimiter "'\n". A body shorter than 11 characters throws on substring.
	 */
	public static void delimiterEdifact( String ediBody ) throws Exception{
		if( ediBody.startsWith("UNA") ){
			subElementDelimiter = ediBody.substring(3, 4);
			elementDelimiter = ediBody.substring(4, 5);
			recordDelimiter = ediBody.substring(8, 9);
			
			String temp1 = ediBody.substring(9, 10);
			String temp2 = ediBody.substring(9, 11);
			
			// A bare "\r" is accepted only when followed by "\n"; a record delimiter of "\n" is
			// kept as is.
			if( recordDelimiter.equals("\r") ){
				if( temp1.equals("\n") ){
					recordDelimiter = "\r\n";
				}else{
					throw new Exception("Unexpected \r as record delimiter for EDIFACT file.");
				}
			}else if( recordDelimiter.equals("\n") ){
			}else{
				if( temp1.equals("\n") ){
					recordDelimiter += "\n";
				}else if( temp2.equals("\r\n")){
					recordDelimiter += "\r\n";
				}
			}
			
		}else if( ediBody.startsWith("UNB") && ediBody.contains("UNH") ){
			
			// Example: "UNB+UNOA:3..." gives element "+" at index 3 and sub-element ":" at index
			// 8.
			elementDelimiter = ediBody.substring(3, 4);
			subElementDelimiter = ediBody.substring(8, 9);
			
			// Reads the one to three characters before the first "UNH". Example: "...'\r\nUNH"
			// gives "'\r\n", "...'\nUNH" gives "'\n", and "...'UNH" gives "'".
			String starter = ediBody.substring(0, ediBody.indexOf("UNH"));
			String temp1 = starter.substring(starter.length() - 3, starter.length() - 2);
			String temp2 = starter.substring(starter.length() - 2, starter.length() - 1);
			String temp3 = starter.substring(starter.length() - 1, starter.length() );
			
			if( temp2.equals("\r") && temp3.equals("\n") ){
				recordDelimiter = "" + temp1 + temp2 + temp3;
			}else if( temp3.equals("\n")){
				recordDelimiter = "" + temp2 + temp3;
			}else{
				recordDelimiter = "" + temp3;
			}
			
		}else{
			throw new Exception("Auto recognize cannot analysis this edifact file, you can close auto recognize feature and use definition setting for delimiter, the first 100 char is: "
					+ (ediBody != null && ediBody.length() > 100 ? ediBody.substring(0, 100)	: ediBody ) + ".");
		}
		
	}


	/**
	 * Works on the first 200 characters only. Bodies that are null, shorter than 200 characters or
	 * not starting with "ISA" are rejected.
	 */
	public static void delimiterX12( String ediBody  ) throws Exception{
		if( ediBody == null || ediBody.length() < 200 || ! ediBody.startsWith("ISA") ){
			throw new Exception("Failed on delimiter recognize, X.12 data cannot recognized: '" + ediBody + "'. ");
		}
		
		String bodyStarter = ediBody.substring(0, 200);
		
		elementDelimiter = bodyStarter.substring(3, 4);
		
		String isa17 = "";
		// The delimiter is escaped with a backslash because split takes a regular expression.
		// isas[0] is "ISA", so isas[16] is the ISA16 field.
		String[] isas = bodyStarter.split( "\\" + elementDelimiter );
		if( isas.length <= 16 ){
			throw new Exception("Cannot get ISA 16 for analysis.");
		}
		isa17 = isas[16];
		
		// Keeps the separator as the sub-element delimiter; removing "GS" and "ST" strips the start
		// of the next segments within the first 200 characters.
		subElementDelimiter = isa17.substring(0, 1);
		isa17 = isa17.substring(1, isa17.length() );
		isa17 = isa17.replace("GS","");
		isa17 = isa17.replace("ST", "");
		
		// Example: an isas[16] of ":~GS" gives sub-element ":" and record delimiter "~"; any line
		// break between segments stays part of it.
		recordDelimiter = isa17;
	}
}
