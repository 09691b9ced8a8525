package sups.comunica;

import Snmp.SnmpAPI;
import Snmp.SnmpException;
import Snmp.SnmpOID;
import Snmp.SnmpPDU;
import Snmp.SnmpSession;
import Snmp.SnmpVarBind;

/**
 * Encapsula o SnmpSession, simplificando a operação de get
 */
public class ProxySNMP
{
	private SnmpAPI api = new SnmpAPI();
	private SnmpSession session;

	public ProxySNMP(SNMPDef sd) throws SnmpException
	{
		// The API is started before the session is built on it.
		api.start();
		session = new SnmpSession(api);
		// open a session
		session.peername = sd.getAgentID();
		session.remote_port = sd.getAgentPort();
		session.community = sd.getComunity();
		session.retries = 3;
		session.open();
	}

	/**
	 * Closes the session and stops the API thread; whoever drops the proxy calls it.
	 */
	public void close()
	{
		session.close();
		api.interrupt();
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		session.close();
	}

	public Object get(String key) throws SnmpException
	{

		// send GET request
		SnmpPDU req, resp;
		req = new SnmpPDU(api);
		req.command = SnmpAPI.GET_REQ_MSG;
		SnmpOID oid = new SnmpOID(key, api);
		// Static setting: it turns off node lookup for every SnmpOID, which also affects
		// SnmpVarBind.toString().
		SnmpOID.setNodeLookup(false);
		req.addNull(oid);
		resp = session.syncSend(req);
		if (resp == null)
		{
			throw new SnmpException("Time out na requisicao da variavel: " + key);
		}

		if (resp.errstat != 0)
		{
			throw new SnmpException("Erro na requisicao (SNMP GET) da variavel: " + key + "\nStatus: " + SnmpException.exceptionString((byte) resp.errstat));
		}

		// The request carries a single OID, so only the first binding is read.
		SnmpVarBind vb = (SnmpVarBind) resp.variables.elementAt(0);

		return vb.variable.toValue();
	}
}
