package Snmp;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* MibModule represents all of the elements that make up a MIB file.  A MibModule
*   will create a MibNode for each node of the MIB tree, along with lists of
*   Syntaxes, Traps and Macros as they are defined.  The tree defined by
*   a module can be accessed via the root MibNode.
*
* A MibModule will parse a module as it is created.
*
* @see Snmp.MibNode
*/

public class MibModule {

   /**
   * The name of this module
   */
   public String name;

   /**
   * The OID of the root node for this module
   */
   public long rootOID[];

   /**
   * The labels of the root OID for this module
   */
   public String rootOIDString[];

   /**
   * The root node for this module
   */
   public MibNode root;

   /**
   * The list of defined Macros for this module
   */
   public Hashtable macroList = new Hashtable ();

   /**
   * MibModule is called directly when creating an empty initial module
   *
   * @param		api	The SnmpAPI object which contains this MibModule
   */
   public MibModule(SnmpAPI api) throws IOException, FileNotFoundException {

      // Only API is set; no parse runs, so name, root and rootOID stay null.
      API = api;
   }

   /**
   * MibModule will open the given file, create a StreamTokenizer from
   *   the file buffer and then parse the contents of the file
   *
   * @param  file    file name passed as a string, it is assumed that the complete
   *		 file path is passed
   * @param		api	The SnmpAPI object which contains this MibModule
   * @param		debug	If true - debug messages will be displayed
   *
   */
   public MibModule(String file, SnmpAPI api, boolean debug)
	throws MibException, IOException, FileNotFoundException {

      DEBUG = debug;
      API = api;
      filename = file;

      int i;
      // Keep the directory, with its trailing separator, because imported modules are opened as
      // mibFileDir plus the module name. Either separator is accepted, and a path with neither
      // uses the current directory.
      if((i = file.lastIndexOf("/")) < 0)
         i = file.lastIndexOf("\\");
      if(i > 0)
         mibFileDir = file.substring(0, i + 1);
      else
         mibFileDir = "." + File.separator;

      fstr = new FileInputStream(file);
      fstr = new BufferedInputStream(fstr);
      StreamTokenizer st = new StreamTokenizer(fstr);
      try {
         parseMibModule(st);
      } finally {
         fstr.close();
      }
   }

   /**
   * MibModule will create a StreamTokenizer from the given InputStream
   *   and then parse the MIB information.
   *
   * @param		stream	InputStream which is assumed to be attached to a valid
   *       MIB definition
   * @param		api	The SnmpAPI object which contains this MibModule
   * @param		debug	If true - debug messages will be displayed
   *
   */
   public MibModule(InputStream stream, SnmpAPI api, boolean debug)
	throws MibException, IOException {

      DEBUG = debug;
      API = api;

      mibFileDir = "./";
      // The caller's stream is not closed here. Imports are looked for in "./".
      fstr = new BufferedInputStream(stream);
      StreamTokenizer st = new StreamTokenizer(fstr);
      parseMibModule(st);
   }

   /**
   * MibModule will create a StreamTokenizer from the given InputStream
   *   and then parse the MIB information.
   *
   * This is a constructor used when running java as an applet which allows
   * the applet parameter MIBS_DIR to be used to specify the location of any
   * imported MIB files.
   *
   * @param		stream	InputStream which is assumed to be attached to a valid
   *       MIB definition
   * @param		api	The SnmpAPI object which contains this MibModule
   * @param		debug	If true - debug messages will be displayed
   * @param		a	The Applet object in which this MibModule will be used
   *
   */
   public MibModule(InputStream stream, SnmpAPI api, boolean debug, Applet a)
	throws MibException, IOException {

      DEBUG = debug;
      API = api;
      applet = a;

      // MIBS_DIR, if given, is resolved against the applet's document base, and imported modules
      // are fetched from there as URLs.
      mibFileDir = applet.getParameter("MIBS_DIR");
      if(mibFileDir == null)
         mibFileDir = "./";
      else
         mibFileDir = mibFileDir  + File.separator;

      fstr = new BufferedInputStream(stream);
      StreamTokenizer st = new StreamTokenizer(fstr);
      parseMibModule(st);
   }

