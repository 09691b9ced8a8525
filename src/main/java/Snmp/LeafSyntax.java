/*
 * Holds the syntax of a MIB leaf type: its name, base type, value bounds, display size and an
 * optional enumeration of labels and integers. One constructor derives defaults from a base type
 * alone; the other builds a derived type from tokenized definition text by copying an equivalent
 * LeafSyntax and then refining it with either a braced enumeration or a bound pair. createVariable
 * turns a string into the SnmpVar subclass that matches the type, and the lookup and checkValue
 * methods translate labels and validate values against the enumeration or the bounds.
 * nextUsefulToken skips punctuation so the parser sees only names and numbers.
 */
package Snmp;

import java.util.Enumeration;
import java.util.Vector;

public class LeafSyntax {

	/* name */
	public String name;

	/* description */
	public String description;

	/* type of this leaf */
	public byte type;

	/* equivalent name (if only a subset) */
	public String equivName;

	/* labels and values of enumeration (if any) */
	public String[] enumLabel;
	/**
	 * enumLabel and enumInt are parallel arrays, with index i pairing a label with its value; both
	 * are null when the type has no enumeration.
	 */
	public int[] enumInt;

	/* MIN and MAX for size */
	public long MIN = Integer.MIN_VALUE;
	/**
	 * The defaults are the int range held in longs, so unsigned 32-bit bounds fit when a type
	 * widens them.
	 */
	public long MAX = Integer.MAX_VALUE;

	/* buffer size to display */
	public int size = Integer.MAX_VALUE;

	public LeafSyntax(String name, byte type) {
		this.name = name;
		this.type = type;
		// An IpAddress is a fixed 4-byte address. Gauge, Counter and TimeTicks are limited to the
		// unsigned 32-bit range, and UINTEGER32 to the largest long.
		if (type == SnmpAPI.IPADDRESS) { // IpAddress
			size = 4;
		} else if(type == SnmpAPI.GAUGE) { // Gauge
			MIN = 0;
			MAX = 0xFFFFFFFFL;
		} else if(type == SnmpAPI.COUNTER) { // Counter
			MIN = 0;
			MAX = 0xFFFFFFFFL;
		} else if(type == SnmpAPI.TIMETICKS) { // TimeTicks
			MIN = 0;
			MAX = 0xFFFFFFFFL;
		} else if(type == SnmpAPI.UINTEGER32) {
			MIN = 0;
			MAX = Long.MAX_VALUE;
		}
	}

