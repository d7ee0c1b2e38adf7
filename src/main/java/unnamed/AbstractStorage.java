package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A storage addressed by path; callers hold this type, FileStorage keeps files on the phone's file
 * system.
 */
public abstract class AbstractStorage {

    public String path;

    public abstract OutputStream createOutput() throws IOException;

    public abstract OutputStream openOutput(long position) throws IOException;

    public abstract InputStream openInput() throws IOException;

    public abstract void close() throws IOException;

    public abstract long getSize() throws IOException;

    public abstract Vector listRoots();

    public abstract Vector list(boolean filesOnly) throws IOException;

    public abstract void delete() throws IOException;
}