   /**
   * Parse through the StreamTokenizer and create the MIB tree.
   *
   * @param		st	StreamTokenizer associated with the input MIB file.
   */
   protected void parseMibModule(StreamTokenizer st)
	throws MibException, IOException, FileNotFoundException {

      String s = null;
      Vector v = null;

      // debugPrint goes through API.client, so debugging is forced off when there is no client.
      if(API.client == null)
         DEBUG = false;

      // Set the token parsing chars to include all valid characters from the printable
      // ascii range.
      st.wordChars('#', 'z');     // 35 >> 122
      // The quote is taken out of StreamTokenizer's own string handling, so it arrives as ttype 34
      // and nextToken gathers the quoted text itself. Semicolon, parentheses, period and comma lie
      // inside the '#'..'z' word range and must be split back out of words as single-character
      // tokens.
      st.ordinaryChar('"');       // 34
      st.ordinaryChar(';');       // 59
      st.ordinaryChar('(');      // 40 Handle (
      st.ordinaryChar(')');      // 41 Handle )
      st.ordinaryChar('.');      // 46
      st.ordinaryChar(',');      // 44 Used in IMPORTs

      // syntaxList and macroList belong to each module, so every module starts from the built-ins
      // and adds its imports on top.
      initSyntaxes();
      initMacros();
      // if nodes have already been defined, only reset the root
      // to the iso node.
      if(nodeList.isEmpty()) {
         initNodes();
      } else {
         root  = (MibNode)nodeList.get("INIT::=iso");
         rootOID = new long[1];
         rootOID[0] = 1;
         rootOIDString = new String[1];
         rootOIDString[0] = "iso";
      }

      // Get the module name
      s = null;
      if((s = getToken(st)) == null)
         errorToken("No valid data", st);
      name = s;

      // Check for the {MIBName XXX}
      if((s = getToken(st)) == null)
         errorToken("Module: Unexpected end of data", st);
      // The optional "{ ... }" after the module name is parsed only to consume it; v is
      // overwritten later.
      if(s.equals("{")) {
         st.pushBack();
         v = parseOID(st);
         if(v == null)
            errorToken("Unable to parse OBJECT IDENTIFIER.", st);
         // get the next token
         if((s = getToken(st)) == null)
            errorToken("Module: Unexpected end of data", st);
      }
      // Check for DEFINITIONS
      if(!s.equals("DEFINITIONS"))
         errorToken("Module: Bad parse, expected DEFINITIONS", st);

      // Check for ::=
      if((s = getToken(st)) == null)
         errorToken("Module: Unexpected end of data", st);
      if(!s.equals("::="))
         errorToken("Module: Bad parse, expected ::=", st);

      //    Check for BEGIN
      if((s = getToken(st)) == null)
         errorToken("Module: Unexpected end of data", st);
      if(!s.equals("BEGIN"))
         errorToken("Module: Bad parse, expected BEGIN", st);

      // Set the module state flag
      inModule = true;

      // parse the remainder of the module
      while((s = getToken(st)) != null && !s.equals("END")) {

         // Handle the IMPORTS and build the list
         if(s.equals("IMPORTS")) {

            // get the next token
            if((s = getToken(st)) == null)
               errorToken("IMPORTS: Unexpected end of data", st);

            // IMPORTS is a run of "name, name FROM Module" groups ended by ';'. For example, "a, b
            // FROM X c FROM Y ;" calls parseImports twice, once per group.
            while(!s.equals(";")) {

               Vector importList = new Vector();

               // get the next token
               while(!s.equals("FROM")) {
                  // skip commas
                  if(!s.equals(","))
                     importList.addElement(s);
                  // get the next token
                  if((s = getToken(st)) == null)
                     errorToken("IMPORTS: Unexpected end of data", st);
               }

               // get the next token
               if((s = getToken(st)) == null)
                  errorToken("IMPORTS: Unexpected end of data", st);
               // This may parse another MIB file recursively. That module writes into the shared
               // nodeList and API.modules before this parse continues.
               parseImports(importList, s);

               // get the next token
               if((s = getToken(st)) == null)
                  errorToken("IMPORTS: Unexpected end of data", st);
            }
            continue;
         }

         if(DEBUG)
            API.client.debugPrint("Current Name: "+ s);

         // Get the label from the token and save the label
         String label;
         // A defined name may not reuse a syntax or macro name. isLabel throws instead of
         // returning false.
         isLabel(s, st);
         label = s;

         // get the next token
         if((s = getToken(st)) == null) {
            errorToken("Unexpected end of data", st);
            return;
         }
         if(DEBUG)
            API.client.debugPrint("Next Token: "+s);

         // Handle the MACRO definition
         if(s.equals("MACRO")) {

            // A MACRO body is skipped up to its END. It is accepted only if the name is already in
            // macroList, because macro parsing is built into MibMacro.
            while(!s.equals("END")) {
               if ((s = getToken(st)) == null)
                  errorToken("MACRO: Unexpected end of data", st);
            }
            if(macroList.get(label) == null)
               errorToken("Unable to parse MACRO definition.", st);
            continue;
         }

         // Handle the OBJECT IDENTIFIER
         if(s.equals("OBJECT IDENTIFIER")) {
            // The OID vector's last element is this node's sub-id, and the elements before it name
            // the parent. For example, "{ mib-2 1 }" gives ["mib-2", "1"]: parent mib-2, sub-id 1.
            MibNode n = null;

            // Keep track of where this node was defined.
            String whereDef = name;
            MibModule usingModule = this;

            // Check from ::=
            if((s = getToken(st)) == null)
               errorToken("OID: Unexpected end of data", st);
            if(!s.equals("::="))
               errorToken("OID: Bad parse, expecting ::= ", st);

            // Parse the OBJECT IDENTIFIER
            v = parseOID(st);
            if(v == null)
               errorToken("Unable to parse OBJECT IDENTIFIER.", st);

            if(DEBUG)
               API.client.debugPrint("OID: "+ v);

            // Create a new MibNode.  We will delete it later if we
            //  already had one
            n = new MibNode();
            // Set this nodes SUB-ID
            try {
               // The last element must be decimal. parseOID replaces a trailing label with its
               // parenthesised number, so "{ iso(1) org(3) }" ends in "3".
               n.subid = new Long((String)v.lastElement()).longValue();
            } catch(NumberFormatException e) {
               errorToken("OID: Cannot parse Sub-ID", st);
            }

            // set the label, and the tree node info
            n.label = label;

            // Check to see if this node has been defined in another module.
            //   if it has, we want to use that node, instead of the one
            //   we just created.
            if(nodeList.get(new String("INIT::="+label)) == null) {
               // Look in previously parsed modules for the current entry
               MibModule mm = null;
               // If the label already exists as an INIT node or under another loaded module, that
               // node is reused when it has the same parent and sub-id, so the shared tree holds
               // one node per OID. A label match under a different parent keeps the new node.
               boolean defined = false;
               Enumeration e = API.modules.elements();

               while(e.hasMoreElements()) {
                  mm = (MibModule) e.nextElement();

                  if(nodeList.get(new String(mm.name +"::="+ label)) != null) {
                     defined = true;
                     break;
                  }
               }

               // check to see if we have found an already defined node
               if(defined) {
                  MibNode temp = (MibNode)nodeList.get(new String(mm.name +"::="+ label));

                  // Set the new node to be the other node, set everything to refer
                  //   to the other MIB
                  v.removeElementAt(v.size() - 1);
                  // The parent is checked by resolving the OID prefix in the defining module. This
                  // is why the sub-id is taken off the vector first and put back afterwards.
                  if(temp.parent == mm.getNode(v)
                  && (n.subid == temp.subid)) {
                     // delete the new node, save this label, set the parent
                     n = temp;
                     // A reused node is filed and resolved under the module that first defined it,
                     // not under this one.
                     whereDef = mm.name;
                     usingModule = mm;
                  }
                  // put the element back on the vector
                  v.addElement((new Long(n.subid)).toString());
               }
            } else {
               // Set the new node to be the other node, set everything to refer
               //   to the other MIB
               MibNode temp = (MibNode)nodeList.get(new String("INIT::="+ label));
               // whereDef is "INIT" even when the parent or sub-id differ, so a redefined built-in
               // label replaces the INIT entry.
               whereDef =  "INIT";
               v.removeElementAt(v.size() - 1);
               if(temp.parent == getNode(v)
               && (n.subid == temp.subid)) {
                  // delete the new node, save this label, set the parent
                  n = temp;
               }
               // put the element back on the vector
               v.addElement((new Long(n.subid)).toString());
            }

            // Add this node onto the tree
            v.removeElementAt(v.size() - 1);
            // The node is attached under the parent found through usingModule. A child with the
            // same label is replaced at its old index, so sibling order stays stable and children
            // are not duplicated. A missing parent is a parse error.
            n.parent = usingModule.getNode(v);
            if(n.parent != null) {
               int index = 0;
               boolean found = false;
               // A node with the same label is replaced in place,
               //  otherwise the new node is appended.
               for(int i=0; i<n.parent.childList.size(); i++ ) {
                  if(((MibNode)n.parent.childList.elementAt(i)).label.equals(label)) {
                     n.parent.childList.removeElementAt(i);
                     index = i;
                     found = true;
                     break;
                  }
               }
               if(found)
                  n.parent.childList.insertElementAt(n, index);
               else
                  n.parent.childList.addElement(n);
            } else
               errorToken("MIB node has no parent", st);

            // Change the root node if needed
            if(root != nodeList.get("INIT::=iso")) {
               int minOID, i = 0;
               boolean wroteRoot = false;
               long newOID[] = n.getOID();

               // check for  different root tree.
               if(newOID.length >= rootOID.length)
                  minOID = rootOID.length;
               else
                  minOID = newOID.length;

               for(i=0; i<minOID; i++) {
                  if(rootOID[i] != newOID[i]) {
                     wroteRoot = true;
                     minOID = i;
                     break;
                  }
               }

               // generate the new root OID vector
               long newroot[] = new long[minOID];
               for(i=0; i<minOID; i++)
                  newroot[i] = newOID[i];

               if(wroteRoot) {
                  MibNode temp;

                  rootOID = newroot;
                  // The walk starts at iso with index 1, because newroot[0] is taken as iso's
                  // sub-id 1. Each later sub-id selects a child. If no child matches, root becomes
                  // null and parsing fails. The walk stops early at a node with a syntax.
                  root = (MibNode)nodeList.get("INIT::=iso");

                  // point the root to the new node
                  for(i = 1; i<newroot.length; i++) {
                     // Check to see if we have lost the root
                     if(root == null)
                        errorToken("Bad oid, cannot be the root", st);
                     // check to see if this is a leaf node
                     if(root.syntax != null)
                        break;
                     // Search the list for the next node
                     Enumeration e = root.childList.elements();

                     while(e.hasMoreElements()) {
                        temp = (MibNode)e.nextElement();
                        if(newroot[i] == temp.subid) {
                           root = temp;
                           break;
                        }
                        root = null;
                     }
                  }

                  // After moving to the newroot, check for the root
                  if(root == null)
                     errorToken("Bad oid, cannot be the root", st);

                  // get the new Root OID string
                  i = 0;
                  v = root.getOIDVector();
                  if(v == null)
                     errorToken("MIB root string returns null", st);
                  rootOIDString = new String[v.size()];
                  Enumeration e = v.elements();
                  while(e.hasMoreElements())
                     rootOIDString[i++] = (String)e.nextElement();
               }
            } else {
               int i;
               root = n;
               rootOID = n.getOID();

               // get the new Root OID string
               i = 0;
               v = n.getOIDVector();
               if(v == null)
                  errorToken("MIB root string returns null", st);
               rootOIDString = new String[v.size()];
               Enumeration e = v.elements();
               while(e.hasMoreElements())
                  rootOIDString[i++] = (String)e.nextElement();
            }

            // Add this node to the global list, ensuring that the node
            //   has been attached to the tree.
            String baseName = new String(whereDef +"::="+ label);
            // A node shared by several modules records each of them. If moduleName does not yet
            // contain this module's name, the name is appended after a space, so "A" becomes "A
            // B".
            if(n.moduleName != null
            && n.moduleName.indexOf(name) == -1)
               n.moduleName += " "+ name;
            else
               n.moduleName = name;
            // The key uses whereDef, so a reused node keeps its original module's key.
            nodeList.put(baseName, n);
            // get the next token to continue processing
            continue;
         }

         // Get the macro object for this macro
         Object object = null;
         // A token naming a macro in macroList, built in or imported, is handed to that macro's
         // parser, which reads the rest of the definition from st.
         MibMacro m = (MibMacro)macroList.get(s);

         // Handle the MACRO
         if(m != null) {

            if((object = m.parseMacro(label, s, this, st)) != null) {
               // Handle the different return types from the macro parser
               if(object.getClass().getName().equals("Snmp.MibNode")) {
                  String baseName = new String(name +"::="+ label);
                  MibNode n = (MibNode)object;

                  // add the refering module to the MibNode
                  n.moduleName = name;

                  nodeList.put(baseName, n);
               } else if(object.getClass().getName().equals("Snmp.MibTrap")) {
                  MibTrap t = (MibTrap)object;

                  // add the refering module to the MibTrap
                  t.moduleName = name;

                  trapList.put(new String(label), t);
               } else
                  errorToken("Incorrect return from MACRO: Type:"
                     + object.getClass().getName(), st);
            }
            continue;
         }
         // Handle ::=
         if(s.equals("::=")) {

            // get the next token
            if((s = getToken(st)) == null)
               errorToken("MACRO: Unexpected end of data", st);

            // Parse this token, assume it is local for now
            if(DEBUG)
               API.client.debugPrint("Parsing: label ::=  "+ s);

            // Test for a list of table items
            if(s.equals("SEQUENCE")) {
               MibNode node = null;

               // For example, "{ ifIndex INTEGER, ifDescr DisplayString }" yields ["ifIndex",
               // "ifDescr"]. The search below runs over the shared nodeList, so a node from any
               // module whose tableSequence names this type can stop it.
               v = parseSequence(st);

               // Look through the list of nodes looking for the column object
               Enumeration e = nodeList.elements();
               while(e.hasMoreElements()) {
                  node = (MibNode)e.nextElement();
                  if(label.equals(node.tableSequence))
                     break;
                  node = null;
               }
               // before we save the list of columns, make sure
               //   the MibNode for the current Table was defined
               if(node != null)
                  node.tableItems = v;

               continue;
            }

            LeafSyntax syntax;

            // A type assignment built on a known syntax, such as "Foo ::= INTEGER (0..255)",
            // registers Foo in this module's syntaxList as derived from INTEGER. Later definitions
            // and importing modules can then use Foo by name.
            if((syntax = (LeafSyntax)syntaxList.get(s)) != null) {

               // Push back the token
               st.pushBack();

               v = parseSyntax(st);
               // a LeafSyntax now knows it's derived from syntax.
               syntax = new LeafSyntax(label, v, syntax);

               if(syntax != null)
                  syntaxList.put(label, syntax);

               continue;
            }
            errorToken("label ::= ?: Dont know how to parse.", st);
            continue;
         }

         errorToken("label ?: Dont know how to parse.", st);
      }

      // Error if we do not find an END
      if (s == null)
         errorToken("No END in module: End of file reached", st);

      // Set the module state flag
      inModule = false;

      // Add this module to the global list
      API.modules.addElement(this);
   }

