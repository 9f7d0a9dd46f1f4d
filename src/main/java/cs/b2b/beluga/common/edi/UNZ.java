package cs.b2b.beluga.common.edi;

/**
 * Interchange trailer. Its reference should match the one in UNB.
 */
public class UNZ
{
  /** Interchange control count M n..6 */
  public String E0036_01;
  /** Interchange control reference M an..14 */
  public String E0020_02;

  public UNZ()
  {
    E0036_01 = null;
    E0020_02 = null;
  }
}
