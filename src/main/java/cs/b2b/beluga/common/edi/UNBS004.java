package cs.b2b.beluga.common.edi;

/**
 * Preparation date and time, n6 and n4. They are kept as text, so leading zeros survive.
 */
public class UNBS004
{
  /** Date of preparation M n6 */
  public String E0017_01;
  /** Time of preparation M n4 */
  public String E0019_02;

  public UNBS004()
  {
    E0017_01 = null;
    E0019_02 = null;
  }
}