   // Move the root of this module so that it covers the given node.
   void changeRoot(MibNode n, StreamTokenizer st) throws MibException, IOException {

      Vector v;

      if(root == nodeList.get("INIT::=iso")) {
         int i;
         root = n;
         rootOID = n.getOID();

         // get the new Root OID string
         i = 0;
         v = n.getOIDVector();
         if(v == null)
            errorToken("MIB root string returns null", st);
         rootOIDString = new String[v.size()];
         Enumeration e = v.elements();
         while(e.hasMoreElements())
            rootOIDString[i++] = (String)e.nextElement();
      } else {
         int minOID, i = 0;
         boolean wroteRoot = false;
         long newOID[] = n.getOID();

         // check for  different root tree.
         if(newOID.length >= rootOID.length)
            minOID = rootOID.length;
         else
            minOID = newOID.length;

         for(i=0; i<minOID; i++) {
            if(rootOID[i] != newOID[i]) {
               wroteRoot = true;
               minOID = i;
               break;
            }
         }

         // generate the new root OID vector
         long newroot[] = new long[minOID];
         for(i=0; i<minOID; i++)
            newroot[i] = newOID[i];

         if(wroteRoot) {
            MibNode temp;

            rootOID = newroot;
            root = (MibNode)nodeList.get("INIT::=iso");

            // point the root to the new node
            for(i = 1; i<newroot.length; i++) {
               // Check to see if we have lost the root
               if(root == null)
                  errorToken("Bad oid, cannot be the root", st);
               // check to see if this is a leaf node
               if(root.syntax != null)
                  break;
               // Search the list for the next node
               Enumeration e = root.childList.elements();

               while(e.hasMoreElements()) {
                  temp = (MibNode)e.nextElement();
                  if(newroot[i] == temp.subid) {
                     root = temp;
                     break;
                  }
                  root = null;
               }
            }

            // After moving to the newroot, check for the root
            if(root == null)
               errorToken("Bad oid, cannot be the root", st);

            // get the new Root OID string
            i = 0;
            v = root.getOIDVector();
            if(v == null)
               errorToken("MIB root string returns null", st);
            rootOIDString = new String[v.size()];
            Enumeration e = v.elements();
            while(e.hasMoreElements())
               rootOIDString[i++] = (String)e.nextElement();
         }
      }
   }

