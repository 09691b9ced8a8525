/*
 * Holds the SNMP agent's host, port and community, plus a password, with no checks on any of them.
 * ProxySNMP reads the host, port and community when it opens its session. The port is 161 until
 * setAgent replaces it.
 */
package sups.comunica;

/**
 * Parâmetros de acesso ao agente SNMP
 */

public class SNMPDef
{
		
	private String agentID = null;
	private int agentPort = 161;
	
	private String comunity = null;
	private String password = null;
	
	public String getAgentID()
	{
		return agentID;
	}
	
	public int getAgentPort()
	{
		return agentPort;
	}

	public String getComunity()
	{
		return comunity;
	}

	public String getPassword()
	{
		return password;
	}

	public void setAgent(String host, int port)
	{
		agentID = host;
		agentPort = port;
	}
	
	public void setComunity(String value)
	{
		comunity = value;
	}
	
	public void setPassword(String value)
	{
		password = value;
	}
}
