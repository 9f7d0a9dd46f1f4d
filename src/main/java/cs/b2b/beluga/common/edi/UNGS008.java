package cs.b2b.beluga.common.edi;

/**
 * Message version composite. Version and release are mandatory.
 */
public class UNGS008
{
  /** Message version number M an..3 */
  public String E0052_01;
  /** Message release number M an..3 */
  public String E0054_02;
  /** Association assigned code C an..6 */
  public String E0057_03;

  public UNGS008()
  {
    E0052_01 = null;
    E0054_02 = null;
    E0057_03 = null;
  }
}
