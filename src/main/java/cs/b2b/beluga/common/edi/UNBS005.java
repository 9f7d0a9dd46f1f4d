package cs.b2b.beluga.common.edi;

/**
 * Recipient reference and password composite, the sixth element of UNB.
 */
public class UNBS005
{
  /** Recipients reference/password M an.14 */
  public String E0022_01;
  /** Recipients reference/password qualifier C an.2 */
  public String E0025_02;

  public UNBS005()
  {
    E0022_01 = null;
    E0025_02 = null;
  }
}
