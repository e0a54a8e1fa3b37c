/*
 * Leaderboard screen for rankings that also lets the player rename their profile. syncState picks
 * the next request in this order: connect; submit the score while hasState(2) holds and the score
 * is valid; send pendingName; otherwise fetch rankings for the selected table and period.
 * GameService events 2 and 4 call syncState again, so the steps chain until event 6 delivers the
 * entries. The Profile button opens a name dialog. A changed name goes out as pendingName; event 9
 * reopens the dialog as not available, and event 10 writes the accepted name into the own row.
 */
package net.brinevio.bukaDEMO;

public final class ProfileScreen extends ScoreListScreen {
    public static ProfileScreen instance = new ProfileScreen();
    private String pendingName;
    private boolean editing;
    private mojo.DialogHandle nameDialog;

    private mojo.DialogHandle createNameDialog(String title, String message, String action) {
        return mojo.Platform.showDialog(new mojo.DialogRequest(title, message, action));
    }

    private void syncState() {
        GameService gService = GameService.instance;
        if (!gService.isConnected()) {
            show(localize("Connecting..."), true);
            gService.connect();
        } else if (hasState(2) && GameService.isValidScore(this.score)) {
            show(localize("Sending Score..."), true);
            gService.submitScore(this.score);
        } else if (pendingName != null) {
            show(localize("Updating Profile..."), true);
            GameService.instance.updateProfile(pendingName);
        } else {
            show(localize("Retrieving Data..."), true);
            gService.fetchRankings(this.score, this.rank);
        }
    }

    @Override
    public final void unload() {
        GameService.instance.removeListener(this);
        super.unload();
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        // Back and the view's tab events are taken by ScoreListScreen first.
        if (super.dispatchEvent(maskedDeleteFlag, deletedItem, metadata)) {
            return;
        }
        if (deletedItem == GameService.instance) {
            switch (maskedDeleteFlag) {
                case 1:
                case 3:
                case 5:
                    show(localize("Connection Failed"), false);
                    break;
                case 2:
                case 4:
                    syncState();
                    break;
                case 6:
                    popStage();
                    saveAndRefresh((ScoreEntry[]) metadata);
                    break;
                case 9:
                    popStage();
                    pendingName = null;
                    // The third argument prefills the current user name. Clearing pendingName
                    // keeps a cancelled dialog from leaving the rejected name to be resent by a
                    // later syncState.
                    this.nameDialog = this.createNameDialog(this.localize("Edit Name"), this.localize("This username is not available"), GameService.instance.getUserName());
                    this.nameDialog.setListener(this);
                    break;
                case 10:
                    popStage();
                    String name = GameService.instance.getUserName();
                    ScoreEntry[] results = style.entries;
                    // Every own entry gets the new name, and the list is rebuilt after each one.
                    for (int i = 0; i < results.length; i++) {
                        ScoreEntry entry = results[i];
                        if (entry.isOwn) {
                            entry.displayName = name;
                            saveAndRefresh(results);
                        }
                    }
                    this.pendingName = null;
                    this.nameDialog = null;
                    break;
            }
        } else if (deletedItem == this.nameDialog) {
            // Code 0 with a name different from the current one queues it and restarts syncState;
            // any other case makes no request.
            if (maskedDeleteFlag == 0) {
                String name = this.nameDialog.getText();
                if (!name.equals(GameService.instance.getUserName())) {
                    pendingName = name;
                    syncState();
                    return;
                }
            }
            this.editing = false;
        } else if (deletedItem instanceof Command) {
            switch (((Command) deletedItem).getId()) {
                case 1:
                    this.goToNextScreen();
                    break;
                // Id 2 is the Profile button from buildOverlay.
                case 2:
                    this.nameDialog = this.createNameDialog(this.localize("Edit Name"), null, GameService.instance.getUserName());
                    this.nameDialog.setListener(this);
                    break;
            }
        }
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        if (!mojo.Platform.isNetworkConnected()) {
            show(localize("Connection Failed"), false);
        } else {
            // The listener is registered only when the network is connected; unload removes it.
            GameService.instance.addListener(this);
            if (this.editing) {
                this.editing = false;
            } else {
                syncState();
            }
        }
    }

    @Override
    protected final void buildOverlay(Group container) {
        Command commandBack = this.addBackButton(container);
        commandBack.setId(1);
        commandBack.setListener(this);
        Command commandProfile = this.addIconLabel(container, this.localize("Profile"), null, -1);
        commandProfile.setId(2);
        commandProfile.setListener(this);
    }

    @Override
    protected final void setScore(int newScore) {
        if (this.score != newScore) {
            this.score = newScore;
            this.beforeLeave();
            // Changing the table re-runs syncState, so rankings are fetched again for the new
            // selection.
            this.syncState();
        }
    }

    @Override
    protected final void setRank(int newRank) {
        if (this.rank != newRank) {
            this.rank = newRank;
            this.beforeLeave();
            // Same as setScore, for the period.
            this.syncState();
        }
    }
}