   /**
   * Get the label representation of an OID associated with this MIB.
   *
   * @param		oid	String OID which will be translated to a label based OID
   *
   * @return	Object name corresponding to the OID passed in or "null"
   */
   public String translateToNames(String oid) {
      // The output starts with '.', followed by the entries of the node's getOIDVector, then any
      // input components beyond the node's depth, copied as given. For example, a path of 8
      // entries and a 9-component input append only the 9th component. An OID that does not
      // resolve gives null.
      MibNode n;
      Vector oidVec = new Vector();
      StringTokenizer st = new StringTokenizer(oid, "., \t\n\r");
      while(st.hasMoreTokens()) {
         oidVec.addElement(st.nextToken());
      }

      // Lookup the node we are looking for
      oidVec = numericBase(oidVec);
      n = getNode(oidVec);
      if(n == null)
         return(null);

      // Create an OID of label values using Label[.subID.subID...]
      Vector oidVec2 = n.getOIDVector();
      StringBuffer newOID = new StringBuffer();
      Enumeration e = oidVec2.elements();
      while(e.hasMoreElements()) {
         newOID.append("." +e.nextElement());
      }

      // fill in the rest of the MIB as it is passed in
      for(int i = oidVec2.size(); i < oidVec.size(); i++)
         newOID.append("." +oidVec.elementAt(i));

      return(newOID.toString());
   }

   /**
   * Get the OID as a string beginning with the root.
   *
   * @param		oid	String OID which will be translated to an numeric based OID
   *
   * @return	Object name corresponding to the OID passed in or "null"
   */
   public String translateToNumbers(String oid) {
      // Same layout as translateToNames, but using getOIDVectorIds, so "system.sysDescr.0" becomes
      // sysDescr's numeric path followed by ".0".
      MibNode n;
      Vector oidVec = new Vector();
      StringTokenizer st = new StringTokenizer(oid, "., \t\n\r");
      while(st.hasMoreTokens()) {
         oidVec.addElement(st.nextToken());
      }

      // Lookup the node we are looking for
      oidVec = numericBase(oidVec);
      n = getNode(oidVec);
      if(n == null)
         return(null);

      // Create an OID of numeric values using Label[.subID.subID...]
      Vector oidVec2 = n.getOIDVectorIds();
      StringBuffer newOID = new StringBuffer();
      Enumeration e = oidVec2.elements();
      while(e.hasMoreElements()) {
         newOID.append("." +e.nextElement());
      }

      // fill in the rest of the MIB as it is passed in
      for(int i = oidVec2.size(); i < oidVec.size(); i++)
         newOID.append("." +oidVec.elementAt(i));

      return(newOID.toString());
   }

   /**
   * Lookup the MibNode associated with a particular OID if this MibModule
	*   is responsible for the OID.  The OID
   *   can be in numeric or symbolic form (ie, system.sysDescr.0 = 1.2.4.0).
   *
   * @param		oid	An OID string to be looked up in the current Mib.  The OID String
	*             can be in any form.  (sysDescr.0, system.1.0, etc)
   *
   * @return	MibNode representing the node in the tree if it is found.  Otherwise
	*             null is returned (including when an OID is for another module).
   */
   public MibNode getNode(String oid) {

      if(oid == null)
	 return(null);

      // The OID is split on '.', ',' and whitespace, so "system.sysDescr.0" and "system sysDescr
      // 0" give the same three components.
      Vector v = new Vector();

      // separate the OID string into a number of smaller strings
      StringTokenizer t = new StringTokenizer(oid, "., \t\n\r");
      while(t.hasMoreTokens()) {
         v.addElement(t.nextToken());
      }

      // get the node from MibModule
      return(getNode(v));
   }

