/*
 * Holds two string elements, null after construction, and prints them as two labelled pairs.
 */
package cs.b2b.beluga.common.edi;

public class ST
{
  public String E143_01;
  public String E329_02;

  public ST()
  {
    E143_01 = null;
    E329_02 = null;
  }

  /**
   * Joins both values with a comma and space; a null value prints as null.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ST.E143_01: ");
    sb.append(String.valueOf(E143_01));
    sb.append(", ");
    sb.append("GS.E329_02: ");
    sb.append(String.valueOf(E329_02));
    return sb.toString();
  }
}
