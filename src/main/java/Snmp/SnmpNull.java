package Snmp;

/**
 * The SnmpNull class is used to create NULL objects.
 * NULL objects are required for any get, get-next or
 * set operations.
 */
public class SnmpNull extends SnmpVar {
    
    protected int value;  // container for numeric objects
    protected byte[] byteValue;  // container for byte value
    
    /**
     * Constructor
     */
    public SnmpNull() {
        // Tag 5 is the code that toTagString maps to "NULLOBJ: ".
        Type = 5;
    }
    
    /**
     * Gets the value of this NULL.
     */
    public Object toValue(){
        return null;
    }
    
    
    /**
     * Returns a string with the value of this object.
     */
    public String toString() {
        return "NULL";
    }
    
    
    /**
     * Returns a string with the data type and value of this object.
     * e.g. NULLOBJ: NULL
     */
    public String toTagString() {
        String objTypeName = null;
        
        // If Type matches none of these codes, objTypeName stays null and the result reads
        // "nullNULL".
        if (Type == 2)
            objTypeName = "INTEGER: ";                //2
        if (Type == 4)
            objTypeName = "STRING: ";                 //4
        if (Type == 6)
            objTypeName = "OBJID: ";                  //6
        if (Type == 5)
            objTypeName = "NULLOBJ: ";                //5
        if (Type == 64)
            objTypeName = "IPADDRESS: ";              //64
        if (Type == 65)
            objTypeName = "COUNTER: ";                //65
        if (Type == 66)
            objTypeName = "GAUGE: ";                  //66
        if (Type == 67)
            objTypeName = "TIMETICKS: ";              //67
        if (Type == 68)
            objTypeName = "OPAQUE: ";                 //68
        
        return objTypeName + "NULL";
    }
    
    /**
     * Returns a byte array containing the numeric BER encoded data.
     */
    public byte[] toBytes() {
        // Returns null, not an empty array, so callers must handle null.
        return null;
    }
    
    int encode(byte[] buffer, int nextindex) throws ArrayIndexOutOfBoundsException {
        // Always encodes with tag 5, whatever Type holds.
        return ASNTypes.encodeNull(buffer, nextindex, 5);
    }
    
}