   /**
   * Lookup the MibNode associated with a particular OID if this MibModule
	*   is responsible for the OID. The OID
   *   can be in numeric or symbolic form (ie, system.2.4.0 = 1.2.4.0).
   *
   * @param		oid	A Vector containing OID strings to be looked up in the current Mib.
	*             The OID String can be in any form.  (sysDescr.0, system.1.0, etc)
   *
   * @return	MibNode representing the node in the tree if it is found.  Otherwise
	*             null is returned (including when an OID is for another module).
   */
   public MibNode getNode(Vector oid) {
      // Vector.lastElement throws NoSuchElementException for an OID with no components.
      MibNode n = null;

      // If the base oid is symbolic (ie., Symbol.3.4.5)
      //     find the node associated with 'Symbol'.
      //     then determine the vaildity of rest of the OID.
      oid = numericBase(oid);

      String strOID = (String)oid.lastElement();
      // A non-digit at the end of the OID indicates the use of an OID
      //   translation mechanism.
      if(!Character.isDigit(strOID.charAt(0))) {
         // Is the passed oid symbolic ?
         // Lookup the last symbolic entry in this MIB first,
         // lookup next in current INIT MIB and then in all the other MIB's

         // attempt to find the symbol defined in the local MIB
         n = (MibNode)nodeList.get(new String(name +"::="+ strOID));
         // A symbolic last component is looked up in this module, then among the INIT nodes, then
         // under every loaded module. A hit counts only if the given components match the node's
         // own path read from the end, each by label or by sub-id. For example, "system.sysDescr"
         // needs the node's last two path entries to be system and sysDescr, or their numbers.
         if(n == null)
            n = (MibNode)nodeList.get(new String("INIT::="+ strOID));

         // if we have found a node, then check the vaildity of the MibNode
         if(n != null) {
            // generate a Vector of labels for the MibNode found
            //   and a second Vector with the sub-ID strings
            Vector v3 = n.getOIDVector();
            Vector v4 = n.getOIDVectorIds();
            int numInNode = v3.size();
            int numInOID = oid.size();
            boolean found = false;

            for(int i = 1; i < (numInOID + 1); i++) {
               // check either the label, or the sub-id for this entry
               if(v3.elementAt(numInNode - i).equals(oid.elementAt(numInOID - i))
               || v4.elementAt(numInNode - i).toString().equals(oid.elementAt(numInOID - i))) {
                  found = true;
               } else {
                  found = false;
                  break;
               }
            }
            if(found)
               return(n);
         }

         // Loop through the list of modules looking for
         // the symbol that started this OID.
         MibModule mm = null;

         Enumeration e = API.modules.elements();
         while(e.hasMoreElements()) {
            mm = (MibModule) e.nextElement();
            n = (MibNode)nodeList.get(new String(mm.name +"::="+ strOID));
            if(n == null)
               n = (MibNode)nodeList.get(new String("INIT::="+ strOID));
            if(n != null) {
               // generate a Vector of labels for the MibNode found
               //   and a second Vector with the sub-ID strings
               Vector v3 = n.getOIDVector();
               Vector v4 = n.getOIDVectorIds();
               int numInNode = v3.size();
               int numInOID = oid.size();
               boolean found = false;

               for(int i = 1; i < (numInOID + 1); i++) {
                  // check either the label, or the sub-id for this entry
                  if(v3.elementAt(numInNode - i).equals(oid.elementAt(numInOID - i))
                  || v4.elementAt(numInNode - i).toString().equals(oid.elementAt(numInOID - i))) {
                     found = true;
                  } else {
                     if(!e.hasMoreElements())
                        // This is the end of the line, there was nothing that
                        //  started this OID
                        return(null);
                     found = false;
                     break;
                  }
               }
               if(found)
                  return(n);
             }
         }
      }

      // If we could not find the OID, check for an empty root
      if(root == null)
         return(null);

      // The rest of the code does a very simple search
      //  to determine if the Numeric OID is for this module
      //  and to get the MibNode associated with the OID

      int x = 0;
      // Labels become -1 here, so in the walk below they can match a node only by label.
      long oids[] = new long[oid.size()];
      Enumeration e = oid.elements();

      // Create a numeric OID to check against the root
      while (e.hasMoreElements()) {

	 String s = (String)e.nextElement();
	 if(Character.isDigit(s.charAt(0))) {
	    try {
               oids[x++] = (new Long(s)).longValue();
            } catch (NumberFormatException ee) {
	       System.err.println("Invalid sub-id: " + s);
               return(null);
            }
	 } else
	    oids[x++] = -1;
      }

      // Check for the first entry in the OID which does not match root
      // first check the length, then the actual entries
      if(oid.size() < rootOID.length)
         return(null);

      int i;
      for (i = 0; i < rootOID.length; i++) {
         if((oids[i] != rootOID[i])
         && (!rootOIDString[i].equals(oid.elementAt(i))))
            break;
      }

      // if we get here and i != rootOID.length, then it is
      //  an OID that either does not belong to the root or was
      //  not symbolic (ie, private.foo.1 or private.3.4.1)
      //  Either way, return the fact we cannot find a node for the
      //  passed oid.
      if(i < rootOID.length)
         return(null);

      // The walk from the root matches each remaining component by sub-id or by label. A node with
      // a syntax and no children, reached before the OID ends, is returned. So the instance suffix
      // of sysDescr.0 still resolves to sysDescr. An interior node reached early gives null. A
      // component not among the children also gives null, unless the node above it has a syntax.
      MibNode last = root;
      n = root;

      // look through the strOIDs string to find the node
      for(int j = rootOID.length; j < oid.size() && n != null; j++) {
         last = n;

         Enumeration ej = last.childList.elements();
         // Look for each sub-id in the children of this node
         while(ej.hasMoreElements()) {
            n = (MibNode)ej.nextElement();
            // look for either the sub-id, or the name
            if(oids[j] == n.subid
            || n.label.equals(oid.elementAt(j)))
               break;
            n = null;
         }
      }

      // Find what we need to return
      if(n == null) {
         // if this is a leaf node (ie, has a syntax defined)
         // then the last entry is the node of interest
         if(last.syntax != null)
            return(last);
      // if the last node is not empty (ie, a leaf of the tree)
      //   then check for oid that definately does not belong in stack.
      } else if((n.getOID().length < oid.size())
      && (n.syntax == null)) {
         return(null);
      }

      return (n);
   }

   /**
   * A symbolic base followed by numbers (sysDescr.0, system.1.0) becomes the numeric OID of the
   * base's node followed by the rest; any other OID is returned as it is.
   */
   private Vector numericBase(Vector oid) {
      MibNode n;
      if(oid.size() < 2 || Character.isDigit(((String)oid.firstElement()).charAt(0))
      || !Character.isDigit(((String)oid.lastElement()).charAt(0))
      || (n = getNode((String)oid.firstElement())) == null)
         return(oid);
      Vector v = new Vector();
      long ids[] = n.getOID();
      for(int i = 0; i < ids.length; i++)
         v.addElement(Long.toString(ids[i]));
      v.addAll(oid.subList(1, oid.size()));
      return(v);
   }

  /**
   * Lookup the MibNode associated with a particular OID if this MibModule
	*   is responsible for the OID.  The OID
   *   must be in a numeric form (ie, system.sysDescr.0 = 1.2.4.6.0).
   *
   * @param		oid	An OID to be looked up in the current Mib.
   *
   * @return	Return MibNode representing the node in the tree if it is
   *             found or null.
   */
   public MibNode getNode(long oid[]) {
      // Numeric form only: the whole rootOID must be a prefix. If sysDescr sits at 1.3.6.1.2.1.1.1
      // with a syntax, then 1.3.6.1.2.1.1.1.0 returns sysDescr for the trailing 0. An OID shorter
      // than the root gives null, and so does one ending on an interior node above its own length.
      int i;
      MibNode n;

      // Check for an invalid or out of MIB OID
      if(oid.length < rootOID.length)
         return(null);
      for (i = 0; i < oid.length; i++) {
         if (i >= rootOID.length)
            break;
         if (oid[i] != rootOID[i])
         return(null);
      }

      n = root;
      for(; i < oid.length; i++) {
         // Found an out of MIB OID
         if(n == null)
            return(null);
         // Found a child OID in a leaf node
         if(n.syntax != null)
            return(n);
         // Search the list for the next node
         Enumeration e = n.childList.elements();
         while(e.hasMoreElements()) {
            n = (MibNode)e.nextElement();
            if(oid[i] == n.subid)
               break;
            n = null;
         }
      }

      // if the last node is not empty (ie, a leaf of the tree)
      //   then check for oid that definately does not belong in stack.
      if(n == null)
         return(null);
      if((n.getOID().length < oid.length)
      && (n.syntax == null)) {
         return(null);
      }
      return (n);
   }

   /**
   * Lookup the MibNode associated with a particular OID if this MibModule
   *   is responsible for the OID.  The OID
   *   must be in a numeric form (ie, system.sysDescr.0 = 1.2.4.6.0).
   *
   * @param		oid	An OID to be looked up in the current Mib.
   *
   * @return	Return MibNode representing the node in the tree if it is
   *             found or if an exact OID is not possible, the nearest
   *             leaf or if nothing found, return null.
   */
   public MibNode getNearestNode(long oid[]) {
      // This works like getNode(long[]), except that a sub-id with no matching child returns the
      // deepest node matched so far. For example, 1.3.6.1.2.1.99 gives the node at 1.3.6.1.2.1
      // when 99 is not among its children.
      int i;
      MibNode n;

      // Check for an invalid or out of MIB OID
      if(oid.length < rootOID.length)
         return(null);
      for (i = 0; i < oid.length; i++) {
         if (i >= rootOID.length)
            break;
         if (oid[i] != rootOID[i])
         return(null);
      }

      n = root;
      MibNode last = null;
      for(; i < oid.length; i++) {
         // keep reference to last one
         last = n;
         // Found a child OID in a leaf node
         if(n.syntax != null)
            return(n);
         // Search the list for the next node
         Enumeration e = n.childList.elements();
         while(e.hasMoreElements()) {
            n = (MibNode)e.nextElement();
            if(oid[i] == n.subid)
               break;
            if(!e.hasMoreElements())
               return(last);
         }
      }

      return (n);
   }

