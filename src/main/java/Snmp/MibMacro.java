package Snmp;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 *  <code>MibMacro</code> parses the macros of MIB files for the MibModule
 *  class. The supported macros are OBJECT-TYPE and TRAP-TYPE.
 */
public class MibMacro {
  /** This is the name of the macro that is read in the segment.
   */
  public String name;

  /** Constructor method that assigns the name of the macro.
   */
  public MibMacro(String name, Vector tokenVector) {
    this.name = name;
  }

  /**
   * parseMacro returns the MIB object that is created at the end of parsing an
   * OBJECT-TYPE or TRAP-TYPE Macro, or null. String tag is the name of the
   * portion of the segment taken from the beginning of the macro, String
   * lastTag will make sure that this is the type of macro that the method is
   * supposed to parse.
   */
  public Object parseMacro(String tag, String lastTag, MibModule module, StreamTokenizer st) throws MibException,
      IOException {
    // Each MibMacro handles only segments whose macro keyword equals its own name, and returns
    // null for the rest so that the caller can try another macro.
    if (!name.equals(lastTag)) {
      return null;
    }
    // Only these two names are parsed, so a MibMacro built with any other name always returns
    // null.
    if (name.equals("OBJECT-TYPE")) {
      return parseObjectType(tag, module, st);
    } else if (name.equals("TRAP-TYPE")) {
      return parseTrapType(tag, module, st);
    } else {
      return null;
    }
  }

  /**
   * parseObjectType returns the MibNode that is created at the end of parsing
   * an OBJECT-TYPE Macro, or null if a node with that label already exists
   * under the parent. String tag is the name of the portion of the segment
   * taken from the beginning of the macro
   */
  public MibNode parseObjectType(String tag, MibModule module, StreamTokenizer st) throws MibException, IOException {
    MibNode node = new MibNode();
    node.label = tag;
    node.moduleName = module.name;
    String currentToken = null;

    // The clauses may come in any order and the loop runs until the "::=" that starts the OID
    // assignment. A repeated clause overwrites the value from the earlier one.
    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
    }

