package Snmp;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class MibNode serves as the general storage container for all of the
 * parsed information from a Management Information Base (MIB) file. It stores
 * three sets of information pertaining to the MIB data, they are the identity
 * of the node, the values contained in the node, and information that pertains
 * to a table that can store numbers of nodes.
 */
public class MibNode {

	/**
	 * Creates a string that represents the label of the node.
	 * 
	 * @return String
	 */
	public String toString() {
		// Only the label, so nodes are shown by name.
		return label;
	}

	/**
	 * Creates a string which contains the details of the MIB Node when read from
	 * a file.
	 * 
	 * @return Returns a string that has both the name of the label as well as it's
	 *         stream data.
	 */
	public String toTagString() {
		// The access part is left out when the code is none of the four known values.
		StringBuffer tagString = new StringBuffer();
		tagString.append("Node OID: " + this.getOIDString());
		tagString.append("\nSyntax: " + this.syntax);
		if (this.access == SnmpAPI.RONLY) {
			tagString.append(", Access: read-only");
		} else if (this.access == SnmpAPI.WONLY) {
			tagString.append(", Access: write-only");
		} else if (this.access == SnmpAPI.RWRITE) {
			tagString.append(", Access: read-write");
		} else if (this.access == SnmpAPI.NOACCESS) {
			tagString.append(", Access: not-accessible");
		}
		tagString.append(", Status: " + this.status);
		tagString.append("\nDescription: " + this.description + "\n");
		tagString.append("Reference: " + this.reference);
		tagString.append(", Index: " + this.indexNames);
		tagString.append("\nTableItems: ");
		if (this.tableItems != null) {
			Iterator itemsIterator = tableItems.iterator();
			while (itemsIterator.hasNext()) {
				tagString.append(" " + itemsIterator.next() + "");

			}
		}
		return tagString.toString();
	}

	/**
	 * Method which returns the numeric OID of the node
	 */
	public long[] getOID() {
		// Sub-ids are returned root first and include the top node's own sub-id. For example, a
		// chain with sub-ids 1, 3, 6 gives {1, 3, 6}.
		Vector oidVector = getOIDVectorIds();
		long[] oidArray = new long[oidVector.size()];
		int i = 0;
		for (Iterator it = oidVector.iterator(); it.hasNext(); i++) {
			oidArray[i] = (long) it.next();
		}
		return oidArray;
	}

	/**
	 * Method which returns the OID of the node as a string of labels
	 */
	public String getOIDString() {
		// Each label is prefixed with a dot, such as ".iso.org".
		StringBuffer oidStringBuff = new StringBuffer();
		for (Iterator it = getOIDVector().iterator(); it.hasNext();) {
			oidStringBuff.append("." + it.next());
		}
		return oidStringBuff.toString();
	}

	/**
	 * Same as getOIDString but with sub-ids, such as ".1.3.6". MibMacro passes this form to
	 * SnmpOID for trap enterprises.
	 */
	public String getNumberedOIDString() {
		StringBuffer oidStringBuff = new StringBuffer();
		for (Iterator it = getOIDVectorIds().iterator(); it.hasNext();) {
			oidStringBuff.append("." + it.next());
		}
		return oidStringBuff.toString();
	}

	/**
	 * Method which returns the labels of the OID of the node
	 */
	public Vector getOIDVector() {
		Vector oid = new Vector();
		// Inserting at index 0 while climbing the parent links puts the result in root-first
		// order.
		for (MibNode n = this; n != null; n = n.parent) {
			oid.insertElementAt(n.label, 0);
		}
		return oid;
	}

	/**
	 * Method which returns the sub-ids of the OID of the node
	 */
	public Vector getOIDVectorIds() {
		Vector oid = new Vector();
		for (MibNode n = this; n != null; n = n.parent) {
			oid.insertElementAt(new Long(n.subid), 0);
		}
		return oid;
	}