   /**
   * Initialize the Syntax list with the built-in syntaxes.
   */
   protected void initSyntaxes() {

      // Aliases share the base syntax's type byte: NetworkAddress and IpAddress both use IPADDRESS,
      // ObjectName uses OBJID like OBJECT IDENTIFIER, and DisplayString and PhysAddress use STRING
      // like OCTET STRING. NetworkAddress is stored under its own key but named IpAddress.
      syntaxList.put("INTEGER",
        new LeafSyntax("INTEGER", SnmpAPI.INTEGER));
      syntaxList.put("OCTET STRING",
        new LeafSyntax("OCTET STRING", SnmpAPI.STRING));
      syntaxList.put("OBJECT IDENTIFIER",
        new LeafSyntax("OBJECT IDENTIFIER", SnmpAPI.OBJID));
      syntaxList.put("NetworkAddress",
        new LeafSyntax("IpAddress", SnmpAPI.IPADDRESS));
      syntaxList.put("IpAddress",
        new LeafSyntax("IpAddress", SnmpAPI.IPADDRESS));
      syntaxList.put("Counter",
        new LeafSyntax("Counter", SnmpAPI.COUNTER));
      syntaxList.put("Gauge",
        new LeafSyntax("Gauge", SnmpAPI.GAUGE));
      syntaxList.put("TimeTicks",
        new LeafSyntax("TimeTicks", SnmpAPI.TIMETICKS));
      syntaxList.put("Opaque",
        new LeafSyntax("Opaque", SnmpAPI.OPAQUE));
      syntaxList.put("ObjectName",
        new LeafSyntax("ObjectName", SnmpAPI.OBJID));
      syntaxList.put("DisplayString",
         new LeafSyntax("DisplayString", SnmpAPI.STRING));
      syntaxList.put("PhysAddress",
         new LeafSyntax("PhysAddress", SnmpAPI.STRING));
   }

   /**
   * Initialize the macro list with the defined MACROS.
   */
   protected void initMacros() {

      // Only these two macros are built in. Their MibMacro parses the definition when the macro
      // name follows a label.
      macroList.put("OBJECT-TYPE",
	 new MibMacro("OBJECT-TYPE", null));
      macroList.put("TRAP-TYPE",
	 new MibMacro("TRAP-TYPE", null));
   }

   /**
   * Initialize the global node list with the top level nodes.  Only called
	* when the node list is empty.
   */
   protected void initNodes() {
      // The arrays are parallel. A parent must come before its children, because it is looked up
      // in nodeList as each node is created. ccitt and iso have no parent and are top-level. For
      // example, enterprises resolves through private, internet, dod, org and iso to 1.3.6.1.4.1.
      String	labels[]  = {   "ccitt", "iso",  "org", "dod", "internet", "directory", "mgmt", "experimental", "private", "enterprises"};
      String	parents[] = {   "",    "",     "iso", "org", "dod", "internet", "internet", "internet", "internet", "private" };
      long	subids[]  = {   0,       1,       3,     6,     1,          1,       2 ,            3,            4,           1  };

      // Set up the top level (iso, ccitt, etc)
      for(int i = 0; i < labels.length; i++) {
         MibNode n = new MibNode();

         n.label = labels[i];
         n.parent = (MibNode)nodeList.get(new String("INIT::="+ parents[i]));
         if(n.parent != null)
            n.parent.childList.addElement(n);

         n.subid = subids[i];
         String baseName = new String("INIT::="+ labels[i]);
         nodeList.put(baseName, n);
      }
      // Set the first (real) MibNode in the list to be the root of
      //   the globally defined tree
      root  = (MibNode)nodeList.get("INIT::=iso");
      rootOID = new long[1];
      rootOID[0] = 1;
      rootOIDString = new String[1];
      rootOIDString[0] = "iso";
   }

   /**
   * Parse an OID from the file
   *
   * @param	st	StreamTokenizer attached to the MIB file
   *
   * @return	Vector of label/sub-ID strings that make up the OID
   */
   protected Vector parseOID(StreamTokenizer st)
	throws MibException, IOException {
      // Named form: "{ iso(1) org(3) dod(6) }" keeps the labels and drops the parenthesised
      // numbers, then replaces the trailing label with the last number seen, giving ["iso", "org",
      // "6"]. Plain form: "{ internet 4 }" gives ["internet", "4"]. If the first token contains
      // '.', the tokens up to '}' are joined and the text is split on '.', commas and whitespace
      // instead.
      String s = null;
      Vector v = new Vector();

      // Check for {
      if((s = getToken(st)) == null)
         errorToken("OID: Unexpected end of data", st);
      if(!s.equals("{"))
         errorToken("OID: Bad parse, expecting { ", st);

      // Get the next token
      if((s = getToken(st)) == null)
         errorToken("OID: Unexpected end of data", st);

      // Does this appear to be an OID with numbers and
      //  periods in one lump ?
      if(s.indexOf('.') != -1) {
         StringBuffer s2 = new StringBuffer();
         s2.append(s);
         while(!s.equals("}")) {
            // get the next token
            if((s = getToken(st)) == null)
               errorToken("OID: Unexpected end of data", st);
            // drop the first character
            s2.append(s.substring(1));
         }
         // fill the Vector inserting
         // seperators between tokens
         StringTokenizer t = new StringTokenizer(s2.toString(), "., \t\n\r");
         while(t.hasMoreTokens()) {
            v.addElement(t.nextToken());
         }
      } else {
         // Pull apart the OID from "{ iso(1) type(2) }"
         String sv = null;
         while(!s.equals("}")) {
            if(s.equals("(")) {
               // When we find a ( then absorb all the tokens until we find a )
               // But we must keep the last valid token value to make the number 
               // the last node in the OID
               while(!s.equals(")")) {
                  // sv ends as the last token before ')', such as "3" from "(3)".
                  sv = s;
                  if((s = getToken(st)) == null)
                     errorToken("OID: Unexpected end of data", st);
               }
               // After finding the ) then sv contains the last token within the ()'s
            } else {
               // If we find a valid token then put it in the vector of OID components
               v.addElement(s);
            }
            // get the next token
            if((s = getToken(st)) == null)
               errorToken("OID: Unexpected end of data", st);
         }
         // Verify the last field of the OID is a number and if not replace it with
         // the last value before the ()'s.
         if(!Character.isDigit(((String)v.lastElement()).charAt(0)))
            v.setElementAt(sv, v.size() - 1);
      }
      return (v);
   }

