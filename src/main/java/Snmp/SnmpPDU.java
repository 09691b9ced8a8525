/*
 * SnmpPDU holds one SNMP message and converts it to and from BER bytes. The packet constructor
 * reads the message header up to the request id, or up to the PDU tag for traps, and leaves the
 * read cursor there. decode() must then be called on the same object to read the remaining header
 * fields and the variable bindings. encode() fills a buffer from its end backwards, doubling the
 * buffer when it overflows, and stores the finished message in data.
 */
package Snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public class  SnmpPDU
{
  /* SNMP Data */
  public InetAddress address;
  public String	remoteHost;
  public int 	remotePort;
  public byte	command;
  public int 	reqid;		/* Opaque */
  public int 	errstat;		/* Opaque */
  public int 	errindex;		/* Opaque */
  public SnmpOID enterprise;
  public InetAddress	agent_addr;
  public int 	trap_type;
  public int 	specific_type;
  public long	time;		/* Timeticks */
  public Vector	variables;	/* SnmpVarBind */

  public String	community;
  public String writeCommunity;
  boolean useWriteValidate=false;

  public int     timeout;		/* socket timeout */
  public int     retries;		/* times to try request */
  /* SNMP protocol control */
  public int     version=SnmpAPI.SNMP_VERSION_1;

  /* Character encoding of community string(s) */
  public String  communityEnc = "UTF8";

  public boolean cloneFlag  = true;

  public boolean alwaysEncode  = true;

  /* SNMP Data */
  public byte[] data;		/* Data to send/received */
  /**
   * Used when decoding to build OIDs and to reach the client's debug output.
   */
  SnmpAPI API;

  /**
   * Send and receive times, used only by round_trip_delay.
   */
  long time_sent;
  long time_expires;
  long time_received;


  private byte[] m_msg;
  /**
   * Read cursor into data, shared by every decode helper; the packet constructor leaves it where
   * decode() continues.
   */
  private int    m_idx;
  
  /**
   * Remembers the largest buffer that encode needed, so later encodes start at that size instead
   * of overflowing again.
   */
  private int prefferredBufferSize;

  /**
     The constructor initializes fields.
  */
  public SnmpPDU(SnmpAPI api)
    {
      API = api;
      variables = new Vector();
      // New PDUs start with SnmpAPI.Standard_Prefix as the enterprise OID, which a trap encode
      // writes unless it is replaced.
      enterprise = new SnmpOID(SnmpAPI.Standard_Prefix);
    }

  /**
     Add a NULL-valued SnmpVarBind to this PDU.
  */
  public void	addNull(SnmpOID oid)
    {
      SnmpVarBind	vb = new SnmpVarBind();
    
      vb.oid = oid;
      vb.variable = new SnmpNull();
      variables.addElement(vb);
    }

  public void fix()
    {
      // The error index is 1-based, so errindex 2 removes the second binding; 0 means no error and
      // nothing is removed.
      if( errindex > 0 )
	variables.removeElementAt( errindex - 1 );
    }

  public long round_trip_delay()
    {
      // Without a recorded receive time (zero or less), -1 is returned instead of a difference.
      if( time_received > 0 )
	return time_received-time_sent;
      else
	return -1;
    }

  /**
     Return a String containing the current contents of all 
     SnmpVarBinds in this PDU.
  */
  public String printVarBinds()
    {
      StringBuffer  sb = new StringBuffer();
      SnmpVarBind   vb;
      Enumeration       enm = variables.elements();

      /* Loop through the variable bindings and print each one. */
      while (enm.hasMoreElements())
	{
	  vb = (SnmpVarBind) enm.nextElement();
	  sb.append(vb.toTagString());
	  sb.append("\n");
	}
	
      return sb.toString();
    }

  public int get_encoded_length()
      {
	// Encodes with a 1000-byte starting buffer; if encode fails, data keeps its earlier value, so
	// -1 appears only when data was never set.
	encode(1000);
	if( data != null )
      	return data.length;
	else
	  return -1;
      }
  /* Create a copy of this PDU */
  public SnmpPDU copy()
      {
	// Addresses are rebuilt from their raw bytes, and a failed lookup leaves them null. The data
	// bytes are copied, but Vector.clone is shallow, so the copy shares the SnmpVarBind objects
	// and the enterprise OID with this PDU.
	SnmpPDU pdu = new  SnmpPDU( API );

	pdu.remoteHost = remoteHost;
	pdu.remotePort = remotePort;

	pdu.time_sent = time_sent;
	pdu.time_expires = time_expires;
	pdu.time_received = time_received;


	pdu.timeout = timeout;
	pdu.retries = retries;

	if (address != null) {
	  try {
	    pdu.address = InetAddress.getByName(SnmpIpAddress.netbToString(address.getAddress()));
	  } catch(UnknownHostException e) { }
	}

	if (data != null) {
	  pdu.data = new byte[data.length];
	  System.arraycopy(data, 0, pdu.data, 0, data.length);         
      	}

	pdu.command = command;
	pdu.reqid = reqid;
	pdu.errstat = errstat;
	pdu.errindex = errindex;
	pdu.enterprise = enterprise;


	if (agent_addr != null) {
	  try {
	    pdu.agent_addr = InetAddress.getByName(SnmpIpAddress.netbToString(agent_addr.getAddress()));
	  } catch( UnknownHostException e ) { }
	}


	pdu.trap_type = trap_type;
	pdu.specific_type = specific_type;
	pdu.time = time;

	if (variables != null)
	  pdu.variables = (Vector)variables.clone();

	pdu.community = community;
	pdu.writeCommunity = writeCommunity;
	pdu.version = version;
	return pdu;
      }

  private boolean error( String s )
    {
      // Prints the message and returns false, so callers can write return error(...).
      System.err.println(s);
      return false;
    }
  /**
     The constructor takes a byte[] array and decodes the message
     header up to the request id.
  */
  public SnmpPDU(SnmpAPI api, byte[] packet) throws SnmpException {
    API = api;
    variables = new Vector();
    data = packet;
    m_idx = 0;
    try {
      if (data == null) {
	throw new SnmpException("Parse\tError: No data to decode.");
      }
      // 0x30 is the ASN.1 SEQUENCE tag of the whole message.
      if (data[m_idx++] != (byte)0x30) {
	throw new SnmpException("Parse\tAuth: Incorrect\tASN\theader");
      }

      // The outer length is read only to move past it; truncated input is caught as an array index
      // error.
      decodeLength();

      if (data[m_idx++] != SnmpAPI.INTEGER) {
	throw new SnmpException("Parse\tVersion: Incorrect ASN header");
      }
      version = decodeInteger();
      // Versions other than 1 only cause a warning, and parsing goes on.
      if(version != SnmpAPI.SNMP_VERSION_1) {
	System.err.println("Parse Error: Wrong\tSNMP Version: " + version);
	System.err.println("Continuing\tAnyway");
      }
	
      if (data[m_idx++] != SnmpAPI.STRING) {
	throw new SnmpException("Parse\tCommunity: Incorrect ASN header");
      }
      // This String constructor maps each byte to one char in the range 0 to 255, ignoring
      // communityEnc.
      community = new String(decodeOctetString(), 0);

      // Get the SNMP PDU command 
      command = data[m_idx++];
      decodeLength();
      // For traps, the cursor stays at the enterprise OID, which is where decode() starts reading
      // the trap fields.
      if (command == SnmpAPI.TRP_REQ_MSG) return;
		
      if (data[m_idx++] != SnmpAPI.INTEGER) {
	throw new SnmpException("Parse\tError: Decoding\treqid.");
      }
      reqid = decodeInteger();
    } catch (ArrayIndexOutOfBoundsException e) {
      // Any read past the end of the packet becomes an SnmpException.
      throw new SnmpException("Parse\tError: unrecognized\tSNMP message");
    }
  }

  /**
   * Header field errors return false through error(), while a bad binding list, a bad binding tag
   * or an unknown value type throws.
   */
  public boolean decode() throws SnmpException{
    try {
      if (data == null) {
	return error( "Parse Error:\tNo data\tto decode." );
      }
      if (command != SnmpAPI.TRP_REQ_MSG) {
	if (data[m_idx++] != SnmpAPI.INTEGER) {
	  return error( "Parse Error:\tDecoding errstat." );
	}
	errstat = decodeInteger();
	if (data[m_idx++] != SnmpAPI.INTEGER) {
	  return error( "Parse Error:\tDecoding errindex." );
	}
	errindex = decodeInteger();
      } else {
	if (data[m_idx++] != SnmpAPI.OBJID) {
	  return error( "Parse Error:\tDecoding enterprise." );
	}
	enterprise = SnmpOID.newInstance(decodeOID(), API);
	if (data[m_idx++] != SnmpAPI.IPADDRESS) {
	  return error( "Parse Error:\tDecoding agent_address." );
	}
	byte[] b = decodeOctetString();
		
	String s  = SnmpIpAddress.netbToString(b);
	try {
	  agent_addr = InetAddress.getByName( s );       	
	} catch( UnknownHostException e) {
	  API.client.debugPrint("Unknown\tHost: " + s );
	} catch( SecurityException e2 ) {
	  System.err.println("Security error\tdecoding agent address.");
	}
	if (data[m_idx++] != SnmpAPI.INTEGER) {
	  return error( "Parse Error:\tDecoding trap_type." );
	}
	trap_type = decodeInteger();
	if (data[m_idx++] != SnmpAPI.INTEGER) {
	  return error( "Parse Error:\tDecoding specific_type." );
	}
	specific_type = decodeInteger();
	if (data[m_idx++] != SnmpAPI.TIMETICKS) {
	  return error( "Parse Error:\tDecoding uptime." );
	}
	// Masking treats the four bytes as unsigned, so an int of -1 becomes 4294967295.
	time = decodeInteger() & 0xFFFFFFFFL;
      }
    
      if (data[m_idx++] != (byte)0x30) {
	throw new SnmpException("Parse\tAuth: Incorrect\tVarBindList");
      }
      int len = decodeLength();
      // The list length bounds the loop; each binding's own length at the next sequence is read
      // and ignored.
      int pdu_end_idx = m_idx + len;

      while (m_idx < pdu_end_idx) {
	// Decode one variable binding.
	if (data[m_idx++] != (byte)0x30) {
	  throw new SnmpException("Parse\tAuth: Incorrect\tVarBind");
	} 
	decodeLength();
	SnmpVarBind vb = new SnmpVarBind();
	
	if (data[m_idx++] != SnmpAPI.OBJID) {
	  return error( "Parse Error:\tDecoding enterprise." );
	}
	vb.oid = SnmpOID.newInstance(decodeOID(), API);
	
	// Decode the variable's value.
	SnmpVar var = null;
	byte type = data[m_idx++];
	switch (type) {
	case SnmpAPI.STRING:
	  var = SnmpString.newInstance(decodeOctetString());
	  break;
	case SnmpAPI.NULLOBJ:
	  // The NULL length is assumed to take a single byte.
	  m_idx++; //Eat length field
	  var = new SnmpNull();
	  break;
	case SnmpAPI.OBJID:
	  var = SnmpOID.newInstance(decodeOID());
	  break;
	case SnmpAPI.INTEGER:
	  var = new SnmpInt(decodeInteger());
	  
	  break;
	case SnmpAPI.COUNTER:
	  var = new SnmpCounter(decodeInteger() & 0xFFFFFFFFL);
	  break;
	case SnmpAPI.TIMETICKS:
	  // Ensure that the high-order bit is discarded.
	  var = new SnmpTimeticks(decodeInteger() & 0xFFFFFFFFL);
	  break;
	case SnmpAPI.IPADDRESS:
	  var = SnmpIpAddress.newInstance(decodeOctetString());
	  break;
	case SnmpAPI.UINTEGER32:
	  var = new SnmpUnsignedInt(decodeInteger() & 0xFFFFFFFFL);
	  break;
	case SnmpAPI.GAUGE:
	  var = new SnmpGauge(decodeInteger() & 0xFFFFFFFFL);
	  break;
	case SnmpAPI.OPAQUE:
	  var = SnmpOpaque.newInstance(decodeOctetString());
	  break;
	default:
	  throw new SnmpException("Cannot\tdecode ASN Type: " + Integer.toString(type, 16));
	}
	vb.variable = var;
	
	// Add the decoded variable binding to the PDU's variable list.
	variables.addElement(vb);

      }
      return true;
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SnmpException("Parse\tError: unrecognized\tSNMP message");
    }
  }

    /**
     * A byte with its high bit clear is the length itself. Otherwise its low 7 bits give the
     * number of big-endian length bytes that follow, so 0x82 0x01 0x2C gives 2 bytes and a length
     * of 300. Because the byte is signed, any value of 0x80 or more reads as negative and takes
     * the long form.
     */
    private int decodeLength() throws ArrayIndexOutOfBoundsException {
	int length = data[m_idx++];
	if (length < 0) {
	    int numOctets = length & 0x7f;
	    for (length = 0; numOctets-- > 0; ) {
		length <<= 8;
		length |= data[m_idx++] & 0xff;
	    }
	}
	return length;
    }
    
    private int decodeInteger() throws ArrayIndexOutOfBoundsException {
	int len = decodeLength();
	// The first content byte is sign-extended, so 0xFF alone gives -1, while 0x01 0x00 gives 256.
	int retval = data[m_idx++];
	while (--len > 0) {
	    retval = (retval << 8) | (data[m_idx++] & 0x00FF);
	}
	return retval;
    }
    
    private void checkContentLength(int len) throws ArrayIndexOutOfBoundsException {
	// Throws the same exception type as an out-of-range read, so callers' catch blocks turn it
	// into a parse error.
	if (len < 0 || len > data.length - m_idx) {
	    throw new ArrayIndexOutOfBoundsException(len);
	}
    }
    
    private long decodeLong() throws ArrayIndexOutOfBoundsException {
	int len = decodeLength();
	long retval = data[m_idx++];
	while (--len > 0) {
	    retval = (retval << 8) | (data[m_idx++] & 0x00FF);
	}
	return retval;
    }
    
    private byte[] decodeOctetString() throws ArrayIndexOutOfBoundsException {
	// Copies the content bytes and moves the cursor past them.
	int len = decodeLength();
	checkContentLength(len);
	byte[] bytes = new byte[len];
	System.arraycopy(data, m_idx, bytes, 0, len);
	m_idx += len;
	return bytes;
    }
    
/*
 * byte0:    .1.3.x.x.x
 * byte1:    Type
 * byte2:    Length
 * byte3:    40 * 1 + 3 = .1.3
 * byte4:    High bit = 0 then Value
 * byte5..?: Many values, 
 *	    if high bit = 1 then this byte and next byte
 *	    Value = byte4 * 128 + byte5 
 */
  private int[] decodeOID() throws ArrayIndexOutOfBoundsException {
	int len = decodeLength();
	checkContentLength(len);
	int endIndex = m_idx + len;
	// The first byte holds two elements and the last byte always ends one, so only the len-2 bytes
	// in between are checked. Each byte with its high bit set continues the next element and is
	// subtracted from the count.
	int numElementExtra = (len - 2);

	/* Figure out the number of bytes greater than 128. */
	int tempIndex = m_idx + 1;
	for (int n = numElementExtra; n > 0; n--) {
	    if (data[tempIndex] < (byte)0x00) {
		/* Subtract 1 for element of value greater than 128. */
		numElementExtra--;
	    }
	    tempIndex++;
	}
	    
	/* The first byte holds two elements; add them and the last byte back. */
	int[] oid = new int[numElementExtra + 3];
	// For 0x2B 0x06 0x01 (len 3), the count stays 1, the array holds 4 elements, and 0x2B = 43
	// gives 43/40 = 1 and 43%40 = 3, so the result is 1.3.6.1.
	int n = (data[m_idx++] & 0xff); /* UnSign It */
	/* 40 is always the multiplier. */
	oid[0] = n / 40;
	oid[1] = n % 40;
	
	int index = 2;
	while (m_idx < endIndex) {
	    n = data[m_idx++];
	    // n came from a signed byte, so a negative value means the high bit is set and more 7-bit
	    // groups follow.
	    if (n < (byte)0x00) { 	/* Got to 128 or greater value */
		byte byteRead;
		n &= 0x7f;	/* Turn off the high bit */
		do {
                    byteRead = data[m_idx++];
		    // Bytes 0x86 0x48 give (6 << 7) | 0x48 = 840.
		    n = (n << 7) | (byteRead & 0x7f);
		} while (byteRead < (byte)0x00);  /* Stop when the high bit is clear */
	    }
	    oid[index++] = n;
	}
	return oid;
    }
  
    boolean encode(int initialSize) 
    {	
	
	// Writing starts at the end, and every ASNTypes call returns the new lower start index, so
	// fields are written in reverse order.
	byte[] msg = new byte[Math.max(initialSize, prefferredBufferSize)];
	int length = msg.length;
	int idx = length;
	int v = variables.size() - 1;
	
	boolean done = false;
	do {
	    try {
		int possibleIndex = idx;

		// v and idx survive a retry. Bindings already encoded stay in place, and the loop resumes
		// at the binding that overflowed.
		for (; v >= 0; --v) { /* encode the SNMPVarBinds */
		    SnmpVarBind vb = (SnmpVarBind)variables.elementAt(v);
		    possibleIndex = vb.encode(msg, possibleIndex);
		    idx = possibleIndex;
		}
		possibleIndex = 
		    ASNTypes.encodeSequence(msg, possibleIndex, length - possibleIndex, 0x30);

		if (command != SnmpAPI.TRP_REQ_MSG) {
		    // Written as errindex, errstat, reqid so that, read forwards, they come out as reqid,
		    // errstat, errindex.
		    possibleIndex = 
			ASNTypes.encodeInt(msg, possibleIndex, errindex, SnmpAPI.INTEGER);
		    possibleIndex = 
			ASNTypes.encodeInt(msg, possibleIndex, errstat, SnmpAPI.INTEGER);
		    possibleIndex = 
			ASNTypes.encodeInt(msg, possibleIndex, reqid, SnmpAPI.INTEGER);
		} else {
		    possibleIndex = 
			ASNTypes.encodeUInt(msg, possibleIndex, (int) time, SnmpAPI.TIMETICKS);
		    possibleIndex = 
			ASNTypes.encodeInt(msg, possibleIndex, specific_type, SnmpAPI.INTEGER);
		    possibleIndex = 
			ASNTypes.encodeInt(msg, possibleIndex, trap_type, SnmpAPI.INTEGER);
		    byte[] addr = null;
		    if (agent_addr != null) {
			addr = agent_addr.getAddress();
		    } else {
			// A missing agent address is sent as four zero bytes.
			addr = new byte[4];
		    }
		    possibleIndex = 
			ASNTypes.encodeOctets(msg, possibleIndex, addr, 0, 4, SnmpAPI.IPADDRESS);
		    possibleIndex = enterprise.encode(msg, possibleIndex);
		}
		possibleIndex = 
		    ASNTypes.encodeSequence(msg, possibleIndex, length - possibleIndex, command); 

		// The write community replaces the community only for SET requests.
		if( writeCommunity != null 
		    && command == SnmpAPI.SET_REQ_MSG )
		  possibleIndex = ASNTypes.encodeString(msg, possibleIndex,
							writeCommunity, 0, writeCommunity == null ? 0 : writeCommunity.length(), SnmpAPI.STRING);
		else
		  possibleIndex = ASNTypes.encodeString(msg, possibleIndex, 
							community, 0, community == null ? 0 : community.length(), SnmpAPI.STRING);
		possibleIndex = 
		    ASNTypes.encodeInt(msg, possibleIndex, version, SnmpAPI.INTEGER);
		possibleIndex = 
		    ASNTypes.encodeSequence(msg, possibleIndex, length - possibleIndex, 0x30);
		
		// update field variables
		data = new byte[msg.length - possibleIndex];
		System.arraycopy(msg, possibleIndex, data, 0, data.length);
			
		done = true;
	    } catch (ArrayIndexOutOfBoundsException e) {
		// double the buffer here
		byte[] newMsg = new byte[msg.length * 2];
		prefferredBufferSize = newMsg.length;
		int x = msg.length - idx;	
		System.arraycopy(msg, idx, newMsg, newMsg.length - x, x);   	
		length = newMsg.length;
		idx = length - x;
		msg = newMsg;
	    } catch( NullPointerException n ) {
	      // A null field, such as a null enterprise in a trap, stops encoding with false and
	      // leaves data unchanged.
	      return error( n.getMessage() );
	    }
		
	} while (done == false);
	return true;
    }
}
