package cs.b2b.beluga.common.edi;

/**
 * Settings read from the transform settings JSON (see JsonUtil). Every value is kept as a string,
 * and one left out of the JSON stays null, so the definition's own value is used.
 */
public class BelugaDefinitionJsonSettings
{
  /** ISA field names in position order; BelugaDefinitionUtil builds the ISA elements from them. */
  public static final String[] fieldsISA = { "I01_01", "I02_02", "I03_03", "I04_04", "I05_05", "I06_06",
      "I05_07", "I07_08", "I08_09", "I09_10", "I10_11", "I11_12", "I12_13", "I13_14", "I14_15", "I15_16" };
  /** GS field names in position order. */
  public static final String[] fieldsGS = { "E479_01", "E142_02", "E124_03", "E373_04", "E337_05",
      "E28_06", "E455_07", "E480_08" };

  /**
   * Flags stay strings here too; a null flag leaves the definition's value in force.
   */
  public String isX12;
  public String isEdifact;
  public String recordDelimiter;
  public String elementDelimiter;
  public String subElementDelimiter;
  public String escapeChar;
  public String x12ReplacementChar;
  public String isSuppressEmptyNodes;
  public String elementType;
  public String isFieldValueTrimRightSpace;
  public String isFieldValueTrimLeadingSpace;

  /**
   * Control number formats and their max lengths; each stays null unless the JSON sets it.
   */
  public String formatStringTxnCount;
  public String formatStringTxnCountMaxLength;
  public String formatStringEdiControlNumber;
  public String formatStringEdiControlNumberMaxLength;
  public String formatStringEdiControlNumberInTransaction;
  public String formatStringEdiControlNumberInTransactionMaxLength;

  /**
   * Either envelope is null when the JSON leaves it out; getEdifactUna allows for that.
   */
  public X12Envelop x12Envelop;
  public EdifactEnvelop edifactEnvelop;

  /**
   * The UNA service string advice of the EDIFACT envelope, or null when there is no envelope.
   */
  public String getEdifactUna()
  {
    // Null both for a missing envelope and for an envelope whose UNA is null.
    return edifactEnvelop == null ? null : edifactEnvelop.UNA;
  }
}
