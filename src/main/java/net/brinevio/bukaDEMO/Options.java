package net.brinevio.bukaDEMO;

/**
 * The settings kept in save record 4: GameMain.saveSettings writes them with writeTo, and at start
 * the splash hands that record back to GameService.send.
 */
public final class Options {

    public static final Options instance = new Options();

    /**
     * Record 4 layout: the player's user name on the game service ("" while none is known).
     */
    public final void writeTo(RecordWriter record) {
        record.writeString(GameService.instance.getUserName());
    }
}
