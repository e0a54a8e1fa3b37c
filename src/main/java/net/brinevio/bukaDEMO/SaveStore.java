package net.brinevio.bukaDEMO;

import mojo.DataReader;

/**
 * Saves and restores the GameData of the two modes: record 12 holds GameData.primary (mode 0),
 * record 14 GameData.secondary (mode 1). Records go through GameMain.buffer.
 */
public final class SaveStore {

    private static String name;

    private SaveStore() {
    }

    /**
     * Opens the named store. The name heads each record it stores, and load takes only records
     * headed by it, so data saved by another store is not read as this one's.
     */
    public static void open(String storeName) {
        name = storeName;
    }

    /**
     * Returns GameData.secondary for id 14 and GameData.primary otherwise, filled from the record
     * saved under the id. Without such a record the object stays as it is: fresh at start. The
     * objects are never replaced, so GameData.instance and Game.progress stay valid.
     */
    public static Object load(int id) {
        GameData data = id == 14 ? GameData.secondary : GameData.primary;
        DataReader reader = GameMain.buffer.getRecord(id);
        if (reader != null && reader.readString().equals(name)) {
            data.load(reader);
        }
        return data;
    }

    /**
     * Saves the data under the id (12 or 14), to be read back by load.
     */
    public static void store(int id, GameData data) {
        RecordWriter record = GameMain.buffer.newRecord();
        record.writeString(name);
        data.writeTo(record);
        GameMain.buffer.store(id);
    }
}
