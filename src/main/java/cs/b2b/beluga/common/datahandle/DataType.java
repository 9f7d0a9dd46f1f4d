/*
 * Kinds of rule node; Nouse is the default lineType.
 */
package cs.b2b.beluga.common.datahandle;

public enum DataType {
	Nouse,
	Element,
	Segment,
	SegmentGroup
}
