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
        Type = SnmpAPI.NULLOBJ;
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
        if (Type == SnmpAPI.INTEGER)
            objTypeName = "INTEGER: ";
        if (Type == SnmpAPI.STRING)
            objTypeName = "STRING: ";
        if (Type == SnmpAPI.OBJID)
            objTypeName = "OBJID: ";
        if (Type == SnmpAPI.NULLOBJ)
            objTypeName = "NULLOBJ: ";
        if (Type == SnmpAPI.IPADDRESS)
            objTypeName = "IPADDRESS: ";
        if (Type == SnmpAPI.COUNTER)
            objTypeName = "COUNTER: ";
        if (Type == SnmpAPI.GAUGE)
            objTypeName = "GAUGE: ";
        if (Type == SnmpAPI.TIMETICKS)
            objTypeName = "TIMETICKS: ";
        if (Type == SnmpAPI.OPAQUE)
            objTypeName = "OPAQUE: ";
        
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
        // Always encodes as NULLOBJ, whatever Type holds.
        return ASNTypes.encodeNull(buffer, nextindex, SnmpAPI.NULLOBJ);
    }
    
}