   /**
   * Parse a Sequence from the file
   *
   * @param st		 StreamTokenizer attached to the MIB file
   *
   * @return          Vector of the labels of the sequence members
   */
   protected Vector parseSequence(StreamTokenizer st)
	throws MibException, IOException {
     // Returns only the member labels; each member's syntax is read and dropped. Members are
     // separated by ',' and the list ends at '}'.
     String s = null;
     Vector v = new Vector();

     // Check for {
     if((s = getToken(st)) == null)
	errorToken("Sequence: Unexpected end of data", st);
     if(!s.equals("{"))
        errorToken("Sequence: Bad parse, expecting { ", st);

     // Get the next token
     if((s = getToken(st)) == null)
        errorToken("Sequence: Unexpected end of data", st);

     // Pull apart the sequence from "ifIndex  INTEGER, ..."
     while(!s.equals("}")) {
	// Get the label for the sequence member
       	isLabel(s, st);
	v.addElement(s);

        // Parse the syntax of the member
	Vector vs;
	vs = parseSyntax(st);

	if (! ((String)vs.firstElement()).endsWith(",")) {
       	   // get the next token
       	   if((s = getToken(st)) == null)
             errorToken("Sequence: Unexpected end of data", st);

       	   if(s.equals("}"))
          return(v);

	   // Members must be separated by a comma
	   if(!s.equals(","))
              errorToken("Sequence: Bad parse, expecting , ", st);
	}

        // get the next token
        if((s = getToken(st)) == null)
           errorToken("Sequence: Unexpected end of data", st);
      }
      return(v);
   }
   
   /**
   * Parse a Syntax definition from the file
   *
   * @param	st	StreamTokenizer attached to the MIB file
   *
   * @return	Vector of the tokens that make up the syntax
   */
   protected Vector parseSyntax(StreamTokenizer st)
	throws MibException, IOException {

      // Returns the type token plus, when the next token is '{' or '(', everything up to the
      // matching close. Both bracket kinds are counted separately. For example, "INTEGER { up(1),
      // down(2) }" gives INTEGER, {, up, (, 1, ), ",", down, (, 2, ), }. Any other next token is
      // pushed back for the caller.
      String s = null;

      // get the fist token
      if((s = getToken(st)) == null)
         errorToken("SYNTAX: Unexpected end of data", st);

      Vector v = new Vector();
      v.addElement(s);

      // get the next token
      int openC = 0;
      int openBr = 0;
      s = getToken(st);
 
      // getToken returns null at end of data, so s.equals throws NullPointerException. That case
      // returns the type token alone.
      try {
         // if this is a group of attributes, match it
         if(s.equals("{")) {
            openBr++;
            v.addElement(s);
         } else if(s.equals("(")) {
            openC++;
            v.addElement(s);
         } else {
            st.pushBack();
            return(v);
         }
      // end of data reached after the first token
      } catch (NullPointerException e) {
         return(v);
      }

      // Loop through all elements until the brackets are closed
      while((openC > 0) || (openBr > 0)) {
         // get the next token
         if((s = getToken(st)) == null) {
            errorToken("Syntax: Unexpected end of data", st);
            continue;
         }

         v.addElement(s);
         if(s.equals("{")) {
            openBr++;
         } else if(s.equals("(")) {
            openC++;
         } else if(s.equals(")")) {
            openC--;
         } else if(s.equals("}"))
            openBr--;
         else
            continue;
      }
      return(v);
   }

   /**
   * Check if the String is a label or throw an exception
   *
   * @param	s	String representing a sub-OID in an OID value
   * @param	st	StreamTokenizer attached to the MIB file
   *
   * @return	true/false	Return a true(boolean 1) if the String is a label
   */
   protected boolean isLabel(String s, StreamTokenizer st) throws MibException,
   IOException {
      
      // DisplayString and PhysAddress are built-in syntaxes that MIB files also define themselves,
      // so they are the only reserved names allowed as labels.
      if(s.equals("DisplayString") || s.equals("PhysAddress"))
         return (true);
         
      // check for global entities
      if((syntaxList.get(s) != null)
      || (macroList.get(s)) != null)
         errorToken(s +" is a reserved word.", st);
      return (true);
   }

   /**
   * Parse the text that is associated with an IMPORTS information for the current
   *   MIB
   *
   * @param	importList	Vector of imports to be fetched from another MIB
   * @param	parentName	String name of MIB which is pointed to by the IMPORTS
   */
   protected void parseImports(Vector importList, String parentName)
	throws MibException {

      MibModule m = this;

      // Remove the ones we have parsed locally from this list.
      Vector v = new Vector();
      // First, drop the names this module can already see: a syntax, a node under the named module
      // or INIT, a trap, or a macro. Names are compared without a trailing comma but removed in
      // their original form.
      Enumeration e = importList.elements();
      while(e.hasMoreElements()) {
         // Trim the "," if we have one at end.
         String s = (String)e.nextElement();
         String temp = s;
         if(s.endsWith(","))
            temp = s.substring(0, s.length() - 1);
         if((syntaxList.get(temp) != null)
         || (nodeList.get(new String(parentName +"::="+ temp)) != null)
         || (nodeList.get(new String("INIT::="+ temp)) != null)
         || (trapList.get(temp) != null)
         || (macroList.get(temp) != null)) {
            v.addElement(s);
         }
      }
      // Remove the parsed elements from the list
      e = v.elements();
      while(e.hasMoreElements()) {
         importList.removeElement(e.nextElement());
      }

      // Determine if all imports were handled already
      if(importList.size() == 0)
         return;

      // Loop through the list of modules for the designated module
      m = null;
      // An already loaded module with that name is reused. Otherwise the module is loaded from
      // mibFileDir plus its name, as a URL under an applet or as a file, and it adds itself to
      // API.modules.
      e = API.modules.elements();
      while(e.hasMoreElements()) {
         m = (MibModule)e.nextElement();
         if(m.name.equals(parentName))
            break;
         m = null;
      }
      // If we have not found the parent module, try to create it.
      if(m == null) {
         try {
            if(applet != null) {
               URL params = new URL(applet.getDocumentBase(), mibFileDir + parentName);
               try (InputStream mib = params.openStream()) {
                  m = new MibModule(mib, API, DEBUG, applet);
               }
            } else
               m = new MibModule(mibFileDir + parentName, API, DEBUG);
         } catch(FileNotFoundException ee) {
            System.out.println(ee);
            throw new MibException ("IMPORTS: Cannot find module: "+ parentName);
         } catch(Exception ef) {
            throw new MibException ("IMPORTS: module: "+ parentName);
         }
      }

      // Loop through the list of elements and copy the ones we need.
      e = importList.elements();
      // Syntaxes, traps and macros are copied into this module's own tables. Nodes are only
      // checked for existence, because nodeList is shared. A name found nowhere aborts with
      // MibException.
      while(e.hasMoreElements()) {
         // Trim the "," if we have one at end.
         String s = (String)e.nextElement();
         String temp = s;
         if(s.endsWith(","))
            temp = s.substring(0, s.length() - 1);

         Object obj;
         // Look in the parents syntax list for the requested macro
         if((obj = m.syntaxList.get(temp)) != null)
            syntaxList.put(temp, obj);
         else if(((obj = nodeList.get(m.name +"::="+ temp)) != null)
         || ((obj = getNodeInModules(temp)) != null)
         || ((obj = nodeList.get("INIT::="+ temp)) != null)) {
            // already available as a node
         } else if((obj = m.trapList.get(temp)) != null)
           trapList.put(temp, obj);
         else if((obj = m.macroList.get(temp)) != null)
           macroList.put(temp, obj);
         else
            throw new MibException ("IMPORTS: Cannot find "+ temp +" in "+ parentName);

      }
   }

