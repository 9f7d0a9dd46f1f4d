package cs.b2b.beluga.common.edi;

/**
 * Functional Group Trailer
 */
public class UNE
{
  /** Number of messages/packages M n..6 */
  public String E0060_01;
  /** Functional group reference number M an..14 */
  public String E0048_02;

  /**
   * Counts stay as strings, so a count is never checked here against the messages actually
   * present.
   */
  public UNE()
  {
    E0060_01 = null;
    E0048_02 = null;
  }
}
