package net.brinevio.bukaDEMO;

import mojo.Application;
import mojo.DataReader;

/**
 * The score and counters of one game mode. There are two, made once and never replaced:
 * primary for mode 0 (the journey, saved as record 12) and secondary for mode 1 (saved as record
 * 14). instance is the one of the mode played last, which the results screen shows; it starts as
 * primary. Game.progress is primary too, which GameMain.saveSettings writes into record 0 and the
 * splash loads back, so writeTo and load use one layout.
 *
 * The Extra counters count the round in progress; endRound adds them to the totals.
 */
public final class GameData {

    /** Number of stages in a journey (mode 0); journeyPercent spreads 100 % over them. */
    public static final int JOURNEY_STAGES = 10;

    public static GameData primary = new GameData(0);
    public static GameData secondary = new GameData(1);
    public static GameData instance = primary;

    // The play area for the on-screen test of sprites: the logical screen. This class is first
    // used when the splash loads the saved data, after GameMain.start has set that size.
    public static int viewWidth = Application.screenWidth;
    public static int viewHeight = Application.screenHeight;

    public final int mode;
    public int currentScore;
    public int bestScore;
    /** Seconds played in this mode, over all rounds. */
    public int playTime;
    public int baddiesSmashed;
    public int baddiesSmashedExtra;
    public int greenPiecesEaten;
    public int greenPiecesEatenExtra;
    public int crashes;
    public int crashesExtra;
    public int bukasLost;
    /** Mode 0: the stage being played; stages 0 .. journeyStage - 1 are done. */
    public int journeyStage;

    GameData(int mode) {
        this.mode = mode;
    }

    /**
     * The share of the journey travelled once the stage is done, in percent (0 .. 100).
     */
    public final int journeyPercent(int stage) {
        return Math.min(100, (stage + 1) * 100 / JOURNEY_STAGES);
    }

    /**
     * Ends a round: keeps the best score, adds the round's counters to the totals and saves this
     * data (its own record, then records 0 and 4, so record 0 is never older than record 12).
     */
    public final void endRound() {
        bestScore = Math.max(bestScore, currentScore);
        baddiesSmashed += baddiesSmashedExtra;
        baddiesSmashedExtra = 0;
        greenPiecesEaten += greenPiecesEatenExtra;
        greenPiecesEatenExtra = 0;
        crashes += crashesExtra;
        crashesExtra = 0;
        SaveStore.store(mode == 1 ? 14 : 12, this);
        GameMain.saveSettings();
    }

    /**
     * Record layout, one int a line: best score, current score, play time, baddies smashed and
     * extra, green pieces eaten and extra, crashes and extra, bukas lost, journey stage.
     */
    public final void writeTo(RecordWriter record) {
        record.writeInt(bestScore);
        record.writeInt(currentScore);
        record.writeInt(playTime);
        record.writeInt(baddiesSmashed);
        record.writeInt(baddiesSmashedExtra);
        record.writeInt(greenPiecesEaten);
        record.writeInt(greenPiecesEatenExtra);
        record.writeInt(crashes);
        record.writeInt(crashesExtra);
        record.writeInt(bukasLost);
        record.writeInt(journeyStage);
    }

    public final void load(DataReader reader) {
        bestScore = reader.readInt();
        currentScore = reader.readInt();
        playTime = reader.readInt();
        baddiesSmashed = reader.readInt();
        baddiesSmashedExtra = reader.readInt();
        greenPiecesEaten = reader.readInt();
        greenPiecesEatenExtra = reader.readInt();
        crashes = reader.readInt();
        crashesExtra = reader.readInt();
        bukasLost = reader.readInt();
        journeyStage = reader.readInt();
    }
}
