/*
 * Holds eight string elements of a GS segment, all null after construction, and renders them as
 * one labelled line for logging.
 */
package cs.b2b.beluga.common.edi;

public class GS
{
  public String E479_01;
  public String E142_02;
  public String E124_03;
  public String E373_04;
  public String E337_05;
  public String E28_06;
  public String E455_07;
  public String E480_08;

  public GS()
  {
    E479_01 = null;
    E142_02 = null;
    E124_03 = null;
    E373_04 = null;
    E337_05 = null;
    E28_06 = null;
    E455_07 = null;
    E480_08 = null;
  }

  /**
   * Appends every field in declaration order as label-value pairs joined by a comma and space,
   * with no trailing separator; a fresh instance prints "GS.E479_01: null, GS.E142_02: null, …". A
   * new field needs its own append here.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("GS.E479_01: ");
    sb.append(String.valueOf(E479_01));
    sb.append(", ");
    sb.append("GS.E142_02: ");
    sb.append(String.valueOf(E142_02));
    sb.append(", ");
    sb.append("GS.E124_03: ");
    sb.append(String.valueOf(E124_03));
    sb.append(", ");
    sb.append("GS.E373_04: ");
    sb.append(String.valueOf(E373_04));
    sb.append(", ");
    sb.append("GS.E337_05: ");
    sb.append(String.valueOf(E337_05));
    sb.append(", ");
    sb.append("GS.E28_06: ");
    sb.append(String.valueOf(E28_06));
    sb.append(", ");
    sb.append("GS.E455_07: ");
    sb.append(String.valueOf(E455_07));
    sb.append(", ");
    sb.append("GS.E480_08: ");
    sb.append(String.valueOf(E480_08));
    return sb.toString();
  }
}
