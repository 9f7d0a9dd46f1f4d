/*
 * Holds two string elements, null after construction, and prints them as labelled pairs.
 */
package cs.b2b.beluga.common.edi;

public class IEA
{
  public String I16_01;
  public String I12_02;

  public IEA()
  {
    I16_01 = null;
    I12_02 = null;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // Unset values print as null rather than failing.
    sb.append("IEA.I16_01: ");
    sb.append(String.valueOf(I16_01));
    sb.append(", ");
    sb.append("IEA.I12_02: ");
    sb.append(String.valueOf(I12_02));
    return sb.toString();
  }
}
