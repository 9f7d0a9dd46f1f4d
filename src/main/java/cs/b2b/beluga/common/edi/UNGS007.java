package cs.b2b.beluga.common.edi;

/**
 * Application recipient composite for UNG.
 */
public class UNGS007
{
  /** Application recipient identification M an..35 */
  public String E0044_01;
  /** Partner identification code qualifier C an..4 */
  public String E0007_02;

  public UNGS007()
  {
    E0044_01 = null;
    E0007_02 = null;
  }
}
