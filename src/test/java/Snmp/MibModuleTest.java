/*
 * Loads SUPS-TEST-MIB once for the class; the module it imports becomes the api's first module,
 * kept as base. The tests check labels against the snmpd agent, translation between names and
 * numbers, values above the int range, row types and the messages of load errors.
 */
package Snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sups.NobreakSimulado;

/** MIB modules of src/test/resources/mibs (one imports the other) and their labels. */
public class MibModuleTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	static final String MIBS = "src/test/resources/mibs/";
	static SnmpAPI api = new SnmpAPI();
	static MibModule mib, base;

	@BeforeClass
	public static void load() throws Exception {
		api.start();
		SnmpOID.setNodeLookup(true);
		mib = new MibModule(MIBS + "SUPS-TEST-MIB", api, false);
		// The system and supsTest nodes asserted below are looked up in this first module, not in
		// mib.
		base = (MibModule) api.modules.firstElement();
	}

	@Test
	public void labelsOfTheModulesWorkWithTheAgent() throws Exception {
		NobreakSimulado ups = new NobreakSimulado(dir.getRoot());
		try {
			// The "private" community is the one the set needs here.
			SnmpSession s = SnmpSessionTest.session(api, ups.porta, "private");
			assertEquals("Equipe SUPS", s.set("sysContact.0", "Equipe SUPS").toString());
			SnmpPDU get = new SnmpPDU(api);
			get.command = SnmpAPI.GET_REQ_MSG;
			get.addNull(new SnmpOID("sysContact.0", api));
			// The reply of a get prints the whole labelled path of the OID, not the short label
			// used in the request.
			assertEquals("Object ID: .iso.org.dod.internet.mgmt.mib-2.system.sysContact.0\nSTRING: Equipe SUPS\n",
					s.syncSend(get).printVarBinds());
			s.close();
		} finally {
			ups.parar();
		}
		SnmpVarBind vb = new SnmpVarBind();
		vb.oid = new SnmpOID("supsState.0", api);
		vb.variable = new SnmpInt(2);
		// An integer of an enumerated syntax prints as its label followed by the number.
		assertEquals("supsState.0: onBattery (2)", vb.toString());
		// The parent of a node of the importing module is a node of the imported one, so the two
		// trees are joined.
		assertSame(base.getNode("supsTest"), mib.getNode("supsHuge").parent);
		MibTrap trap = (MibTrap) base.trapList.get("supsOnBattery");
		assertEquals(".1.3.6.1.4.1.99999", trap.enterprise.toString());
		assertEquals(1, trap.value);
	}

	@Test
	public void aSymbolicBaseFollowedByNumbers() {
		MibNode sysDescr = base.getNode("system.sysDescr");
		assertNotNull(sysDescr);
		// A label with an instance, and a label followed by numbers, both resolve to the same node
		// as the full label path.
		assertSame(sysDescr, base.getNode("sysDescr.0"));
		assertSame(sysDescr, base.getNode("system.1.0"));
		assertEquals(".iso.org.dod.internet.mgmt.mib-2.system.sysDescr.0", base.translateToNames("sysDescr.0"));
		assertEquals(".1.3.6.1.2.1.1.1.0", base.translateToNumbers("system.sysDescr.0"));
		// An OID string that does not parse has no components and no node, and prints as such.
		SnmpVarBind vb = new SnmpVarBind();
		vb.oid = new SnmpOID("sysDescr.x", api);
		vb.variable = new SnmpString("a");
		// An OID that does not parse prints as empty text, so only the separator and value remain.
		assertEquals(": a", vb.toString());
		assertEquals("", new SnmpOID("1.3.x", api).toString());
	}

	@Test
	public void numbersAbove2147483647() {
		// 4294967295 is 2^32 - 1, so MAX must hold more than an int.
		assertEquals(4294967295L, base.getNode("supsLoad").syntax.MAX);
		// The sub-identifier 3000000000 is above 2147483647 and is kept whole in the numeric form.
		assertEquals(".1.3.6.1.4.1.99999.3000000000", mib.translateToNumbers("supsHuge"));
		assertTrue(new LeafSyntax("Counter64", (byte) 71).checkValue(5));
	}

	@Test
	public void aRowTypeThatNoTableNamesIsGivenToNoNode() {
		// nodeList is static, so this covers every node loaded so far in the JVM; the node's label
		// is the message of a failed check.
		for (Object n : MibModule.nodeList.values())
			assertNull(((MibNode) n).label, ((MibNode) n).tableItems);
	}

	@Test
	public void errorsNameTheFileAndLineOrTheMissingModule() {
		assertEquals("Error reading MIB: OBJECT-TYPE: Unexpected word in macro\nFile: " + MIBS + "SUPS-BAD-MIB Line: 9",
				assertThrows(MibException.class, () -> new MibModule(MIBS + "SUPS-BAD-MIB", api, false)).getMessage());
		assertEquals("IMPORTS: Cannot find module: SUPS-MISSING-MIB",
				assertThrows(MibException.class, () -> new MibModule(MIBS + "SUPS-ORPHAN-MIB", api, false)).getMessage());
	}
}
