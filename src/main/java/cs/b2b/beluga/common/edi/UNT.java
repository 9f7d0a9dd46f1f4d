package cs.b2b.beluga.common.edi;

/**
 * Message trailer. The segment count is kept as a string.
 */
public class UNT
{
  /** Number of segments in a message M an..6 */
  public String E0074_01;
  /** Message reference number M an..14 */
  public String E0062_02;

  public UNT()
  {
    E0074_01 = null;
    E0062_02 = null;
  }
}
