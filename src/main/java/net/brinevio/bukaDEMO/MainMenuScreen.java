package net.brinevio.bukaDEMO;

/**
 * Online menu. start() connects, then signs in, showing a busy status meanwhile.
 */
public final class MainMenuScreen extends BaseScreen {
    public static MainMenuScreen instance = new MainMenuScreen();

    @Override
    public final void show() {
        GameService.instance.removeListener(this);
        super.show();
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        if (deletedItem == this.backCommand) {
            this.goBackToPrevious();
        } else {
            if (deletedItem == GameService.instance) {
                switch (maskedDeleteFlag) {
                    case 1:
                    case 11:
                        showStatus(localize("Connection Failed"), false);
                        break;
                    // Connect succeeded (event 2), so sign-in follows; event 12 ends the busy
                    // status.
                    case 2:
                        GameService.instance.signIn();
                        break;
                    case 12:
                        hideStatus();
                        return;
                }
            } else if (deletedItem instanceof Command) {
                // These ids match the ones given to addMenuItem in buildItems; id 1 comes from the
                // back button.
                switch (((Command) deletedItem).getId()) {
                    case 1:
                        this.goToNextScreen();
                        break;
                    case 2:
                        this.refresh();
                        this.navigateTo(createShareScreen());
                        break;
                    case 3:
                        this.refresh();
                        this.navigateTo(OnlineScoreScreen.instance);
                        break;
                    case 4:
                        this.refresh();
                        this.navigateTo(ScoreScreen.instance);
                        break;
                    // Sign-out leaves the menu at once rather than waiting for a service event.
                    case 6:
                        GameService.instance.signOut();
                        this.goToNextScreen();
                        break;
                }
            }
        }
    }

    @Override
    protected final void buildItems(Group panel) {
        mojo.Font itemFont = mojo.Fonts.get(1);
        this.addMenuItem(panel, this, 2, this.localize("Share"), itemFont, -1, 0);
        this.addMenuItem(panel, this, 3, this.localize("Friends"), itemFont, -1, 0);
        this.addMenuItem(panel, this, 4, this.localize("Leaderboard"), itemFont, -1, 0);
        this.addMenuItem(panel, this, 6, this.localize("Sign out"), itemFont, -1, 0);
        this.layoutColumn(panel);
    }

    @Override
    public final void start() {
        super.start();
        if (!mojo.Platform.isNetworkConnected()) {
            showStatus(localize("Connection Failed"), false);
        } else {
            GameService gService = GameService.instance;
            gService.addListener(this);
            // Only one step runs here; once connected, event 2 triggers sign-in.
            if (!gService.isConnected()) {
                showStatus(localize("Connecting..."), true);
                gService.connect();
            } else if (!gService.isSignedIn()) {
                showStatus(localize("Connecting..."), true);
                gService.signIn();
            }
        }
    }

    @Override
    protected final void buildCommands(Group container) {
        Command commandBack = this.addBackButton(container);
        commandBack.setCommand(1);
        commandBack.setListener(this);
    }
}
