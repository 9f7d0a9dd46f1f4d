package cs.b2b.beluga.common.edi;

/**
 * Interchange header for EDIFACT. Composite elements are held as S-classes and simple elements as
 * strings. The suffix gives the position.
 */
public class UNB
{
  /** Syntax identifier M */
  public UNBS001 s001_01;
  /** Interchange sender   M    */
  public UNBS002 s002_02;
  /** Interchange recipient M */
  public UNBS003 s003_03;
  /** Date/time, preparation M */
  public UNBS004 s004_04;
  /** Interchange control reference M an..14 */
  public String e0020_05;
  /** Recipient reference, password C */
  public UNBS005  s005_06;
  /** Application reference C an..14 */
  public String e0026_07;
  /** Processing priority code C a1 */
  public String e0029_08;
  /** Acknowledgement request C n1 */
  public String e0031_09;
  /** Interchange agreement identifier C an..35 */
  public String e0032_10;
  /** Test indicator C n1 */
  public String e0035_11;

  /**
   * M and C mark mandatory and conditional elements, but nothing here enforces them. Every field
   * starts as null.
   */
  public UNB()
  {
    s001_01   = null;
    s002_02   = null;
    s003_03   = null;
    s004_04   = null;
    e0020_05  = null;
    s005_06   = null;
    e0026_07  = null;
    e0029_08  = null;
    e0031_09  = null;
    e0032_10  = null;
    e0035_11  = null;
  }
}
