package cs.b2b.beluga.common.edi;

/**
 * Message identifier composite. Type, version, release and agency are mandatory. The remaining
 * elements are conditional and stay null when they are absent.
 */
public class UNHS009
{
  /** Message type identifier M an..6 */
  public String E0065_01;
  /** Message version number M an..3 */
  public String E0052_02;
  /** Message release number M an..3 */
  public String E0054_03;
  /** Controlling agency, coded M an..3 */
  public String E0051_04;
  /** Association assigned code C an..6 */
  public String E0057_05;
  /** Code list directory C */
  public String E0110_06;
  /** Message type sub-function identification C an..6 */
  public String E0113_07;

  public UNHS009()
  {
    E0065_01  = null;
    E0052_02  = null;
    E0054_03  = null;
    E0051_04  = null;
    E0057_05  = null;
    E0110_06  = null;
    E0113_07  = null;
  }
}
