package cs.b2b.beluga.common.edi;

/**
 * Functional group header. The group reference at position 05 is expected to match the one in UNE.
 */
public class UNG
{
  /** Functional group ID code M an..6 */
  public String E0038_01;
  /** Application sender identification M */
  public UNGS006 S006_02;
  /** Application recipient identification M */
  public UNGS007 S007_03;
  /** Date/time of preparation M */
  public UNGS004 S004_04;
  /** Functional group reference number M an..14 */
  public String E0048_05;
  /** Controlling agency M a2 */
  public String E0051_06;
  /** Message version M */
  public UNGS008 S008_07;
  /** Application password C an..14 */
  public String E0058_08;

  /**
   * Every element starts as null, including the mandatory ones.
   */
  public UNG()
  {
    E0038_01 = null;
    S006_02  = null;
    S007_03  = null;
    S004_04  = null;
    E0048_05 = null;
    E0051_06 = null;
    S008_07  = null;
    E0058_08 = null;
  }
}
