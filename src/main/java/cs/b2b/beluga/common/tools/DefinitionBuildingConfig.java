package cs.b2b.beluga.common.tools;

/**
 * Holds the inputs for generating a definition; every field defaults to empty, and isOutgoingEDI
 * to true.
 */
public class DefinitionBuildingConfig {

	//input parameters for generating a definition, kept in one place.
	String schemaFileName = "";
	String sefFileName = "";
	String escapeChar = "";
	String x12ReplacementChar = "";//x12 definition's replacement char
	String subelementDelimiter = "";
	String elementDelimiter = "";
	String recordDelimiter = "";
	String devName = "";
	boolean isOutgoingEDI = true;
	String ediVersionInfo = "";
	String teamName = "";
	String msgName = "";
	String ediCustomerSpecialInfo = "";
	/**
	 * The trim flags are strings, not booleans, so their accepted values are up to whoever reads
	 * them.
	 */
	String isFieldValueTrimRightSpace = "";
	String isFieldValueTrimLeadingSpace = "";
	
	
}