	public LeafSyntax(String name, Vector equivTokens,
			LeafSyntax equiv) throws MibException {
		// For "Node" the name is rebuilt from all tokens, with a leading "0." turned into "..",
		// e.g. tokens "0.5" and "x" give "..5 x " with a trailing space.
		if (name.equals("Node")) {
			StringBuffer tmp = new StringBuffer();
			for (Enumeration e = equivTokens.elements(); e.hasMoreElements();) {
				String st = (String) e.nextElement();
				if (st.startsWith("0.")) {
					tmp.append(".." + st.substring(2) + " ");
				} else {
					tmp.append(st + " ");
				}
			}
			this.name = tmp.toString();
		} else {
			this.name = name;
		}

		// Without an equivalent only the name is set, so type stays 0 and both enumeration arrays
		// stay null.
		if (equiv == null) {
			return;
		} else {
			equivName = equiv.name;
			type = equiv.type;
			size = equiv.size;
			MIN = equiv.MIN;
			MAX = equiv.MAX;
			enumLabel = equiv.enumLabel;
			enumInt = equiv.enumInt;
		}
		// The first token is the equivalent's name, so a single token means the copied syntax is
		// used unchanged.
		if (equivTokens.size() <= 1)
			return;
		Enumeration e = equivTokens.elements();
		e.nextElement(); // Jump name

		// If the next token is a {, this is an enumeration
		String tok = ((String) e.nextElement());
		// Each label is followed by tokens until one parses as a number, either decimal through
		// Double (truncated to int) or quoted hex, and any non-numeric tokens in between are
		// joined onto the label with no separator, e.g. "{ up ( 1 ) , down ( 2 ) }" gives labels
		// up and down with values 1 and 2.
		if (tok.equals("{")) {
			Vector v_enumLabel = new Vector();
			Vector v_enumInt = new Vector();
			while ((tok = nextUsefulToken(e)) != null) {
				v_enumLabel.addElement(tok);
				// tokens that are not numbers are appended to the label
				while (true) {
					tok = nextUsefulToken(e);
					if (tok == null) {
						throw new MibException("Cannot parse enumerated: " + this.name);
					}
					try {
						v_enumInt.addElement(new Integer((new Double(tok)).intValue()));
						break;
					} catch (NumberFormatException nfe) {
						try {
							v_enumInt.addElement(new Integer(parseHexToInt(tok)));
							break;
						} catch (NumberFormatException nfe2) {
							v_enumLabel.setElementAt((String) v_enumLabel.lastElement() + tok, v_enumLabel.size() - 1);
						}
					}
				}
			}
			enumInt = new int[v_enumInt.size()];
			enumLabel = new String[v_enumLabel.size()];
			for (int i = 0; i < v_enumInt.size(); i++) {
				enumInt[i] = ((Integer) v_enumInt.elementAt(i)).intValue();
				enumLabel[i] = (String) v_enumLabel.elementAt(i);
			}
			return;
		}
		// Outside the enumeration case, the token read above is dropped and the lower bound comes
		// from the next useful token, after an optional SIZE keyword.
		tok = nextUsefulToken(e);
		if (tok == null) {
			throw new MibException("Cannot parse Size (?): " + this.name);
		}
		if (tok.equals("SIZE") || tok.equals("size")) {
			tok = nextUsefulToken(e);
			if (tok == null) {
				throw new MibException("Cannot parse Size SIZE(?): " + this.name);
			}
		}
		// If neither decimal nor quoted hex parsing succeeds, only a message is printed and MIN
		// keeps the value copied from the equivalent.
		try {
			MIN = Long.parseLong(tok);
		} catch (NumberFormatException nfe) {
			try {
				MIN = parseHexToLong(tok);
			} catch (NumberFormatException nfe2) {
				System.err.println("Cannot parse MIN value: " + nfe2);
			}
		}
		// STRING, OPAQUE and IPADDRESS also take the bound as display size. MAX, when present,
		// overrides it below.
		if ((type == SnmpAPI.STRING) || (type == SnmpAPI.OPAQUE)
				|| (type == SnmpAPI.IPADDRESS)) {
			size = (int) MIN;
		}
		// A single bound is treated as the maximum, e.g. SIZE(4) leaves MAX 4, MIN
		// Integer.MIN_VALUE and size 4 for every type.
		tok = nextUsefulToken(e);
		if (tok == null) {
			MAX = MIN;
			MIN = Integer.MIN_VALUE;
			size = (int) MAX;
			return;
		}
		// A leading "0." is removed before parsing, e.g. "0.255" is read as 255.
		if (tok.startsWith("0.")) {
			tok = tok.substring(2);
		}
		try {
			MAX = Long.parseLong(tok);
		} catch (NumberFormatException nfe) {
			try {
				MAX = parseHexToLong(tok);
			} catch (NumberFormatException nfe2) {
				System.err.println("Cannot parse MAX value: " + nfe2);
			}
		}
		if ((type == SnmpAPI.STRING) || (type == SnmpAPI.OPAQUE)
				|| (type == SnmpAPI.IPADDRESS)) {
			size = (int) MAX;
		}
	}

