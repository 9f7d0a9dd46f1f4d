package cs.b2b.beluga.common.edi;

/**
 * Syntax identifier composite, the first element of UNB.
 */
public class UNBS001
{
  /** Syntax identifier M     a4 */
  public String E0001_01;
  /** Syntax version number M n1 */
  public String E0002_02;

  public UNBS001()
  {
    E0001_01 = null;
    E0002_02 = null;
  }
}
