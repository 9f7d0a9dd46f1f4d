package cs.b2b.beluga.common.edi;

/**
 * Sender composite. Only the identification is mandatory.
 */
public class UNBS002
{
  /** Sender identification M an..35 */
  public String E0004_01;
  /** Partner identification code qualifier C an..4 */
  public String E0007_02;
  /** Address for reverse routing C an..14 */
  public String E0008_03;

  public UNBS002()
  {
    E0004_01 = null;
    E0007_02 = null;
    E0008_03 = null;
  }
}