    while (!currentToken.equals("::=")) {
      if (currentToken.equals("SYNTAX")) {
        parseOTSyntax(module, st, node);
      } else if (currentToken.equals("ACCESS")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
        }
        // parseACCESS returns -1 for any word it does not know. The codes it returns are the
        // SnmpAPI access modes MibNode compares against when printing.
        node.access = parseACCESS(module, currentToken);
        if (node.access == -1) {
          module.errorToken("OBJECT-TYPE, ACCESS, unrecognized.", st);
        }
      } else if (currentToken.equals("STATUS")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
        }
        node.status = currentToken;
      } else if (currentToken.equals("DESCRIPTION")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
        }
        node.description = currentToken;
      } else if (currentToken.equals("REFERENCE")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
        }
        node.reference = currentToken;
      } else if (currentToken.equals("INDEX")) {
        node.indexNames = parseINDEX(module, st);
      } else if (currentToken.equals("DEFVAL")) {
        node.defval = parseDEFVAL(module, st);
      } else {
        module.errorToken("OBJECT-TYPE: Unexpected word in macro", st);
      }
      currentToken = module.getToken(st);
      if (currentToken == null) {
        module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
      }
    }

    // After "::=" comes the OID, such as "{ system 1 }". The last element ("1") is the sub-id and
    // the elements before it name the parent.
    Vector oid = module.parseOID(st);
    if (oid == null) {
      module.errorToken("Unable to parse OBJECT IDENTIFIER.", st);
    }

    // The sub-id is always the last element of the oid.
    try {
      // The sub-id must be a decimal string that fits in a long.
      node.subid = new Long((String) oid.lastElement()).longValue();
    } catch (NumberFormatException nfe) {
      module.errorToken("OID: Cannot parse Sub-ID", st);
    }
    // Remove the subid from the vector;
    oid.removeElementAt(oid.size() - 1);
    // Get the parent node.
    node.parent = module.getNode(oid);
    if (node.parent == null) {
      module.errorToken("MIB node has no parent", st);
    } else {
      // Labels stay unique among the children of one parent. A repeated definition only appends
      // the module name to the existing node, so "A" becomes "A B", and the fields parsed here are
      // dropped.
      int i = 0;
      for (i = 0; i < node.parent.childList.size(); i++) {
        if (((MibNode) node.parent.childList.elementAt(i)).label.equals(tag)) {
          // The node already exists: record this module on it as well.
          ((MibNode) node.parent.childList.elementAt(i)).moduleName += " " + module.name;
          // The existing node becomes the root, as a new node would, and null tells the caller
          // that no new node was created.
          module.changeRoot((MibNode) node.parent.childList.elementAt(i), st);
          return null;
        }
      }
      // This holds whenever the loop ends, because a match returns from inside the loop.
      if (i == node.parent.childList.size()) {
        node.parent.childList.addElement(node);
      }
    }
    // Every node that is returned is passed to changeRoot before it is handed back.
    module.changeRoot(node, st);
    return node;
  }

  /**
   * parseTrapType returns the MibTrap that is created at the end of parsing a
   * TRAP-TYPE Macro. String tag is the name of the portion of the segment taken
   * from the beginning of the macro
   */
  public MibTrap parseTrapType(String tag, MibModule module, StreamTokenizer st) throws MibException, IOException {
    MibTrap trap = new MibTrap();
    trap.name = tag;
    trap.moduleName = module.name;
    String currentToken = null;

    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("TRAP-TYPE: Unexpected end of data", st);
    }

    // The clauses are read the same way as in parseObjectType, until "::=".
    while (!currentToken.equals("::=")) {
      if (currentToken.equals("VARIABLES")) {
        parseTrapVariables(module, st, trap);
      } else if (currentToken.equals("ENTERPRISE")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("TRAP-TYPE: Unexpected end of data", st);
        }
        boolean isOID = false;
        // ENTERPRISE accepts a bare name or a name in braces. With braces, the closing token is
        // consumed after the name.
        if (currentToken.equals("{")) {
          isOID = true;
          currentToken = module.getToken(st);
          if (currentToken == null) {
            module.errorToken("TRAP-TYPE: Unexpected end of data", st);
          }
        }
        // Nodes are keyed as module name + "::=" + label. The current module is searched first,
        // then "INIT".
        MibNode entnode = (MibNode) MibModule.nodeList.get(module.name + "::=" + currentToken);
        if (entnode == null) {
          entnode = (MibNode) MibModule.nodeList.get("INIT" + "::=" + currentToken);
        }
        // "snmp" always gets this fixed OID, even if a node with that label exists. If no node is
        // found, enterprise stays null and only enterpriseString is set.
        if (currentToken.equals("snmp")) {
          trap.enterprise = new SnmpOID("1.2.0");
        } else if (entnode != null) {
          trap.enterprise = new SnmpOID(entnode.getNumberedOIDString());
        }
        trap.enterpriseString = currentToken;
        if (isOID) {
          currentToken = module.getToken(st);
          if (currentToken == null) {
            module.errorToken("TRAP-TYPE: Unexpected end of data", st);
          }
        }
      } else if (currentToken.equals("DESCRIPTION")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("TRAP-TYPE: Unexpected end of data", st);
        }
        trap.description = currentToken;
      } else if (currentToken.equals("REFERENCE")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("TRAP-TYPE: Unexpected end of data", st);
        }
        trap.reference = currentToken;
      } else {
        module.errorToken("TRAP-TYPE: Unexpected word in macro", st);
      }
      currentToken = module.getToken(st);
      if (currentToken == null) {
        module.errorToken("TRAP-TYPE: Unexpected end of data", st);
      }
    }

    // The trap number is a single token, not a braced OID. A non-numeric token makes the Integer
    // constructor throw NumberFormatException from here.
    currentToken = module.getToken(st);

    if (currentToken == null) {
      module.errorToken("TRAP-TYPE: Unexpected end of data", st);
    }
    trap.value = new Integer(currentToken).intValue();
    return trap;
  }

  /**
   * Sets exactly one of tableSequence, rowName or syntax on the node, chosen by the first element
   * that parseSyntax returns.
   */
  void parseOTSyntax(MibModule module, StreamTokenizer st, MibNode node) throws MibException, IOException {
    Vector syntax = module.parseSyntax(st);
    String currentToken = (String) syntax.firstElement();
    // For a table, the entry type name is the next token on the stream, not part of the syntax
    // vector.
    if (currentToken.equals("SEQUENCE OF")) {
      currentToken = module.getToken(st);
      if (currentToken == null) {
        module.errorToken("OBJECT-TYPE: Unexpected end of data", st);
      }
      node.tableSequence = currentToken;
      return;
    }
    LeafSyntax leaf = (LeafSyntax) module.syntaxList.get(currentToken);
    if (leaf == null) {
      // An unknown syntax name is taken as the name of a row.
      node.rowName = currentToken;
      return;
    }
    // When elements follow the base name, the node gets its own LeafSyntax built from the whole
    // vector, instead of the entry held in syntaxList.
    if (syntax.size() > 1) {
      // The node has its own refinement of the base syntax.
      node.syntax = new LeafSyntax("Node", syntax, leaf);
      return;
    }
    node.syntax = leaf;
  }

  /**
   * Maps ACCESS words to the SnmpAPI access modes stored in MibNode.access, with -1 for an
   * unknown word. MibNode.printAccess and toTagString test the same modes.
   */
  protected int parseACCESS(MibModule module, String blurb) {
    if (blurb.equals("read-only")) {
      return SnmpAPI.RONLY;
    }
    if (blurb.equals("write-only")) {
      return SnmpAPI.WONLY;
    }
    if (blurb.equals("read-write")) {
      return SnmpAPI.RWRITE;
    }
    if (blurb.equals("not-accessible")) {
      return SnmpAPI.NOACCESS;
    }
    return -1;
  }

  /**
   * Reads "{ a, b }" into a list of names. A separate "," token is skipped, and commas stuck to a
   * name are blanked and trimmed, so "{", "ifIndex,", "ifType", "}" gives [ifIndex, ifType].
   */
  protected Vector parseINDEX(MibModule module, StreamTokenizer st) throws IOException, MibException {
    String currentToken = null;
    Vector sequence = new Vector();
    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("OID: Unexpected end of data", st);
    }
    if (!currentToken.equals("{")) {
      module.errorToken("OID: Bad parse, expecting { ", st);
    }
    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("INDEX: Unexpected end of data", st);
    }
    while (!currentToken.equals("}")) {
      if (!currentToken.equals(",")) {
        currentToken = currentToken.replace(',', ' ').trim();
        sequence.addElement(currentToken);
      }
      currentToken = module.getToken(st);
      if (currentToken == null) {
        module.errorToken("Sequence: Unexpected end of data", st);
      }
    }
    return sequence;
  }

  /**
   * A DEFVAL is either one token or a braced group. Braced tokens are joined with no separator
   * after any trailing comma is dropped, so "{ a, b }" gives "ab". Enclosing quotes are removed at
   * the end, so "\"x\"" gives x, while a lone quote token is kept as it is.
   */
  String parseDEFVAL(MibModule module, StreamTokenizer st) throws IOException, MibException {
    String currentToken = null;
    StringBuffer value = new StringBuffer();
    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("OBJECT-TYPE,DEFVAL: Unexpected end of data", st);
    }
    if (currentToken.equals("{")) {
      currentToken = module.getToken(st);
      if (currentToken == null) {
        module.errorToken("Trap Vars: Unexpected end of data", st);
      }
      while (!currentToken.equals("}")) {
        if (currentToken.charAt(currentToken.length() - 1) == ',') {
          currentToken = currentToken.substring(0, (currentToken.length() - 1));
        }
        value.append(currentToken);
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("Trap Vars: Unexpected end of data", st);
        }
      }
    } else {
      value.append(currentToken);
    }
    String val = value.toString();
    // Strip surrounding quotes from a string value.
    if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) {
      return val.substring(1, (val.length() - 1));
    }
    return val;
  }

  /**
   * Replaces any earlier variable list. Names lose a trailing comma, and a separate "," token is
   * skipped, so "{ a, b }" and "{ a , b }" both give [a, b].
   */
  void parseTrapVariables(MibModule module, StreamTokenizer st, MibTrap trap) throws MibException, IOException {
    String currentToken = null;
    trap.variables = new Vector();
    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("Trap Vars: Unexpected end of data", st);
    }
    if (!currentToken.equals("{")) {
      module.errorToken("Trap Vars: Bad parse, expecting { ", st);
    }
    currentToken = module.getToken(st);
    if (currentToken == null) {
      module.errorToken("Trap Vars: Unexpected end of data", st);
    }
    while (!currentToken.equals("}")) {
      if (currentToken.charAt(currentToken.length() - 1) == ',') {
        currentToken = currentToken.substring(0, (currentToken.length() - 1));
      }
      trap.variables.addElement(currentToken);
      currentToken = module.getToken(st);
      if (currentToken == null) {
        module.errorToken("Trap Vars: Unexpected end of data", st);
      }
      if (currentToken.equals(",")) {
        currentToken = module.getToken(st);
        if (currentToken == null) {
          module.errorToken("Trap Vars: Unexpected end of data", st);
        }
      }
    }
  }
}
