/*
 * Declares an empty public class with no fields or methods.
 */
package cs.b2b.beluga.common.tools;

public class GenerateJsonSettingForOutgoingEdi {

}