   /**
   * Get the next token from the file, Joining some words
   *
   * @param	st		StreamTokenizer attached to the MIB file
   *
   * @return	String		String representing the next token to be used
   */
   protected String getToken(StreamTokenizer st)
	throws MibException, IOException {
      String oldToken, newToken;
      oldToken = nextToken(st);

      // Combine together combination words
      if(oldToken == null)
         return(null);
      // Multi-word keywords are joined into one token ("OBJECT IDENTIFIER", "OCTET STRING",
      // "SEQUENCE OF"), so the parser and syntaxList can compare them as single strings. OBJECT or
      // OCTET followed by anything else is a parse error.
      if(oldToken.equals("OBJECT")) {
         if((newToken = nextToken(st)) == null)
            return(errorToken("Unexpected EOF", st));
         if(newToken.startsWith("IDENTIFIER"))
            return(new String(oldToken +" "+ newToken));
         errorToken("OBJECT cannot be a label.", st);
      }
      if(oldToken.equals("OCTET")) {
         if((newToken = nextToken(st)) == null)
            errorToken("Unexpected EOF", st);
         if(newToken.startsWith("STRING"))
            return(new String(oldToken +" "+ newToken));
         errorToken("OCTET cannot be a label.", st);
      }
      // A SEQUENCE not followed by OF is returned alone, and the token after it is pushed back.
      // StreamTokenizer holds only one pushed-back token, so nothing else may be pushed back
      // before that token is read.
      if(oldToken.equals("SEQUENCE")) {
         if((newToken = nextToken(st)) == null)
            errorToken("Unexpected EOF", st);
         if(newToken.equals("OF"))
            return(new String(oldToken +" "+ newToken));
         // if it is not followin by OF, then un-read it
         st.pushBack();
      }
      // A DEFINITIONS seen while inModule is set means a new module header started before END.
      if(oldToken.equals("DEFINITIONS")
      && inModule) {
         errorToken("Unexpected start of new MODULE", st);
      }

      return(oldToken);
   }

   /**
   * Return the next token from the file, skipping comments and collecting
   *   quoted strings into a single token.
   *
   * @param	st		StreamTokenizer attached to the MIB file
   *
   * @return	String		String representing the next token to be used
   */
   protected String nextToken(StreamTokenizer st)
	throws MibException, IOException {
      while (st.nextToken() != StreamTokenizer.TT_EOF) {
         // getting the quoted string characters is tricky
         if(st.ttype == 34) {
            StringBuffer s = new StringBuffer("\"");
            int line = st.lineno();

            // Make all the printable characters valid
            st.wordChars(32, 32);      // SPACE  32 >> 32
            st.wordChars(9, 9);        // TAB    9  >> 9
            st.wordChars('0', '9');    // 48 >> 57
            st.wordChars('-', '-');    // 45 >> 45
            st.wordChars('.', '.');    // 46 >> 46
            st.wordChars('(', '(');    // 40 Remove handling of ( 
            st.wordChars(')', ')');    // 41 Remove handling of )
            st.wordChars(',', ',');    // 44 Remove handling of ,
      
            while(st.nextToken() != StreamTokenizer.TT_EOF) {
               // Add CR's to the quoted string
               while(line < st.lineno()) {
                 line++;
                 s.append('\n');
               }         
               if(st.ttype == StreamTokenizer.TT_WORD)
                  s.append(st.sval);
               else if(st.ttype == StreamTokenizer.TT_NUMBER) {
                  s.append(Long.toString((long)st.nval));
               } else
                  s.append(new Character((char)st.ttype).toString());
               if(st.ttype == 34)
                  break;
            }
            // Reset the special parsing characters
            st.parseNumbers();

            st.whitespaceChars(0, 32);
            st.ordinaryChar('.');      // 46 Restore handling of .
            st.ordinaryChar('(');      // 40 Restore handling of ( 
            st.ordinaryChar(')');      // 41 Restore handling of )
            st.ordinaryChar(',');      // 44 Restore handling of ,
            return(new String(s));
         } else {
            // Handle the comment "--" which runs to the end of the line
            if(st.ttype == 45) {
               int lineComm = st.lineno();

               // check the next token for a -
               st.nextToken();
               if(st.ttype == 45) {
                  while (st.nextToken() != StreamTokenizer.TT_EOF) {
                     // Remove the comment
                     if(st.lineno() > lineComm)
                        break;
                  }
               }
               st.pushBack();
               // get the next token
               continue;
            }
         }

         if(st.ttype == StreamTokenizer.TT_WORD)
            return(st.sval);
         else if(st.ttype == StreamTokenizer.TT_NUMBER) {
            return(Long.toString((long)st.nval));
         } else
            return(new Character((char)st.ttype).toString());
      }
      return (null);
   }

   /**
   * Throw an error to indicate a parsing error in the MIB file.
   *
   * @param	msg		String message to be sent with the exception
   * @param	st		StreamTokenizer attached to the MIB file
   *
   * @return	never returns normally
   * @throws MibException always
   */
   protected String errorToken(String msg, StreamTokenizer st) throws MibException {

      // Always throws. The String return type lets getToken use it as a return value. Code after
      // any call is never reached. filename is null when the module was built from a stream.
      throw new MibException("Error reading MIB: "+ msg +"\n"
         + "File: "+ filename +" Line: "+ st.lineno());
   }

   /**
    * Returns the first match in API.modules order, looking only under module keys, not INIT.
    */
   private MibNode getNodeInModules(String s) {

      MibNode n;
      MibModule mm = null;

      Enumeration e = API.modules.elements();
      while(e.hasMoreElements()) {
         mm = (MibModule) e.nextElement();

         // attempt to find the symbol defined in a module
         if((n = (MibNode)nodeList.get(mm.name +"::="+ s)) != null) {
            return(n);
         }
      }
      return(null);
   }

   /**
    * nodeList is static, so every MibModule in the JVM shares one index of the tree. Keys are
    * "<module>::=<label>", and the built-in top nodes use "INIT" as the module part. IMPORTS and
    * getNode resolve names against these entries.
    */
   public static Hashtable nodeList = new Hashtable();
   public Hashtable syntaxList = new Hashtable();
   public Hashtable trapList = new Hashtable();

   protected String filename;

   /**
    * True only between BEGIN and END of the module being parsed.
    */
   protected boolean inModule = false;

   /**
    * Only the file constructor closes this stream.
    */
   protected InputStream fstr;

   // debug flag
   protected boolean DEBUG = false;

   // SnmpAPI I am building a MIB for
   protected SnmpAPI API;

   // applet used to locate imported MIBs
   protected Applet applet;

   // directory for the MIBS
   protected String mibFileDir;
}
