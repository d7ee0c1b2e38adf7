/*
 * Stores ArchiveEntry objects as records in one of two RMS record stores, chosen by type: 1
 * selects "archive" and any other value "ad_templates". The constructor opens the store and caches
 * its record ids, and index-based calls map an index to an id through that cache. saveEntry opens
 * the store itself and adds nothing to any instance's cache. Failures are swallowed, giving null,
 * 0 or no change.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    
    public RecordStore store;
    /**
     * Cached record ids in enumeration order; positions in this Vector are the indexes used by
     * readEntry and deleteEntry.
     */
    public Vector recordIds = new Vector();
    
    private int type;
    
    public RecordStorage(int type) {
        
        this.type = type;
        
        String name;
        
        if (type == 1) {
            name = "archive";
        } else {
            name = "ad_templates";
        }
        
        // Any failure while opening or enumerating is swallowed, leaving store possibly null and
        // recordIds possibly empty.
        try {
            store = RecordStore.openRecordStore(name, true);
            int count = store.getNumRecords();
            recordIds = new Vector(count);
            // With no filter or comparator, the ids come in whatever order the record store
            // enumerates them.
            RecordEnumeration enu = store.enumerateRecords(null, null, false);
            while (enu.hasNextElement()) {
                recordIds.addElement(new Integer(enu.nextRecordId()));
            }
            enu.destroy();
        } catch (Exception ex) {
        }

    }
    
    public final int size() {
        return recordIds.size();
    }
    
    private int recordId(int index) {
        return ((Integer) recordIds.elementAt(index)).intValue();
    }
    
    public final ArchiveEntry readEntry(int index) {
        try {
            ByteArrayInputStream memory = new ByteArrayInputStream(store.getRecord(recordId(index)));
            DataInputStream in = new DataInputStream(memory);
            ArchiveEntry e = new ArchiveEntry(in);
            // Marks the entry as having come from the record store.
            e.stored = true;
            in.close();
            return e;
        } catch (Exception ex) {
            return null;
        }
    }
    
    public final void deleteEntry(int index) {
        try {
            store.deleteRecord(recordId(index));
            // The cached id is removed only after the record delete succeeds, and later indexes
            // shift down by one.
            recordIds.removeElementAt(index);
        } catch (Exception ex) {
        }
    }
    
    public final void deleteAll() {
        try {
            // Deletes the first n cached ids, where n is the store's current record count; an
            // exception stops the loop.
            int n = store.getNumRecords();
            for (int i = 0; i < n; i++) {
                store.deleteRecord(recordId(i));
            }
        } catch (Exception ex) {
        }
        try {
            recordIds.removeAllElements();
            // The whole store is closed and removed after the cache is cleared; saveEntry with the
            // same type creates it again.
            close();
            RecordStore.deleteRecordStore(
                    (type == 1 ? "archive" : "ad_templates"));
        } catch (Exception ex) {
        }
    }
    
    public final int getAvailableKb() {
        try {
            // Integer division rounds down, so less than 1024 free bytes reports 0, and 0 is also
            // returned on any failure.
            return store.getSizeAvailable() / 1024;
        } catch (Exception ex) {
        }
        return 0;
    }
    
    public final void close() {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        // After close, calls that use store fail inside their catch blocks, so readEntry returns
        // null and deletes do nothing.
        store = null;
    }
    
    public static void saveEntry(ArchiveEntry e, int type) {
        try {
            ByteArrayOutputStream memory = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(memory);
            // The entry is serialized in full before the store opens, and the store is closed in
            // finally even if adding the record fails.
            e.write(out);
            out.close();
            byte[] data = memory.toByteArray();
            RecordStore store = RecordStore.openRecordStore(
                    (type == 1 ? "archive" : "ad_templates"), true);
            try {
                store.addRecord(data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
