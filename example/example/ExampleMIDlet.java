/*
 * Inflates each file ending in ".deflate" in the first storage root into a file beside it, saves
 * each output name as a type-1 entry in a record store, then reads that store back and prints
 * every entry. startApp drives the listing and printing, and inflate reads one whole file into an
 * InflateStream, calls the decoder until it stops, then writes the output and saves the entry.
 * Entries are saved inside the loop, so the store is opened only after it.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.ArchiveEntry;
import unnamed.FileStorage;
import unnamed.InflateDecoder;
import unnamed.InflateStream;
import unnamed.RecordStorage;

/**
 * Example of the library: inflates each ".deflate" file of the first root beside it, notes its
 * name in the archive, then prints the archive.
 */
public class ExampleMIDlet extends MIDlet {

    protected void startApp() {
        try {
            Vector roots = new FileStorage("").listRoots();
            System.out.println("roots: " + roots);
            // With no roots, elementAt(0) throws, and the catch below prints the trace and ends
            // the run.
            String root = (String) roots.elementAt(0);
            Vector names = new FileStorage(root).list(false);
            System.out.println("files of " + root + ": " + names);
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                if (name.endsWith(".deflate")) {
                    // The target drops the 8-character suffix: "notes.txt.deflate" becomes
                    // "notes.txt".
                    inflate(root, name, name.substring(0, name.length() - 8));
                }
            }
            RecordStorage archive = new RecordStorage(1);
            System.out.println("archive: " + archive.size() + " entries");
            for (int i = 0; i < archive.size(); i++) {
                System.out.println("  " + archive.readEntry(i).text);
            }
            archive.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after success or a caught exception, so the MIDlet ends either way.
        notifyDestroyed();
    }

    private void inflate(String root, String name, String target) throws Exception {
        FileStorage file = new FileStorage(root + name);
        InflateStream s = new InflateStream();
        // The whole file is read into one input buffer, and inAvail is set to all of it before the
        // first decoder call.
        s.inBuf = new byte[(int) file.getSize()];
        s.inAvail = s.inBuf.length;
        DataInputStream in = new DataInputStream(file.openInput());
        in.readFully(s.inBuf);
        in.close();
        file.close();

        // Raw deflate data, checksum on: any checksum object turns it on.
        InflateDecoder decoder = new InflateDecoder(s, s, 32768);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int r;
        // Each call gets the full 4096-byte buffer as fresh room, and outPos afterwards is how
        // many bytes that call produced.
        do {
            s.outBuf = buf;
            s.outPos = 0;
            s.outAvail = buf.length;
            r = decoder.inflate(s, -5);
            data.write(buf, 0, s.outPos);
        } while (r == 0);
        // 1 marks the end of the stream. Any other result is printed with the decoder's message,
        // and no output file or entry is written.
        if (r != 1) {
            System.out.println(name + ": " + s.errorMsg);
            return;
        }

        FileStorage output = new FileStorage(root + target);
        OutputStream out = output.createOutput();
        out.write(data.toByteArray());
        out.close();
        output.close();
        System.out.println(target + ": " + s.outTotal + " bytes, Adler-32 "
                + Long.toString(s.checksumValue, 16));
        // Type 1 is the type the archive in startApp reads.
        RecordStorage.saveEntry(new ArchiveEntry(target), 1);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
