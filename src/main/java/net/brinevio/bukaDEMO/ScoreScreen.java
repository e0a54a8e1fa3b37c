/*
 * Leaderboard of scores. syncState connects first, then submits the score while hasState(2) holds
 * and the score is valid, and otherwise fetches scores for the selected table and period.
 * GameService events 2 and 4 run syncState again, event 18 hands the entries to saveAndRefresh,
 * and events 1, 3 and 17 show a failure. Choosing another tab re-runs syncState through setScore
 * and setRank.
 */
package net.brinevio.bukaDEMO;

public final class ScoreScreen extends ScoreListScreen {
    public static ScoreScreen instance = new ScoreScreen();

    private void syncState() {
        GameService gService = GameService.instance;
        if (!gService.isConnected()) {
            show(localize("Connecting..."), true);
            gService.connect();
        } else if (hasState(2) && GameService.isValidScore(this.score)) {
            show(localize("Sending Score..."), true);
            gService.submitScore(this.score);
        } else {
            show(localize("Retrieving Data..."), true);
            gService.fetchScores(this.score, this.rank);
        }
    }

    @Override
    public final void unload() {
        // Stops listening once gone; onEnter() registers again.
        GameService.instance.removeListener(this);
        super.unload();
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        // Back and tab taps are taken by ScoreListScreen first.
        if (super.dispatchEvent(maskedDeleteFlag, deletedItem, metadata)) {
            return;
        }
        if (deletedItem == GameService.instance) {
            switch (maskedDeleteFlag) {
                case 1:
                case 3:
                case 17:
                    show(localize("Connection Failed"), false);
                    break;
                case 2:
                case 4:
                    syncState();
                    break;
                case 18:
                    popStage();
                    saveAndRefresh((ScoreEntry[]) metadata);
                    break;
            }
        } else if (deletedItem instanceof Command) {
            switch (((Command) deletedItem).getId()) {
                // The back button from buildOverlay carries id 1 and goes to the next screen.
                case 1:
                    this.goToNextScreen();
                    break;
            }
        }
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Without a network the screen only shows the failure and never registers, so no request
        // is made.
        if (!mojo.Platform.isNetworkConnected()) {
            show(localize("Connection Failed"), false);
        } else {
            GameService gService = GameService.instance;
            gService.addListener(this);
            syncState();
        }
    }

    @Override
    protected final void buildOverlay(Group container) {
        Command commandBack = this.addBackButton(container);
        commandBack.setId(1);
        commandBack.setListener(this);
    }

    @Override
    protected final void setScore(int newScore) {
        if (this.score != newScore) {
            this.score = newScore;
            this.beforeLeave();
            // Fetches again for the new selection.
            this.syncState();
        }
    }

    @Override
    protected final void setRank(int newRank) {
        if (this.rank != newRank) {
            this.rank = newRank;
            this.beforeLeave();
            this.syncState();
        }
    }
}