	/**
	 * A Method which accesses and returns the value of the stored Access type in a
	 * MibNode
	 */
	public String printAccess() {
		if (access == SnmpAPI.RONLY) {
			return "read-only";
		} else if (access == SnmpAPI.WONLY) {
			return "write-only";
		} else if (access == SnmpAPI.RWRITE) {
			return "read-write";
		} else if (access == SnmpAPI.NOACCESS) {
			return "not-accessible";
		}
		// An unrecognized code, including -1, gives null.
		return null;
	}

	/**
	 * A Method which accesses and returns the status of the MibNode
	 */
	public String printStatus() {
		return status;
	}

	/**
	 * A Method which accesses and returns the value stored in the Description field
	 * of the MibNode.
	 */
	public String printDescription() {
		return description;
	}

	/**
	 * A Method which accesses and returns the reference value that is stored within
	 * a MibNode
	 */
	public String printReference() {
		return reference;
	}

	/**
	 * A Method which accesses the index names of the MibNode
	 * 
	 * @return The names of the index objects of the MibNode
	 */
	public Vector printIndex() {
		return indexNames;
	}

	/**
	 * A Method which returns the next node in tree order that has a syntax, or
	 * null when there is none left
	 */
	public MibNode getNextLeafNode() {
		// Pre-order walk: go to the first child, otherwise to the next sibling, otherwise climb up
		// and try again. The start node itself is never returned, and nodes without a syntax are
		// passed over.
		Enumeration nodeElem;
		MibNode currentNode = this;
		MibNode startSearchNode;
		for (;;) {
			if (currentNode.childList.size() != 0) {
				// if it has children return the first one.
				currentNode = (MibNode) currentNode.childList.firstElement();

			} else {
				for (;;) {
					// else if it has a parent, get the parents list of children
					startSearchNode = currentNode.parent;
					if (startSearchNode == null) {
						return null;
					}
					nodeElem = startSearchNode.childList.elements();
					while (nodeElem.hasMoreElements()) {
						// The current node's place among its siblings is found by label, which
						// depends on the label uniqueness that parseObjectType keeps.
						if (((MibNode) nodeElem.nextElement()).label.equals(currentNode.label)) {
							break;
						}
					}
					// Elements remain only if a match was found before the last sibling, so a last
					// child, or one with no match, climbs to the parent.
					if (nodeElem.hasMoreElements()) {
						currentNode = (MibNode) nodeElem.nextElement();
						break;
					} else {
						currentNode = startSearchNode;
					}
				}
			}
			if (currentNode.syntax != null) {
				break;
			}
		}
		return currentNode;
	}

	/**
	 * The Identity fields of the MibNode contain:
	 * 
	 * <pre>
	 * label string	 
	 * MIB module label
	 * parent MibNode
	 * subid long	
	 * </pre>
	 */
	public String label;
	/**
	 * The node's own number under its parent, which is the last element of its OID.
	 */
	public long subid;
	public String moduleName; // The module in which the MibNode is specified
	/**
	 * Starts empty rather than null, so traversal can call size() directly. The order is the order
	 * in which nodes are added.
	 */
	public Vector childList = new Vector();
	public MibNode parent;

	/**
	 * The Value fields contain:
	 * 
	 * <pre>
	 *   LeafSyntax syntax	
	 *   int access	 
	 *   String status	
	 *   String description	
	 *   String reference 
	 *   Vector indexNames	
	 *   String defval	
	 * </pre>
	 */
	public LeafSyntax syntax;
	/**
	 * Holds the codes from parseACCESS. Left at 0, it prints as not-accessible for a node that had
	 * no ACCESS clause.
	 */
	public int access;
	public String status;
	public String description;
	public String reference;
	public Vector indexNames;
	public String defval;

	/**
	 * The Row/Table fields contain:
	 * 
	 * <pre>
	 *   String tableSequence	
	 *   String rowName	
	 *   Vector tableItems	
	 * </pre>
	 */
	public String tableSequence;
	/**
	 * Set when the SYNTAX name is not found in syntaxList.
	 */
	public String rowName;
	public Vector tableItems;

}
