/*
 * Holds two string elements, both null until assigned, and prints them as labelled pairs.
 */
package cs.b2b.beluga.common.edi;

public class GE
{
  public String E97_01;
  public String E28_02;

  public GE()
  {
    E97_01 = null;
    E28_02 = null;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("GE.E97_01: ");
    // String.valueOf prints an unset field as the text null instead of throwing.
    sb.append(String.valueOf(E97_01));
    sb.append(", ");
    sb.append("GE.E28_02: ");
    sb.append(String.valueOf(E28_02));
    return sb.toString();
  }
}
