package Snmp;

/**
 * All encoders write backwards. pos is the index just after the field, and the returned index is
 * where the field starts. This way content is written before its length header, when its size is
 * known.
 */
public class ASNTypes {
  
  /**
   * Gives the unsigned value 0..255, e.g. (byte)0xF0 gives 240.
   */
  public static int byteToInt(byte n) {
	  return 255 & n;
  }
  
    /****************************************************************/
    /* Macros for manipulating ASN universal and context tags       */
    /****************************************************************/

	static boolean IS_CONSTRUCTOR(byte t)
	{	
		return (((t) & ASN_CONSTRUCTOR) != 0);
	}


	static boolean IS_EXTENSION_ID(byte t)
	{	
		// Tag number bits all set means the tag number continues in the following bytes.
		return (((t) & ASN_EXTENSION_ID) == ASN_EXTENSION_ID);
	}  
	
	/**
	* Encode a ASN.1 length field.
	* @param	buf	Encoder buffer.
	* @param	pos	Index of byte just after the length.
	* @param	len	Length to encode.
	* @return	Index of byte just before the encoded length.
	*/
	private static int encodeLength(byte[] buf, int pos, int len)
		throws ArrayIndexOutOfBoundsException
	{
		// Short form uses one byte. Long form writes the length big-endian, preceded by
		// 0x80|count, e.g. 300 gives 0x82 0x01 0x2C.
		if (len < 128) {
			pos--;
			buf[pos] = (byte) len;
		} else {
			int count = 0;
			do {
				pos--;
				buf[pos] = (byte) (len & 0xff);
				len >>>= 8;
				count++;
			} while (len != 0);
			pos--;
			buf[pos] = (byte) (ASN_LONG_LEN | count);
		}
		return pos;
	}