	/**
	 * Numeric types parse the string with the wrapper classes and rethrow bad formats as
	 * SnmpException; a type not listed yields null.
	 */
	public SnmpVar createVariable(String value)	throws SnmpException {
		if (type == SnmpAPI.STRING) { // OCTET STRING
			return new SnmpString(value);
		} else if (type == SnmpAPI.IPADDRESS) { // IpAddress
			return new SnmpIpAddress(value);
		} else if (type == SnmpAPI.OPAQUE) { // Opaque
			return new SnmpOpaque(value);
		} else if (type == SnmpAPI.OBJID) { // OBJECT IDENTIFIER
			return new SnmpOID(value);
		} else if (type == SnmpAPI.INTEGER) { // INTEGER
			int intValue;
			try {
				intValue = (new Integer(value)).intValue();
			} catch (NumberFormatException nfe) {
				throw new SnmpException("Invalid format for : " + value);
			}
			return new SnmpInt(intValue);
		} else if (type == SnmpAPI.TIMETICKS) { // TimeTicks
			long longValue;
			try {
				longValue = (new Long(value)).longValue();
			} catch (NumberFormatException nfe) {
				throw new SnmpException("Invalid format for : " + value);
			}
			return new SnmpTimeticks(longValue);
		} else if (type == SnmpAPI.COUNTER) { // Counter
			long longValue;
			try {
				longValue = (new Long(value)).longValue();
			} catch (NumberFormatException nfe) {
				throw new SnmpException("Invalid format for : " + value);
			}
			return new SnmpCounter(longValue);
		} else if (type == SnmpAPI.GAUGE) { // Gauge
			long longValue;
			try {
				longValue = (new Long(value)).longValue();
			} catch (NumberFormatException nfe) {
				throw new SnmpException("Invalid format for : " + value);
			}
			return new SnmpGauge(longValue);
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}

	public String toTagString() {
		return description;
	}

	/**
	 * Linear search that returns the first label with the given value, or null when there is no
	 * enumeration or no match.
	 */
	public String getLabel(int v) {
		if (enumInt == null)
			return null;
		for (int i = 0; i < enumInt.length; i++) {
			if (enumInt[i] == v)
				return enumLabel[i];
		}
		return null;
	}

	/**
	 * Returns -1 both when there is no enumeration and when no label matches.
	 */
	public int getInt(String s) {
		if (enumInt == null)
			return -1;
		for (int i = 0; i < enumInt.length; i++) {
			if (enumLabel[i].equals(s))
				return enumInt[i];
		}
		return -1;
	}

	/**
	 * An enumeration is checked by membership only; otherwise v must lie in MIN..MAX inclusive,
	 * compared as longs.
	 */
	public boolean checkValue(int v) {
		if (enumInt != null) {
			for (int i = 0; i < enumInt.length; i++) {
				if (enumInt[i] == v)
					return true;
			}
			return false;
		} else {
			if (v < MIN)
				return false;
			if (v > MAX)
				return false;
		}
		return true;
	}

	/**
	 * Without labels the string only has to fit the display size, e.g. a length of 4 passes when
	 * size is 4.
	 */
	public boolean checkValue(String s) {
		if (enumLabel != null) {
			for (int i = 0; i < enumInt.length; i++) {
				if (s.equals(enumLabel[i]))
					return true;
			}
			return false;
		}
		return (s.length() <= size);
	}

	/**
	 * Returns null once the tokens run out, which the constructor treats as the end of a
	 * definition.
	 */
	String nextUsefulToken(Enumeration e) {
		while (e.hasMoreElements()) {
			String st = (String) e.nextElement();
			if (st.equals("{"))
				continue;
			if (st.equals("}"))
				continue;
			if (st.equals("("))
				continue;
			if (st.equals(")"))
				continue;
			if (st.equals(","))
				continue;
			if (st.equals("|"))
				continue;
			if (st.equals("."))
				continue;
			return st;
		}
		return null;
	}

	/**
	 * Accepts only the quoted form such as "'FF'h" or "'FF'H", giving 255; any other form throws
	 * NumberFormatException, which the callers use to fall back or report.
	 */
	long parseHexToLong(String st) throws NumberFormatException {
		if ((st.charAt(0) == '\'')
				&& ((st.substring(st.length() - 2).equals("'h")) || (st
						.substring(st.length() - 2).equals("'H")))) {
			st = st.substring(1, st.length() - 2);
			return Long.parseLong(st, 16);
		}
		throw new NumberFormatException();
	}

	/**
	 * Same form as parseHexToLong, but Integer.parseInt throws for digits beyond the int range.
	 */
	int parseHexToInt(String st) throws NumberFormatException {
		if ((st.charAt(0) == '\'')
				&& ((st.substring(st.length() - 2).equals("'h")) || (st
						.substring(st.length() - 2).equals("'H")))) {
			st = st.substring(1, st.length() - 2);
			return Integer.parseInt(st, 16);
		}
		throw new NumberFormatException();
	}

}
