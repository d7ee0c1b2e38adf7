package unnamed;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class FileStorage extends AbstractStorage {

    /**
     * Null until the first call that needs it, and null again after close or list.
     */
    private FileConnection connection;
    
    public FileStorage(String path) {
        this.path = path;
    }
    
    private void open() throws IOException {
        connection = (FileConnection)Connector.open("file:///" + path);
    }
    
    public final OutputStream createOutput() throws IOException {
        if (connection == null) {
            open();
        }
        
        // An existing file is deleted and created again, so the returned stream writes into an
        // empty file instead of over the front of old content.
        if (!connection.exists()) {
            connection.create();
        } else {
            connection.delete();
            connection.create();
        }
        
        return connection.openOutputStream();
    }
    
    public final OutputStream openOutput(long position) throws IOException {
        if (connection == null) {
            open();
        }
        
        // Unlike createOutput, an existing file is kept, so bytes at and after position are
        // overwritten in place.
        if (!connection.exists()) {
            connection.create();
        }
        
        return connection.openOutputStream(position);
    }
    
    public final InputStream openInput() throws IOException {
        if (connection == null) {
            open();
        }
        
        return connection.openInputStream();
    }
    
    public final void close() throws IOException {
        if (connection != null) {
            connection.close();
        }
        connection = null;
    }
    
    public final long getSize() throws IOException {
        if (connection == null) {
            open();
        }
        return connection.fileSize();
    }
    
    public final Vector listRoots() {
        String[] roots = FileSystemRegistry.listRoots();
        Vector result = new Vector(roots.length);
        for (int i = 0; i < roots.length; i++) {
            // The first character of each root name is dropped.
            result.addElement(roots[i].substring(1));
        }
        return result;
    }
    
    public final Vector list(boolean filesOnly) throws IOException {
        // Closes a held connection and opens a new one, and closes that before returning, so
        // connection is null afterwards.
        close();
        open();
        String[] flist = connection.list();

        close();

        Vector result = new Vector(flist.length + 1);
        for (int i = 0; i < flist.length; i++) {
            // when the flag is set, folders (entries ending with "/") are left out
            if (filesOnly & flist[i].endsWith("/")) {
                continue;
            }
            // Each name loses path.length() characters, plus one more when it starts with "/"; for
            // path "docs/" the entry "/docs/a.txt" gives "a.txt".
            int offset = 0;
            if (flist[i].startsWith("/")) offset = 1;
            result.addElement(flist[i].substring(offset + path.length()));
        }
        return result;
    }
    
    public final void delete() throws IOException {
        if (connection == null) {
            open();
        }
        // The connection stays open after the delete; only close clears it.
        connection.delete();
    }
}
