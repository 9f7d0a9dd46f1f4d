/*
 * Defines twelve string constants, each a name wrapped in percent signs, which
 * UIFFileParser.getMacroList returns to callers as the supported token list.
 */
package cs.b2b.beluga.common.edi;

/**
 * Macro tokens provided as accessor for applications.
 */
public class EDIMacros {
  /**
   * Each value is a literal token that includes its surrounding percent signs, so changing the
   * spelling here changes exactly what getMacroList callers receive.
   */
  public static final String DATE_YYMMDD           = "%yyMMdd%";
  public static final String DATE_YYYYMMDD         = "%yyyyMMdd%";
  public static final String DATE_HHMM             = "%HHmm%";
  public static final String EDI_CTRL_NUM          = "%EDI_CTRL_NUM%";
  public static final String EDI_CTRL_NUM_FORMAT   = "%EDI_CTRL_NUM_FORMAT%";
  public static final String EDI_CTRL_NUM_IN_TXN_FORMAT
                                                   = "%EDI_CTRL_NUM_IN_TXN_FORMAT%";
  public static final String TXN_COUNT             = "%TXN_COUNT%";
  public static final String TXN_COUNT_FORMAT      = "%TXN_COUNT_FORMAT%";
  public static final String TXN_CTRL_NUM_START    = "%TXN_CTRL_NUM_START%";
  public static final String TXN_CTRL_NUM_END      = "%TXN_CTRL_NUM_END%";
  public static final String GROUP_CTRL_NUM        = "%GROUP_CTRL_NUM%";
  public static final String GROUP_CTRL_NUM_IN_TXN = "%GROUP_CTRL_NUM_IN_TXN%";
}
