/*
 * Stand-in for the handset's file system: MicroEmulator's Connector finds this class by its name
 * for "file:" URLs and hands it the text after "file:" ("///a/dir/x.txt"); it returns the
 * FileConnection stand-in for that path ("/a/dir/x.txt").
 */
package com.sun.cdc.io.j2me.file;

import com.motorola.io.FileConnection;
import com.sun.cdc.io.ConnectionBaseInterface;

import javax.microedition.io.Connection;

public class Protocol implements ConnectionBaseInterface {

    public Connection openPrim(String name, int mode, boolean timeouts) {
        return new FileConnection(name.substring(2));
    }
}
