package Snmp;

public class SnmpOpaque extends SnmpString {
	
	static SnmpVar newInstance(byte[] ps) {
		SnmpOpaque o = new SnmpOpaque();
		o.Type = SnmpAPI.OPAQUE;
		// Keeps the given array without copying it.
		o.byteValue = ps;
		return o;
	}
	
	protected SnmpOpaque() {}
	
	public SnmpOpaque(String val) {
		super(val);
		Type = SnmpAPI.OPAQUE;
	}
	
	public SnmpOpaque(byte val[]) {
		super(val);
		Type = SnmpAPI.OPAQUE;
	}
	
        @Override
	public String toTagString(){
		return "OPAQUE: "+ toString();
	}
	
        @Override
	int encode(byte[] buffer, int nextindex) throws ArrayIndexOutOfBoundsException {
		// The bytes are written as octets under the OPAQUE tag. byteValue must be non-null.
		return ASNTypes.encodeOctets(buffer, nextindex, byteValue, 0, byteValue.length, SnmpAPI.OPAQUE);
	}
	
}
