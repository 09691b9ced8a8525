/*
 * Holds an SNMP object identifier as an int array of components, built from a raw array, from a
 * dotted numeric string, or from a string resolved against MIB modules. When a string is resolved,
 * the matched MibNode's OID supplies the leading components and the remaining tokens supply the
 * rest. The node field caches the last node matched and is shared by the getNode methods, toString
 * and nodeLabel. Components are read as unsigned 32-bit numbers when converted to long or printed.
 */
package Snmp;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SnmpOID extends SnmpVar {
	
	/**
	 * The caller's array is stored as is, so later changes to it show up in this OID.
	 */
	static SnmpOID newInstance(int[] oid, SnmpAPI api) {
		SnmpOID vi = new SnmpOID();
		vi.Type = SnmpAPI.OBJID;
		vi.value = oid;
		vi.API = api;
		return vi;
	}
	
	static SnmpOID newInstance(int[] oid) {
		return SnmpOID.newInstance(oid, null);
	}
	
	/**
	 * Encoded in place of a null value, which is what a failed parse leaves behind.
	 */
	private static int[] zeroDotZero = { 0, 0 };
	
	protected SnmpOID() {}
	
        @Override
	int encode(byte[] buffer, int nextindex) throws ArrayIndexOutOfBoundsException {
		if (value != null)
			return ASNTypes.encodeOid(buffer, nextindex, value, value.length, SnmpAPI.OBJID);
		else
			return ASNTypes.encodeOid(buffer, nextindex, zeroDotZero, zeroDotZero.length, SnmpAPI.OBJID);
	}
	
	/**
	 * Components are kept as signed ints; values above 2147483647 wrap to negative and are read
	 * back through the 0xFFFFFFFF mask.
	 */
	protected int value[];
        protected byte[] byteValue;  // container for byte value
	protected SnmpAPI API;
	
	/**
	 * Set by the resolving constructors and by getNode, and reused by toString and toShortString.
	 */
	public MibNode node;
	
	public SnmpOID(String stringOID) {
		Type = SnmpAPI.OBJID;
		
		if (stringOID == null)
			return;
		
		setOID(stringOID);
	}
	
	/**
	 * Resolves in three stages. First, a leading label is looked up in each module under
	 * "<module>::=<label>", then under "INIT::=<label>"; a found node without syntax is dropped
	 * when more tokens follow. Next comes a numeric-prefix search per module. Last, plain numeric
	 * parsing through setOID.
	 */
	public SnmpOID(String st, SnmpAPI api) {
		
		Type = SnmpAPI.OBJID;
		if (st == null) return;
		Vector stv = new Vector();
		StringTokenizer stk = new StringTokenizer(st,".");
		while (stk.hasMoreTokens()) {
			stv.addElement(stk.nextToken());
		}
		if (!Character.isDigit(((String)stv.firstElement()).charAt(0))) {
			String oidword = (String)stv.firstElement();
			MibModule m;
			Enumeration e = api.modules.elements();
			while (e.hasMoreElements() ) {
				// get modules one by one
				m = (MibModule)e.nextElement();
				node = (MibNode)m.nodeList.get(m.name + "::=" + oidword);
				if (node == null)
					node = (MibNode)m.nodeList.get("INIT::=" + oidword);
				if (node != null) break;
			}
			if (node != null) {
				if (node.syntax == null && stv.size() > 1)
					node = null;
				else {
					Vector oidvec = node.getOIDVector();
					for (int i = 1 ; i < stv.size(); i++)
						oidvec.addElement( (String)stv.elementAt(i) );
					stv = oidvec;
					
				}
			}
		}
		if (node == null) {
			stv = toVector(st);
			Enumeration e = api.modules.elements();
			while (e.hasMoreElements() ) {
				node = ((MibModule)e.nextElement()).getNode(stv);
				if (node == null) continue;
				// Look for a match on the supplied string
				// Start from first digit to allow prefix.
				
				int oidi = (node.getOID()).length;
				
				// The node's OID covers every token, so this is an exact match.
				if (oidi >= stv.size()) break;
				// Must ensure a digit in this position
				// if "system" was put, will take leaf in system table leaf = sysDescr,
				//   which is wrong
				try {
					if (Character.isDigit( ( (String)stv.elementAt(oidi) ).charAt(0) ) )
						break;
					
					node = null;
				}
				catch (Exception e1) {
					System.out.println("Exception:" + e1);
				}
			} // end while
			
		} // end if
		if (node == null) {
			setOID(st);
			return;
		}
		
		long oidstring[] = node.getOID();
		
		// The array size is the full token count: the node's OID fills the front and the tokens
		// past its length fill the rest. For example, an eight-component node with one trailing
		// "0" gives nine components, the last being 0.
		value = new int[stv.size()];
		
		for (int i = 0 ; i < oidstring.length; i++)
			value[i] = (int)oidstring[i];
		for (int i = oidstring.length ; i < value.length; i++)
			try {
			// Parsed as long and then cast, so "4294967295" is stored as -1 and still prints as
			// 4294967295.
			value[i] = (int) (new Long ( (String)stv.elementAt(i) ).longValue() );
		} catch (NumberFormatException e) {
			// Any non-numeric suffix token leaves value and node null.
			System.err.println("Invalid OID format: " + st);
			value = null;
			node = null;
			return;
		}
	}
	
	/**
	 * Works like the SnmpAPI constructor but searches only this module. The numeric-prefix match
	 * is kept without checking that a digit follows the node's OID.
	 */
	public SnmpOID(String st, MibModule m) {
		
		Type = SnmpAPI.OBJID;
		if (st == null) return;
		Vector stv = new Vector();
		StringTokenizer stk = new StringTokenizer(st,".");
		while (stk.hasMoreTokens()) {
			stv.addElement(stk.nextToken());
		}
		if (!Character.isDigit(((String)stv.firstElement()).charAt(0))) {
			String oidword = (String)stv.firstElement();
			node = (MibNode)m.nodeList.get(m.name + "::=" + oidword);
			if (node == null)
				node = (MibNode)m.nodeList.get("INIT::=" + oidword);
			if (node != null) {
				if (node.syntax == null && stv.size() > 1)
					node = null;
				else {
					Vector oidvec = node.getOIDVector();
					for (int i = 1 ; i < stv.size(); i++)
						oidvec.addElement( (String)stv.elementAt(i) );
					stv = oidvec;
					
				}
			}
		}
		if (node == null) {
			stv = toVector(st);
			node = m.getNode(stv);
		}
		if (node == null) {
			setOID(st);
			return;
		}
		
		long oidstring[] = node.getOID();
		
		value = new int[stv.size()];
		
		for (int i = 0 ; i < oidstring.length; i++)
			value[i] = (int)oidstring[i];
		for (int i = oidstring.length ; i < value.length; i++)
			try {
			value[i] = (int) (new Long ( (String)stv.elementAt(i) ).longValue() );
		} catch (NumberFormatException e) {
			System.err.println("Invalid OID format: " + st);
			value = null;
			node = null;
			return;
		}
	}
	
	/**
	 * The first module whose match covers the whole OID, or whose matched node has a syntax, wins.
	 * Otherwise the longest partial match found so far is kept. The result is also stored in node.
	 */
	public MibNode getNode(SnmpAPI api) {
		
		MibNode nearNode = null;
		int nearLength = 0;
		
		long oidstring[] = convertIntArrayToLongArray(value);
		
		MibModule m;
		Enumeration e = api.modules.elements();
		
		while (e.hasMoreElements() ) {
			
			m = (MibModule)e.nextElement();
			
			// get modules one by one
			
			node = m.getNode(oidstring);
			
			if (node == null) continue; // node not in this module
			
			int oidLength = node.getOID().length;
			
			if (oidLength >= oidstring.length) {
				nearNode = node;
				break;
			}
			else if (node.syntax != null) {
				nearNode = node;
			break;
			}
			else if (oidLength > nearLength) {
				nearNode = node;
				nearLength = oidLength;
			}
			
			node = null; // not found, try next module
			
		}
		
		return node = nearNode;
		
	}
	
	public MibNode getNode(MibModule m) {
		
		long oidstring[] = convertIntArrayToLongArray(value);
		
		node = m.getNode(oidstring);
		return node;
	}
	
	/**
	 * Uses the same selection rule as getNode, but over each module's nearest node, and leaves the
	 * node field unchanged.
	 */
	public MibNode getNearestNode(SnmpAPI api) {
		
		MibNode nearNode = null;
		int nearLength = 0;
		MibNode otherNode = null;
		
		long oidstring[] = convertIntArrayToLongArray(value);
		
		MibModule m;
		Enumeration e = api.modules.elements();
		
		while (e.hasMoreElements() ) {
			
			m = (MibModule)e.nextElement();
			otherNode = m.getNearestNode(oidstring);
			
			if (otherNode == null)
				continue; // not in this module
			
			int oidLength = otherNode.getOID().length;
			
			if (oidLength >= oidstring.length) {
				nearNode = otherNode;
				break;
			}
			else if (otherNode.syntax != null) { // node has a syntax, return this one
				nearNode = otherNode;
				break;
			} else if (oidLength > nearLength) {
				nearNode = otherNode;
				nearLength = oidLength;
			}
			
		}
		
		return nearNode;
		
	}
	
        @Override
	public Object toValue(){
		if (value == null) return null;
		
		long retval[] = convertIntArrayToLongArray(value);
		
		return retval;
	}
	
	public int[] toIntArray() {
		
		if (value == null) return null;
		// Returns a copy, so callers cannot alter this OID's components.
		int intCopy[] = new int[value.length];
		System.arraycopy(value,0,intCopy,0,value.length);
		return intCopy;
		
	}
	
	/**
	 * Each component becomes four big-endian bytes with zero padding. For example, 258 gives 00 00
	 * 01 02: the loop writes 0x02, then 0x01, and stops when n reaches 0. The result is built once
	 * and cached.
	 */
	public byte[] toBytes() {
		if (byteValue == null) {
			int len = value.length;
			byteValue = new byte[4*len];
			for (int i=0; i < len; i++) {
				int n = value[i];
				int index = (i+1) * 4;
				while (n != 0) {
					byteValue[--index] = (byte)(n & 0xFF);
					n >>>= 8;
				}
			}
		}
		return byteValue;
	}
	
	public String nodeLabel() {
		if (node != null)
			return node.label;
		return null;
	}
	
        @Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// An OID string that could not be parsed leaves no components to print.
		if (value == null) return "";
		// With lookup on and an API set, the node is resolved again on every call; otherwise the
		// cached node, possibly null, is used.
		if (lookupNode && API != null)
			node = getNode(API);
		if (node == null) {
			for (int i = 0 ; i < value.length; i++ )
				result.append( "." + Long.toString( ((long)value[i]) & 0xFFFFFFFFL) );
		} else {
			
			result.append(node.getOIDString());
			
			for (int i = (node.getOID()).length ; i < value.length; i++ )
				result.append( "." + Long.toString( ((long)value[i]) & 0xFFFFFFFFL) );
		}
		
		return result.toString();
	}
	
        @Override
	public String toTagString() {
		return "Object ID: " + toString();
	}
	
	/**
	 * Drops everything before the first occurrence of the node's label in the full string.
	 */
	public String toShortString() {
		String full = toString();
		if (node == null)
			return full;
		int pos = full.indexOf(nodeLabel());
		return full.substring(pos);
	}
	
	/**
	 * A string without a leading dot gets Standard_Prefix. One leading and one trailing dot are
	 * then skipped, and the remaining dots are counted to size the array. For example, ".1.3.6"
	 * gives {1,3,6}. An empty segment, as in "1..3", yields 0. Any non-digit, or an empty string,
	 * leaves value null.
	 */
	private void setOID(String string) {
		
		try {
			
			if (string.charAt(0) != '.')
				string = SnmpAPI.Standard_Prefix + string;
			
			char[] digits = string.toCharArray();
			
			// Skip leading . and trailing .
			
			int startPos = 0;
			int endPos = digits.length;
			
			if (digits[startPos] == '.') startPos++;
			if (digits[endPos-1] == '.') endPos--;
			
			int nodes = 1;
			
			// Count periods to get number of OID segments
			
			for (int i = startPos; i < endPos; i++)
				if (digits[i] == '.') nodes++;
			value = new int[nodes];
			int index = 0;
			int current = 0;
			boolean first = false;
			
			for (int i = startPos; i < endPos; i++) {
				if (digits[i] == '.') {
					value[index++] = current;
					current = 0;
				}
				else {
					
					int c;
					
					if ((c = Character.digit(digits[i],10)) < 0) throw new Exception();
					
					// Digits are accumulated in base 10 with no overflow check.
					current = current * 10 + c;
					
				}
				
			}
			
			value[index] = current;
			
		}
		catch (Exception e) {
			System.err.println("Invalid OID format: " + string);
			value = null;
			return;
		}
		
	}
	
	/**
	 * StringTokenizer drops empty tokens, so repeated dots add no components here.
	 */
	Vector toVector(String st) {
		Vector stv = new Vector();
		if (st.charAt(0) != '.')
			st = SnmpAPI.Standard_Prefix + st;
		StringTokenizer stk = new StringTokenizer(st,".");
		while (stk.hasMoreTokens())
			stv.addElement(stk.nextToken());
		
		return stv;
	}
	
	long[] convertIntArrayToLongArray(int[] value) {
		
		// A null value (an OID string that could not be parsed) has no components.
		long alist[] = new long[value == null ? 0 : value.length];
		
		for (int i = 0; i < alist.length; i++)
			alist[i] = ( ((long)value[i]) & 0xFFFFFFFFL);
		
		return alist;
	}
	
	public static void setNodeLookup(boolean x) {
		lookupNode = x;
	}
	
	public static boolean getNodeLookup() {
		return lookupNode;
	}
	
	/**
	 * Static, so setNodeLookup changes toString behaviour for every SnmpOID at once.
	 */
	private static boolean lookupNode = true;
	
}
