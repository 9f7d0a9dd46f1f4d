/*
 * A plain name/value holder for one XML attribute.
 */
package cs.b2b.beluga.common.filereader;

public class XmlElementAttribute {

	public String name;
	public String val;
	
}
