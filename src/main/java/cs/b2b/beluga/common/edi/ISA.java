/*
 * Holds the sixteen string elements of an ISA segment as public fields, each null after
 * construction, and renders them all through toString. The suffix after the underscore runs from
 * 01 to 16 in declaration order, which matches the element's position. The prefix is repeated: I05
 * appears at positions 05 and 07. X12Envelop.toString calls this method when the envelope has an
 * ISA.
 */
package cs.b2b.beluga.common.edi;

public class ISA
{
  public String I01_01;
  public String I02_02;
  public String I03_03;
  public String I04_04;
  public String I05_05;
  public String I06_06;
  public String I05_07;
  public String I07_08;
  public String I08_09;
  public String I09_10;
  public String I10_11;
  public String I11_12;
  public String I12_13;
  public String I13_14;
  public String I14_15;
  public String I15_16;

  /**
   * Every field starts null; callers fill them one by one before use.
   */
  public ISA()
  {
    I01_01 = null;
    I02_02 = null;
    I03_03 = null;
    I04_04 = null;
    I05_05 = null;
    I06_06 = null;
    I05_07 = null;
    I07_08 = null;
    I08_09 = null;
    I09_10 = null;
    I10_11 = null;
    I11_12 = null;
    I12_13 = null;
    I13_14 = null;
    I14_15 = null;
    I15_16 = null;
  }

  /**
   * The appends are written by hand in field order rather than gathered by reflection, so a
   * renamed or added field must be changed here as well. For a new instance the output is
   * "ISA.I01_01: null, ISA.I02_02: null, …, ISA.I15_16: null", with no trailing comma.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ISA.I01_01: ");
    sb.append(String.valueOf(I01_01));
    sb.append(", ");
    sb.append("ISA.I02_02: ");
    sb.append(String.valueOf(I02_02));
    sb.append(", ");
    sb.append("ISA.I03_03: ");
    sb.append(String.valueOf(I03_03));
    sb.append(", ");
    sb.append("ISA.I04_04: ");
    sb.append(String.valueOf(I04_04));
    sb.append(", ");
    sb.append("ISA.I05_05: ");
    sb.append(String.valueOf(I05_05));
    sb.append(", ");
    sb.append("ISA.I06_06: ");
    sb.append(String.valueOf(I06_06));
    sb.append(", ");
    sb.append("ISA.I05_07: ");
    sb.append(String.valueOf(I05_07));
    sb.append(", ");
    sb.append("ISA.I07_08: ");
    sb.append(String.valueOf(I07_08));
    sb.append(", ");
    sb.append("ISA.I08_09: ");
    sb.append(String.valueOf(I08_09));
    sb.append(", ");
    sb.append("ISA.I09_10: ");
    sb.append(String.valueOf(I09_10));
    sb.append(", ");
    sb.append("ISA.I10_11: ");
    sb.append(String.valueOf(I10_11));
    sb.append(", ");
    sb.append("ISA.I11_12: ");
    sb.append(String.valueOf(I11_12));
    sb.append(", ");
    sb.append("ISA.I12_13: ");
    sb.append(String.valueOf(I12_13));
    sb.append(", ");
    sb.append("ISA.I13_14: ");
    sb.append(String.valueOf(I13_14));
    sb.append(", ");
    sb.append("ISA.I14_15: ");
    sb.append(String.valueOf(I14_15));
    sb.append(", ");
    sb.append("ISA.I15_16: ");
    sb.append(String.valueOf(I15_16));
    return sb.toString();
  }
}
