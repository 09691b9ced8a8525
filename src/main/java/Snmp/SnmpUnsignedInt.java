package Snmp;

/**
  This class represents the SnmpUnsignedInt type.
  SnmpUnsignedInt values are 32-bit non negative Integer variables.
*/
public class SnmpUnsignedInt extends SnmpVar
{
/**
 * Held in a long so the full unsigned 32-bit range stays non-negative.
 */
protected long value;
protected byte[] byteValue;

   /**
    *  Create an SnmpUnsignedInt from the specified value.
    * @param value   The value of the variable.
    */
   public SnmpUnsignedInt(long value)
   {
      this.value = value;
      Type = SnmpAPI.UNSIGNED32;
   }

  
   public Object    toValue() { return new Long(value); }
  
   /**
    * Get the long value from the variable.
    * @return the value as a Java long
    */
   public long      longValue() { return value; }
  
   /**
    * Get a simple string representation of the SnmpVariable
    * @return A string representation of the value contained
    * in the SnmpVariable.
    */
   public String    toString() { return Long.toString(value); }
  
   /**
   * Get a readable String representation of the SnmpUnsignedInt value including the tag inforamtion.
   */
   public String    toTagString() { return "UNSIGNED: "+Long.toString(value); }
  
   public byte[] toBytes() {
      if (byteValue == null) 
      {
         // Built once and cached. The cached array itself is returned, not a copy. Big-endian low
         // 32 bits: 258 gives 00 00 01 02, and 0 gives four zero bytes.
         byteValue = new byte[4];
         int temp = (int)value;
         int index = byteValue.length;
         while (temp != 0) {
            byteValue[--index] = (byte)(temp & 0xFF);
            // The unsigned shift ends the loop after at most 4 bytes even for negative ints, so
            // index never goes below 0.
            temp >>>= 8;
         }
      }
      
      return byteValue;
   }
    
    
   int      encode(byte[] data, int index)
         throws ArrayIndexOutOfBoundsException
   {
      return ASNTypes.encodeUInt(data, index, (int)value, SnmpAPI.UNSIGNED32);
   }

  
}
