package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Platform;

/**
 * Writes numbered save records through Platform.saveBytes and reads them back through
 * Platform.readFile. One record is built at a time: newRecord() starts it, store(id) saves it.
 */
public final class SaveBuffer {

    private final RecordWriter record;

    public SaveBuffer(int capacity) {
        record = new RecordWriter(capacity);
    }

    /**
     * Starts a new, empty record; the previous one is dropped whether it was stored or not.
     */
    public final RecordWriter newRecord() {
        record.reset();
        return record;
    }

    /**
     * Saves the current record under the id (the file of that number in the app's private files).
     */
    public final void store(int id) {
        Platform.saveBytes(id, record.toByteArray());
    }

    /**
     * A reader over the record saved under the id, or null when nothing was saved there.
     */
    public final DataReader getRecord(int id) {
        byte[] bytes = Platform.readFile(id);
        if (bytes == null) {
            return null;
        }
        return new DataReader(bytes, 0, bytes.length);
    }
}
