package cs.b2b.beluga.common.edi;

/**
 * Status of the transfer composite, used for sequenced transfers.
 */
public class UNHS010
{
  /** Sequence of transfers M n..2 */
  public String E0070_01;
  /** First and last transfer C a1 */
  public String E0073_02;

  public UNHS010()
  {
    E0070_01 = null;
    E0073_02 = null;
  }
}
