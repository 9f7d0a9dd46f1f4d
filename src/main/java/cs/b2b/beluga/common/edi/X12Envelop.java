/*
 * Collects one optional object per X12 envelope segment and prints the ones that are set. All
 * fields default to null.
 */
package cs.b2b.beluga.common.edi;

public class X12Envelop {
  public ISA isa;

  public GS gs;

  public ST st;

  public SE se;

  public GE ge;

  public IEA iea;

  /**
   * Null segments are skipped. Each segment except IEA is followed by ", ", so if only gs is set
   * the output ends with a trailing separator.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(isa == null ? "" : isa.toString() + ", ");
    sb.append(gs == null ? "" : gs.toString() + ", ");
    sb.append(st == null ? "" : st.toString() + ", ");
    sb.append(se == null ? "" : se.toString() + ", ");
    sb.append(ge == null ? "" : ge.toString() + ", ");
    sb.append(iea == null ? "" : iea.toString());

    return sb.toString();
  }
}
