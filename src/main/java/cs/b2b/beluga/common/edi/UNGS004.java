package cs.b2b.beluga.common.edi;

/**
 * Group preparation date and time, n6 and n4, held as text.
 */
public class UNGS004
{
  /** Date of preparation M n6 */
  public String E0017_01;
  /** Time of preparation M n4 */
  public String E0019_02;

  public UNGS004()
  {
    E0017_01 = null;
    E0019_02 = null;
  }
}
