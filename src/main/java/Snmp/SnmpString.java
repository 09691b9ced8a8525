package Snmp;

import java.util.StringTokenizer;

/**
  This class represents the SNMP OCTET STRING type.
  Values are held internally as Java byte arrays.
*/
public class SnmpString extends SnmpVar
{
/**
 * Shared zero-length default, so byteValue is non-null after the String constructors, even when s
 * is null.
 */
protected static final byte[] s_emptyString = new byte[0];

protected String value;
protected byte[] byteValue = s_emptyString;
protected String enc;

   //
   // Create an SnmpString from the decoded bytes.
   // The String value is built lazily by toString().
   //
   static SnmpVar newInstance(byte[] data) {
      // The array is kept as given, not copied, unlike SnmpString(byte[]). value stays null until
      // toString() builds it.
      SnmpString v = new SnmpString();
      v.Type = SnmpAPI.STRING;
      v.byteValue = data;
      return v;
   }
  
   protected SnmpString() {}

  
   /**
    * Create a SnmpOctetString from a String.
    * @param s  The String representing the value.
    */
   public SnmpString(String s) {
      this(s, null);
   }

   public SnmpString(String s, String enc) {
      if (enc != null) this.enc = enc;
      Type = SnmpAPI.STRING;

      // A null string leaves value null and byteValue empty, so toString() later yields "".
      if (s == null) return;

      // Check to see if the string is in the hexadecimal format
      // like '00:F1:00:C7' and if it is then configure the byteValue
      if ((s.startsWith("'") && s.endsWith("'")) && (s.indexOf(":") != -1))
         try {
            // Only a quoted string containing ':' gets here: '0A:FF' gives the bytes 0x0A, 0xFF. A
            // token longer than two characters or a non-hex digit throws, and the catch falls back
            // to the raw characters.
            String hex = s.substring(1, (s.length() - 1));
            StringTokenizer st = new StringTokenizer(hex, ":");
            byte[] bV = new byte[st.countTokens()];
            // now tokenize the tokens over the hex representation numbers.
            // i.e. F0 F1 C7 ....etc
            int count = 0;
            while (st.hasMoreTokens()) {
               String token = st.nextToken();
               // Check to make sure that the string is less than 3 chars
               // if it is not throw an exception...
               if (token.length() > 2) throw new Exception();
               // The cast keeps the low 8 bits, so "FF" is stored as -1.
               bV[count++] = (byte) Integer.parseInt(token, 16);
            }
            byteValue = bV;
            // The hibyte constructor makes one char per byte (byte & 0xFF, high byte 0).
            value = new String(bV, 0);
            System.out.println("Value:" + value);
            return;
         } catch (Exception e) {
         }
      // not in hexadecimal format (or not parseable as such):
      // take the characters of the string as the bytes.
      value = s;
      int l = value.length();
      byteValue = new byte[l];
      // This deprecated getBytes keeps only the low 8 bits of each char, so chars above 0xFF lose
      // their high byte.
      value.getBytes(0, l, byteValue, 0);
   }
   
  
   public SnmpString(byte[] byteValue)
   {
      Type = SnmpAPI.STRING;
      if (byteValue == null)
         return;
      // Copied so later changes to the caller's array do not reach this value.
      this.byteValue = new byte[byteValue.length];
      System.arraycopy(byteValue, 0, this.byteValue, 0, byteValue.length);
   }



   public Object    toValue() { return toString(); }
   /**
   * Get the SnmpOctetString value as a String.
   */
   public String    toString()
   {
      if (value == null)
      {
         value = new String(byteValue, 0);
      }
      return value;
   }
  
   /**
   * Get a Tag readable String representation of the SnmpValue value.
   */
   public String    toTagString() {
      return "STRING: " + toString();
   }
   
   /**
   * Get the byte array on its byte string read format
   */
   public String toByteString() {
      // Lowercase hex without zero padding, each byte followed by a space: 0x0A, 0xFF gives "a ff
      // ".
      StringBuffer res = new StringBuffer(byteValue.length*3);
      for (int i=0 ; i < byteValue.length ; i++){
         res.append(Integer.toString(byteValue[i]&255,16)+" ");
      }
      return res.toString();
   }   
   
   public byte[] toBytes()
   {
      // Returns a copy, so callers cannot change byteValue.
      byte[] ret = new byte[byteValue.length];
      System.arraycopy(byteValue, 0, ret, 0, byteValue.length);
      return ret;
   }

   
   int      encode(byte[] data, int index)
         throws ArrayIndexOutOfBoundsException
   {
      return ASNTypes.encodeOctets(data, index, byteValue, 0, byteValue.length, SnmpAPI.STRING);
   }

}
