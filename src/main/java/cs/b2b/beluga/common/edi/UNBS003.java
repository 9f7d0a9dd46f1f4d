package cs.b2b.beluga.common.edi;

/**
 * Recipient composite. Only the identification is mandatory.
 */
public class UNBS003
{
  /** Recipient identification M an..35 */
  public String E0010_01;
  /** Partner identification code qualifier C an..4 */
  public String E0007_02;
  /** Routing address C an..14 */
  public String E0014_03;

  public UNBS003()
  {
    E0010_01 = null;
    E0007_02 = null;
    E0014_03 = null;
  }
}
