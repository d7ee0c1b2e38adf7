/*
 * Checks RecordStorage over an in-memory record store manager, installed before each test so every
 * test starts with empty stores. Entries saved with one type appear only in the RecordStorage of
 * that type. Reads, deletes and sizes are checked through it and through fresh instances.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RecordStorageTest {

    @Before
    public void emptyStores() {
        new org.microemu.app.Common(null).setRecordStoreManager(new org.microemu.util.MemoryRecordStoreManager());
    }

    private static void save(String text, int type) {
        RecordStorage.saveEntry(new ArchiveEntry(text), type);
    }

    @Test
    public void savedEntriesComeBackInTheStoresOrder() {
        save("first", 1);
        save("second", 1);
        save("template", 0);
        RecordStorage archive = new RecordStorage(1);
        // The type-0 entry is not counted in the type-1 store.
        assertEquals(2, archive.size());
        // MicroEmulator enumerates the ids newest first
        assertEquals("second", archive.readEntry(0).text);
        assertEquals("first", archive.readEntry(1).text);
        assertTrue(archive.readEntry(1).stored);
        // An index past the last entry gives null.
        assertNull(archive.readEntry(2));
        assertTrue(archive.getAvailableKb() > 0);
        RecordStorage templates = new RecordStorage(0);
        assertEquals(1, templates.size());
        assertEquals("template", templates.readEntry(0).text);
    }

    @Test
    public void deleteEntryAndDeleteAllRemoveFromTheStore() {
        save("first", 1);
        save("second", 1);
        save("third", 1);
        RecordStorage archive = new RecordStorage(1);
        // Index 0 is the newest entry, "third", as the next assertion shows.
        archive.deleteEntry(0);
        assertEquals(2, archive.size());
        assertEquals("second", archive.readEntry(0).text);
        // A fresh instance sees the deletion, so it reached the store itself.
        assertEquals(2, new RecordStorage(1).size());
        archive.deleteAll();
        assertEquals(0, archive.size());
        assertEquals(0, new RecordStorage(1).size());
    }
}
