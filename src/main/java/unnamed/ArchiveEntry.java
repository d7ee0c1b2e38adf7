package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One entry of a record store: its text. stored is set when it was read back from the store.
 */
public final class ArchiveEntry {

    public String text;
    public boolean stored;

    public ArchiveEntry(String text) {
        this.text = text;
    }

    public ArchiveEntry(DataInputStream in) throws IOException {
        text = in.readUTF();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(text);
    }
}
