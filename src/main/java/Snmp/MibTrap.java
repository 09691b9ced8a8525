package Snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * MibTrap holds the information parsed from a TRAP-TYPE macro of a MIB file.
 */
public class MibTrap {

  /** Produces a string with the MibTrap name
   */
  public String toString() {
    return name;
  }

  /** Produces a string with the details of MibTrap.
   */
  public String toTagString() {
    StringBuffer tagString = new StringBuffer();
    tagString.append(name + " TRAP-TYPE");
    // The numeric enterprise is preferred, and the label is shown only when no node was found for
    // it.
    if (enterprise != null) {
      tagString.append("\n\tENTERPRISE\t" + enterprise);
    } else if (enterpriseString != null) {
      tagString.append("\n\tENTERPRISE\t" + enterpriseString);
    }
    if (variables != null) {
      tagString.append("\n\tVARIABLES\t{ ");
      Enumeration varsIterator = variables.elements();
      while (varsIterator.hasMoreElements()) {
        tagString.append(varsIterator.nextElement() + " ");
      }
      tagString.append("}");
    }
    if (description != null) {
      tagString.append("\n\tDESCRIPTION\t" + description);
    }
    if (reference != null) {
      tagString.append("\n\tREFERENCE\t" + reference);
    }
    // Always printed, and shows 0 if no value was parsed.
    tagString.append("\n\t::=\t" + value);
    return tagString.toString();
  }

  public String name;
  public int value;
  /**
   * Null when the ENTERPRISE label matched no node and was not "snmp".
   */
  public SnmpOID enterprise;
  public String enterpriseString;
  /**
   * Null when there was no VARIABLES clause, and toTagString then leaves out the block.
   */
  public Vector variables;
  public String description;
  public String reference;
  public String moduleName; // The module in which the trap is specified
}
