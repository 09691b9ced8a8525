package Snmp;

import java.io.Serializable;

/**
  These are the base classes for SNMP variables which contain methods
  for manipulating their data and converting to/from BER encodings
  for transmission through sockets.
*/
public abstract class SnmpVar implements Serializable
{
   /**
    * BER tag of the value, set by each subclass constructor: 4 for SnmpString, 66 for
    * SnmpUnsignedInt, 67 for SnmpTimeticks. SnmpVarBind casts on this tag, so a Type of 4 must be
    * an SnmpString.
    */
   public byte Type;
   /**
    * Convert the object to it's Java Object type.
    * @return A java Object containing the variables value.
    */
   public abstract Object          toValue();

   /**
    * Get the SnmpVariable's byte representation.
    * @return the SnmpVariable's byte array representation.
    */
   public abstract byte[] toBytes();
  
   /**
    * Get a simple string representation of an SnmpVariable.
    * @return a string representation of an SnmpVariable.
    */
   public abstract String          toString();

   /**
   * Get a Tag readable String representation of the SnmpValue value.
   */
   public abstract String    toTagString();
   
   /**
    * Encode the SnmpVariable into a byte buffer.
    * @param data The byte buffer to encode into.
    * @param index the offset within the byte buffer to encode into.
    */
   abstract int                    encode(byte[] data, int index)
         throws ArrayIndexOutOfBoundsException;
}