	/**
	 * Encode a signed integer with its ASN.1 type in the Encoder
	 * buffer. This method is used to encode standard ASN.1 types such
	 * as INTEGER, Counter, etc.
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the integer.
	 * @param value The integer to encode.
	 * @param tag The integer ASN.1 type.
	 * @return Index of byte just before the encoded integer.
	 */
	static int encodeInt(byte[] buf, int pos, int value, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		int count = 0;
		// The loop stops once the remaining value fits one byte whose top bit matches the sign,
		// giving minimal two's complement: 128 gives 00 80, -1 gives FF, -129 gives FF 7F.
		int signMask = (value < 0) ? 0xffffff80 : 0x00000000;
		do {
			pos--;
			buf[pos] = (byte) (value & 0xff);
			count++;
			if ((value & 0xffffff80) == signMask)
				break;
			value >>= 8;
		} while (true);
		pos--;
		// An int needs at most 5 content bytes, so a one-byte length is always short form.
		buf[pos] = (byte) count;
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode an unsigned integer with its ASN.1 type in the Encoder
	 * buffer. This method is used to encode standard ASN.1 types such
	 * as INTEGER, Counter, etc.
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the integer.
	 * @param value The integer to encode.
	 * @param tag The integer ASN.1 type.
	 * @return Index of byte just before the encoded integer.
	 */
	static int encodeUInt(byte[] buf, int pos, int value, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		int count = 0;
		do {
			pos--;
			buf[pos] = (byte) (value & 0xff);
			count++;
			// The loop continues until the last written byte has its top bit clear, adding a
			// leading 00 when needed: 0xFFFFFFFF gives 00 FF FF FF FF.
			if ((value & 0xffffff80) == 0)
				break;
			value >>>= 8;
		} while (true);
		pos--;
		buf[pos] = (byte) count;
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode a 64 bits unsigned integer with its ASN.1 type in the
	 * Encoder buffer. This method is used to encode standard ASN.1
	 * types such as Counter64.
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the integer.
	 * @param value The integer to encode.
	 * @param tag The integer ASN.1 type.
	 * @return Index of byte just before the encoded integer.
	 */
	static int encodeUInt(byte[] buf, int pos, long value, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		int count = 0;
		do {
			pos--;
			buf[pos] = (byte) (value & 0xff);
			count++;
			// A 64-bit value takes up to 9 content bytes, still within short-form length.
			if ((value & 0xffffffffffffff80L) == 0)
				break;
			value >>>= 8;
		} while (true);
		pos--;
		buf[pos] = (byte) count;
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode an octet string with its ASN.1 type in the Encoder
	 * buffer. This method is used to encode standard ASN.1 types such
	 * as OCTET STRING, IpAddress, Opaque...
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the octet string.
	 * @param octets The octet string array, or null.
	 * @param offset The offset of the first octet in the octet string array.
	 * @param length Length of the octet string to encode.
	 * @param tag The octet string ASN.1 type.
	 * @return Index of byte just before the encoded octet string.
	 */
	static int encodeOctets(byte[] buf, int pos, byte[] octets,
							int offset, int length, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		// Content is copied first, ending at pos, and the length header goes in front. A null
		// array is encoded as zero length.
		if (octets != null)
			System.arraycopy(octets, offset, buf, pos-length, length);
		else length = 0;
		pos = encodeLength(buf, pos-length, length);
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode a string with its ASN.1 type in the Encoder
	 * buffer. This method is used to encode standard ASN.1 types such
	 * as OCTET STRING, IpAddress, Opaque...
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the octet string.
	 * @param str The string, or null.
	 * @param offset The offset of the first character in the string.
	 * @param length Length of the octet string to encode.
	 * @param tag The octet string ASN.1 type.
	 * @return Index of byte just before the encoded octet string.
	 */
	static int encodeString(byte[] buf, int pos, String str,
							int offset, int length, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		if (str != null)
			str.getBytes(offset, offset+length, buf, pos-length);
		else length = 0;
		pos = encodeLength(buf, pos-length, length);
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode an Object ID in the Encoder Buffer.
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the object ID.
	 * @param oid The object ID array.
	 * @param length Length of the object ID array.
	 * @param tag The object ID ASN.1 type.
	 * @return Index of byte just before the encoded object ID.
	 */
	static int encodeOid(byte[] buf, int pos, int[] oid, int length, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		// Subids are written from last down to the third. Each is in base-128 groups, with the low
		// group written first and without the continuation bit, e.g. 300 gives 0x82 0x2C. count
		// starts at 1 for the combined first byte.
		int idx = length-1;

		int subid, count;
		for(count = 1 ; idx > 1 ; idx--) {
		subid = oid[idx];
		pos--;
		buf[pos] = (byte) (subid & 0x7F);
		count++;
		// remaining 7-bit groups carry the continuation bit
		while ((subid & 0xFFFFFF80) != 0) {
			subid >>>= 7;
			pos--;
			buf[pos] = (byte) ((subid & 0x7F) | 0x80);
			count++;
		}
		}
		pos--;
		// The first two arcs share one byte, e.g. 1.3 gives 43. This needs length of at least 2.
		buf[pos] = (byte) (40 * oid[0] + oid[1]);
		pos = encodeLength(buf, pos, count);
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode a null object in the Encoder Buffer.
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the null object.
	 * @param tag The null ASN.1 type.
	 * @return Index of byte just before the encoded null object.
	 */
	static int encodeNull(byte[] buf, int pos, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		pos--;
		// NULL has a zero length byte and no content.
		buf[pos] = 0;
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/**
	 * Encode a sequence in the Encoder Buffer.
	 * @param buf Encoder buffer.
	 * @param pos Index of byte just after the sequence.
	 * @param length Length of the sequence to encode.
	 * @param tag Sequence ASN.1 type.
	 * @return Index of byte just before the encoded sequence.
	 */
	static int encodeSequence(byte[] buf, int pos, int length, int tag)
		throws ArrayIndexOutOfBoundsException
	{
		// length must equal the number of content bytes already written after pos.
		pos = encodeLength(buf, pos, length);
		pos--;
		buf[pos] = (byte) tag;
		return pos;
	}

	/** Max subID identifier */
	static int MAX_SUBID    = 0xFFFFFFFF;

	/**
	 * Maximum object subid's in an OID
	 */
	static int MAX_OID_LEN   = 64;


	/* ASN.1 Types */

	static final byte ASN_BOOLEAN	       = 0x01;	/* UNIVERSAL 1 Boolean */
	static final byte ASN_INTEGER 	       = 0x02;	/* UNIVERSAL 2 INTEGER */
	static final byte ASN_BIT_STR 	       = 0x03;	/* UNIVERSAL 3 bit string */
	static final byte ASN_OCTET_STR        = 0x04;	/* UNIVERSAL 4 string */
	static final byte ASN_NULL    	       = 0x05;	/* UNIVERSAL 5 null */
	static final byte ASN_OBJECT_ID        = 0x06;	/* UNIVERSAL 6 oid */
	static final byte ASN_SEQUENCE 	       = 0x10;	/* UNIVERSAL 16 Universal sequence */
	static final byte ASN_SET 	           = 0x11;	/* UNIVERSAL 17 Universal set */

	static final byte ASN_UNIVERSAL        = 0x00;	/* UNIVERSAL class  (Universal Numbers) */
	static final byte ASN_APPLICATION      = 0x40;	/* APPLICATION CLASS (Specific Application wide tag) */
	static final byte ASN_CONTEXT 	       = (byte) 0x80;	/* Class       (Fields in context specific sequences)*/
	static final byte ASN_PRIVATE 	       = (byte) 0xC0;	/* Class       (Application Private Data)*/

	static final int ASN_EXCEPTION 	       = 0x80;

	/* primitive or constructed attribute */

	static final byte ASN_PRIMITIVE 	   = 0x00;
	static final byte ASN_CONSTRUCTOR 	   = 0x20;

	static final byte ASN_LONG_LEN		   = (byte) 0x80;	/* Indefinite or long length */
	static final byte ASN_EXTENSION_ID	   = 0x1F;	/* escape for extended bytes */
	static final byte ASN_BIT8		   = (byte) 0x80;
}
