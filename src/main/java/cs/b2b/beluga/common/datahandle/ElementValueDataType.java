package cs.b2b.beluga.common.datahandle;

/**
 * Value format used when validating an element; Nouse means no format check.
 */
public enum ElementValueDataType
{
  Nouse, 

  Numeric, 

  Decimal, 

  N0, 

  N1, 

  N2, 
  
  N3, 

  N4, 

  N5, 

  N6, 

  N7, 

  N8, 

  N9;
}
