package cs.b2b.beluga.common.edi;

/**
 * Message header. The reference number at position 01 is expected to match the one at UNT position
 * 02.
 */
public class UNH
{
  /** Message reference number M an..14 */
  public String E0062_01;
  /** Message identifier M */
  public UNHS009 S009_02;
  /** Common access reference C an..35 */
  public String E0068_03;
  /** Status of the transfer C */
  public UNHS010 S010_04;

  public UNH()
  {
    E0062_01 = null;
    S009_02  = null;
    E0068_03 = null;
    S010_04  = null;
  }
}
