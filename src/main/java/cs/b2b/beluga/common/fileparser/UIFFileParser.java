/*
 * Drives conversion in both directions between XML and EDI text, and also reports version strings
 * and the macro tokens. The XML-to-EDI path fills one EDIProcessResult through a StructureXML and
 * a FileReaderXML. The EDI-to-XML path fills one through a StructureFlatFile. The public wrappers
 * then turn that result into a string, a JSON text, or a ValidationException.
 */
package cs.b2b.beluga.common.fileparser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.common.edi.EDIMacros;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.StructureFlatFile;
import cs.b2b.beluga.common.filereader.StructureXML;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points for XML --> EDI and EDI --> XML conversion.
 */
public class UIFFileParser
{
  /**
   * Returns a fixed literal; nothing in this class derives it.
   */
  public String getVersion()
  {
    return "1.8.9.24";
  }

  public String getOfficialReleaseVersion()
  {
    return "1.9.8";
  }

  /**
   * Builds a new list on each call holding all twelve EDIMacros tokens. The order differs from the
   * order in which the constants are declared.
   */
  public List<String> getMacroList()
  {
    List<String> retList = new ArrayList<String>();

    retList.add( EDIMacros.DATE_HHMM );
    retList.add( EDIMacros.DATE_YYMMDD );
    retList.add( EDIMacros.DATE_YYYYMMDD );
    retList.add( EDIMacros.EDI_CTRL_NUM );
    retList.add( EDIMacros.EDI_CTRL_NUM_FORMAT );
    retList.add( EDIMacros.EDI_CTRL_NUM_IN_TXN_FORMAT );
    retList.add( EDIMacros.GROUP_CTRL_NUM );
    retList.add( EDIMacros.GROUP_CTRL_NUM_IN_TXN );
    retList.add( EDIMacros.TXN_COUNT );
    retList.add( EDIMacros.TXN_COUNT_FORMAT );
    retList.add( EDIMacros.TXN_CTRL_NUM_END );
    retList.add( EDIMacros.TXN_CTRL_NUM_START );

    return retList;
  }

  /**
   * XML --> EDI file. <p/>
   * 
   * Throws ValidationException if the conversion reports invalid info.
   */
  public String parseXML2EDI( String xmlString, String configString ) throws Exception
  {
    // Passes null for the optional JSON definition config.
    return parseXML2EDIWithConfig( xmlString, configString, null );
  }

  /**
   * Third argument is an optional JSON definition config string; may be null.
   */
  public String parseXML2EDIWithConfig( String xmlString, String configString, String definitionConfigJsonStr ) throws Exception
  {
    // xml2edi itself only rejects empty output. The check below turns any non-empty invalid info
    // into a ValidationException, so callers get EDI text only when none was reported.
    EDIProcessResult ediResult = xml2edi( xmlString, configString, definitionConfigJsonStr );
    BelugaApiUtil apiUtil = new BelugaApiUtil();
    String invalidInfo = apiUtil.getInvalidInfoToSingleString( ediResult );
    if ( invalidInfo != null && invalidInfo.length() > 0 )
    {
      throw new ValidationException( invalidInfo );
    }

    // Converts the accumulated output to a String. This is reached only when invalid info is null
    // or empty.
    return ediResult.outputString.toString();
  }

  /**
   * Runs a fixed sequence of calls against one StructureXML: load the config, attach the reader,
   * set the header, parse, set transaction info, then write into ediResult.outputString. Reported
   * problems are left in the returned result rather than thrown.
   */
  public EDIProcessResult xml2edi( String xmlString, String configString, String definitionConfigJsonStr ) throws Exception
  {
    EDIProcessResult ediResult = new EDIProcessResult();
    ediResult.action = "xml2edi";

    StructureXML xml = new StructureXML();
    xml.loadConfig( configString, definitionConfigJsonStr );
    FileReaderXML inxml = new FileReaderXML( xmlString, true );
    // The reader gets the same result object that this method returns.
    inxml.setEDIProcessResult( ediResult );
    xml.setXMLFile( inxml );

    xml.setEDIHeader();

    xml.parseXMLFile();

    xml.setEDITxnInfo();
    xml.toEDIString( ediResult.outputString );

    // Empty or null output throws even when no invalid info was recorded.
    if( ediResult.outputString == null || ediResult.outputString.length() == 0 )
    {
      throw new ValidationException( "Empty XML2EDI output string. " );
    }

    return ediResult;
  }

  /**
   * EDI file --> XML string.
   */
  public String parseEDI2XML( String originalUif, String configLine ) throws Exception
  {
    // Unlike the XML-to-EDI wrapper, this path raises no ValidationException for invalid info. The
    // whole result is flattened into a single string by BelugaApiUtil.
    EDIProcessResult ediResult = edi2xml( originalUif, configLine );
    BelugaApiUtil apiUtil = new BelugaApiUtil();

    return apiUtil.getEDIProcessingToSingleString( ediResult );
  }

  public EDIProcessResult edi2xml( String ediFileBody, String definitionFileBody ) throws Exception
  {
    EDIProcessResult ediResult = new EDIProcessResult();
    ediResult.action = "edi2xml";

    StructureFlatFile spf = new StructureFlatFile();

    // The definition body and the EDI body are both passed when the config is loaded, before the
    // file is attached.
    spf.loadConfig( definitionFileBody, ediFileBody );

    // Ties the EDI text to the result object that parseUifFile fills and this method returns.
    spf.setUifFile( ediFileBody, ediResult );

    spf.parseUifFile();

    return ediResult;
  }

  /**
   * EDI file --> XML, returning the processing result serialized as JSON using GSON.
   */
  public String edi2XmlReturnJsonStr( String ediFileBody, String definitionFileBody ) throws Exception
  {
    EDIProcessResult ediResult = edi2xml( ediFileBody, definitionFileBody );
    if ( ediResult == null )
    {
      return null;
    }

    // Gson serializes the result's fields, including action and outputString, into a JSON text.
    Gson gson = new GsonBuilder().create();

    return gson.toJson( ediResult );
  }
} // End of public class UIFFileParser
