/*
 * Checks FileStorage against a fresh temporary folder. The setup points motorola.fs.root at it and
 * makes folders a/dir/sub and b, so the roots are a and b. The tests list roots and folder
 * contents, and write, continue, overwrite, truncate and delete one file, reading it back each
 * time through a new FileStorage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStorageTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Before
    public void pointTheFileSystemAtTheFolder() throws Exception {
        // The file connection classes resolve every path under this folder, so it is set before
        // any storage is made.
        System.setProperty("motorola.fs.root", root.getRoot().getPath());
        root.newFolder("a", "dir", "sub");
        root.newFolder("b");
    }

    private static void write(OutputStream out, String text) throws Exception {
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(AbstractStorage storage) throws Exception {
        byte[] data = new byte[(int) storage.getSize()];
        InputStream in = storage.openInput();
        // Expects a single read to return the whole file.
        assertEquals(data.length, in.read(data));
        in.close();
        return new String(data, "UTF-8");
    }

    @Test
    public void listsRootsAndFolders() throws Exception {
        write(new FileStorage("a/dir/x.txt").createOutput(), "x");
        AbstractStorage folder = new FileStorage("a/dir/");
        // Roots come back without the leading "/" the file system registry gives, in name order.
        assertEquals("[a/, b/]", folder.listRoots().toString());
        // list(false) includes the folder sub/ with its trailing slash, while list(true) keeps
        // files only.
        assertEquals("[sub/, x.txt]", folder.list(false).toString());
        assertEquals("[x.txt]", folder.list(true).toString());
    }

    @Test
    public void writesReadsContinuesAndDeletes() throws Exception {
        AbstractStorage file = new FileStorage("a/dir/x.txt");
        write(file.createOutput(), "hello");
        assertEquals("hello", read(new FileStorage("a/dir/x.txt")));
        write(file.openOutput(5), " world");
        assertEquals("hello world", read(new FileStorage("a/dir/x.txt")));
        // Offset 0 writes over the first byte without truncating, so "hello world" becomes "Jello
        // world".
        write(new FileStorage("a/dir/x.txt").openOutput(0), "J");
        assertEquals("Jello world", read(new FileStorage("a/dir/x.txt")));
        // createOutput truncates, so the 11-byte file becomes 3 bytes.
        write(new FileStorage("a/dir/x.txt").createOutput(), "new");
        assertEquals("new", read(new FileStorage("a/dir/x.txt")));
        new FileStorage("a/dir/x.txt").delete();
        assertFalse(new File(root.getRoot(), "a/dir/x.txt").exists());
    }
}
