/*
 * Runs the online menu: entering it registers this screen with the shared GameService and starts
 * at most one network step, connect or sign-in, behind a busy status. Service events and button
 * taps both come through handleEvent. A connect (event 2) chains into signIn, a sign-in (event 12)
 * pops the status, and either failure shows a message. Menu buttons push the share, friends,
 * leaderboard and profile screens, and the listener registration lasts until unload removes it.
 */
package net.brinevio.bukaDEMO;

/**
 * Online menu. onEnter() connects, then signs in, showing a busy status meanwhile.
 */
public final class OnlineMenuScreen extends BaseScreen {
    /**
     * One shared instance is pushed on every visit, so GameService sees the same listener object
     * each time.
     */
    public static OnlineMenuScreen instance = new OnlineMenuScreen();

    /**
     * The plain share of the menu: resource 201, posted to this player's own wall.
     */
    private static ShareScreen createShareScreen() {
        // Resource 201 must be a ShareScreen, or this cast throws ClassCastException.
        return (ShareScreen) getScreen(201);
    }

    @Override
    public final void unload() {
        // onEnter registers the screen again on the next visit, and addListener ignores a listener
        // that is already present.
        GameService.instance.removeListener(this);
        super.unload();
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        // backCommand is compared before the id switch, so that command always goes back to the
        // previous screen, whatever id it carries.
        if (deletedItem == this.backCommand) {
            this.goBackToPrevious();
        } else {
            if (deletedItem == GameService.instance) {
                // Events other than 1, 2, 11 and 12 have no effect here.
                switch (maskedDeleteFlag) {
                    case 1:
                    case 11:
                        // Connect failure (1) and sign-in failure (11) end in the same message.
                        show(localize("Connection Failed"), false);
                        break;
                    // Connect succeeded (event 2), so sign-in follows; event 12 ends the busy
                    // status.
                    case 2:
                        GameService.instance.signIn();
                        break;
                    case 12:
                        popStage();
                        return;
                }
            } else if (deletedItem instanceof Command) {
                // These ids match the ones given to addTextButton in build; id 1 comes from the
                // back button.
                switch (((Command) deletedItem).getId()) {
                    case 1:
                        // Unlike backCommand, the overlay's own back button leaves through
                        // goToNextScreen.
                        this.goToNextScreen();
                        break;
                    case 2:
                        this.beforeLeave();
                        GameMain.instance.pushScreen(createShareScreen());
                        break;
                    case 3:
                        this.beforeLeave();
                        GameMain.instance.pushScreen(OnlineScoreScreen.instance);
                        break;
                    case 4:
                        this.beforeLeave();
                        GameMain.instance.pushScreen(ScoreScreen.instance);
                        break;
                    case 5:
                        this.beforeLeave();
                        GameMain.instance.pushScreen(ProfileScreen.instance);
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
    protected final void build(Group panel) {
        mojo.Font itemFont = mojo.Fonts.get(1);
        this.addTextButton(panel, this, 2, this.localize("Share"), itemFont, -1, 0);
        this.addTextButton(panel, this, 3, this.localize("Friends"), itemFont, -1, 0);
        this.addTextButton(panel, this, 4, this.localize("Leaderboard"), itemFont, -1, 0);
        this.addTextButton(panel, this, 5, this.localize("Profile"), itemFont, -1, 0);
        this.addTextButton(panel, this, 6, this.localize("Sign out"), itemFont, -1, 0);
        this.layoutColumn(panel);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Without a network the screen is never added as a listener, so no service event reaches
        // it on this visit.
        if (!mojo.Platform.isNetworkConnected()) {
            show(localize("Connection Failed"), false);
        } else {
            GameService gService = GameService.instance;
            gService.addListener(this);
            // Only one step runs here; once connected, event 2 triggers sign-in.
            if (!gService.isConnected()) {
                show(localize("Connecting..."), true);
                gService.connect();
            } else if (!gService.isSignedIn()) {
                show(localize("Connecting..."), true);
                gService.signIn();
            }
        }
    }

    @Override
    protected final void buildOverlay(Group container) {
        Command commandBack = this.addBackButton(container);
        commandBack.setId(1);
        commandBack.setListener(this);
    }
}
