package cs.b2b.beluga.common.edi;

/**
 * Application sender composite for UNG.
 */
public class UNGS006
{
  /** Application sender identification M an..35 */
  public String E0040_01;
  /** Partner identification code qualifier C an..4 */
  public String E0007_02;

  public UNGS006()
  {
    E0040_01 = null;
    E0007_02 = null;
  }
}
