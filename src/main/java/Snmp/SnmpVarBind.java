/*
 * Pairs an OID with a value, and renders or BER-encodes the pair. toString and toTagString format
 * the value by its type, switch octet strings to hex bytes where text would mislead, and resolve
 * the OID's MIB node before printing; encode writes the pair as a SEQUENCE.
 */
package Snmp;

import java.io.Serializable;

/**
  This class represents a variable binding in an SnmpPDU and consists
  of a object identifier and an associated variable.
*/
public class SnmpVarBind implements Serializable
{
   public SnmpOID   oid;
   public SnmpVar   variable;
  
  
   public String    toString() {
      
      String strVar = null;
      
      // If either half is missing, the result is null rather than a partial string.
      if ((oid == null) || (variable == null)) return null;
      if (variable.Type == SnmpAPI.INTEGER) strVar = ((SnmpInt) variable).toEnumString(oid);
      else strVar = variable.toString();

      if (variable.Type == SnmpAPI.STRING) {
         // A string is shown as space-separated hex bytes if it holds a NUL character, if its MIB
         // node's syntax is PhysAddress, or if its OID is under one of three fixed prefixes; bytes
         // 0 and 26, for example, print as "0 1a ".
         if (strVar.indexOf(0) > -1
         	|| oid.node != null
         			&& oid.node.syntax.name.equals("PhysAddress")

               || oid.toString().startsWith(".1.3.6.1.2.1.3.1.1.2")

        	|| oid.toString().startsWith(".1.3.6.1.2.1.4.22.1.2")
         	|| oid.toString().startsWith(".1.3.6.1.2.1.2.2.1.6")
         	) {
            strVar = ((SnmpString) variable).toByteString();
         }

      }
      // The MIB node is resolved here only when the OID has an API, node lookup is enabled and no
      // node is set yet, so that toShortString can use it.
      if ((oid.API != null) && (SnmpOID.getNodeLookup()) && (oid.node == null))
         oid.getNode(oid.API);
      return oid.toShortString() + ": " + strVar;
   }
   public String toTagString() {
      String strVar = null;
      if ((oid == null) || (variable == null)) return null;
      if (variable.Type == SnmpAPI.INTEGER) {
         strVar = ((SnmpInt) variable).toEnumTagString(oid);
      } else
         strVar = variable.toTagString();

      if (variable.Type == SnmpAPI.STRING) {
         if (oid.node != null && oid.node.syntax.name.equals("PhysAddress") 

               ||  oid.toString().startsWith(".1.3.6.1.2.1.3.1.1.2")
     	  || oid.toString().startsWith(".1.3.6.1.2.1.4.22.1.2")
     	  || oid.toString().startsWith(".1.3.6.1.2.1.2.2.1.6")
               )

            strVar = "PhysAddress: " + ((SnmpString) variable).toByteString();


         else if (strVar.indexOf(0) != -1) {
            strVar = "STRING: " + ((SnmpString) variable).toByteString();
         }
      }

      if ((oid.API != null) && (SnmpOID.getNodeLookup()) && (oid.node == null))
         oid.getNode(oid.API);
      return oid.toTagString() + "\n" + strVar;
   }
   
   int encode(byte[] data, int index)
         throws ArrayIndexOutOfBoundsException {
   
      // The value is written first, then the OID, then the SEQUENCE header (tag 48). Its length,
      // orig_index-index, counts the bytes just written, which implies that each encoder moves
      // index downward.
      int orig_index = index;
      // A missing variable is encoded as ASN.1 NULL.
      if (variable == null)
         index = ASNTypes.encodeNull(data, index, SnmpAPI.NULLOBJ);
      else
         index = variable.encode(data, index);
      index = oid.encode(data, index);
      index =
         ASNTypes.encodeSequence(
            data,
            index,
            orig_index-index,
            48);
   
      return index;
   }
}
