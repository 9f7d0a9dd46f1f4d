/*
 * Holds one object per envelope segment plus UNA as raw text; the constructor sets UNA empty and
 * every segment null.
 */
package cs.b2b.beluga.common.edi;

public class EdifactEnvelop
{
  public String UNA;

  public UNB unb;
  public UNG ung;
  public UNH unh;
  public UNT unt;
  public UNE une;
  public UNZ unz;

  public EdifactEnvelop()
  {
    UNA = "";

    unb = null;
    ung = null;
    unh = null;
    unt = null;
    une = null;
    unz = null;
  }
}
