package Snmp;

import java.io.Serializable;

/* ##########################################################
 * Module   MibException.java
 * Project: Snmp API
 *
 * Description:
 *
 *      Exception thrown on error while reading a MIB module.
 *
 * ##############################################################
 */
public class MibException extends Exception implements Serializable {

    public MibException(String s) {
        super(s);
    }
}// End class
