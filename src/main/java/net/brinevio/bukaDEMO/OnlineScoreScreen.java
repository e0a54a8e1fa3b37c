/*
 * Screen that drives a connect, submit-score, fetch-friends sequence through GameService and shows
 * the returned friends as a scrollable list. onEnter registers this screen as the service's
 * listener and starts the sequence. Each service event either reports failure, calls
 * refreshOnlineState again to take the next step, or delivers the ScoreEntry array that rebuilds
 * the canvas. Row buttons pack their entry index into their id, so a tap can look the entry up in
 * entries and open one of three share screens.
 */
package net.brinevio.bukaDEMO;

public final class OnlineScoreScreen extends BaseScreen
{
    /**
     * Created eagerly, so the same instance is reused each time.
     */
    public static OnlineScoreScreen instance = new OnlineScoreScreen();

    // Screen controls
    private FocusGroup root;
    private Group canvas;

    /**
     * Latest array from event 16; the index packed into each row id points into it, counting the
     * skipped own entry's position too.
     */
    private ScoreEntry[] entries;
    private ScoreEntry ownEntry;
    /**
     * Set just before a share screen is pushed and cleared by the next onEnter.
     */
    private boolean navigating;

    private mojo.Font font;
    private LinearLayout rowLayout;
    private LayoutParams rowStyle;
    private LinearLayout nameLayout;
    private LayoutParams nameStyle;
    private LayoutParams scoreStyle;
    private LayoutParams statusStyle;

    /**
     * Each call takes one step and shows its status: connect when disconnected, send a pending
     * score when state 2 is set, and otherwise request the friend list. Service events 2 and 4
     * call it again, which moves the sequence forward.
     */
    private void refreshOnlineState()
    {
        GameService service = GameService.instance;
        if (!service.isConnected()) {
            show(localize("Connecting..."), true);
            service.connect();
        } else if (hasState(2) && GameService.hasPendingScore(0)) {
            show(localize("Sending Score..."), true);
            service.submitScore(0);
        } else {
            show(localize("Retrieving Data..."), true);
            service.requestFriends(0);
        }
    }

    @Override
    public final void unload()
    {
        // Stops listening once gone. onEnter registers the listener again once the network
        // is available.
        GameService.instance.removeListener(this);
        super.unload();
    }

    @Override
    public final void handleEvent(int p, Object target, Object data)
    {
        // The back command is tested before the Command branch, so it never reaches the id switch.
        if (target == backCommand) {
            goBackToPrevious();
        } else if (target == GameService.instance) {
            switch (p) {
            default:
                break;

            // Any of these events replaces the status with the failure message.
            case 15:
            case 3:
            case 1:
                show(localize("Connection Failed"), false);
                break;

            case 4:
            case 2:
                this.refreshOnlineState();
                break;

            case 16:
                popStage();

                ScoreEntry[] newEntries = (ScoreEntry[])data;
                entries = newEntries;
                // Clearing first makes each delivered list replace the old rows rather than add to
                // them.
                canvas.removeAll();

                Group group = canvas;
                ScrollList scrollGroup = new ScrollList();
                scrollGroup.setLayout(new LinearLayout(2, 2));
                group.addChild((Command)scrollGroup);
                for (int i = 0; i < newEntries.length; i++) {
                    ScoreEntry entry = newEntries[i];
                    // The player's own entry gets no row; it is kept for the comparison made when
                    // a row is tapped.
                    if (entry.isOwn) {
                        ownEntry = entry;
                        continue;
                    }
                    // A positive score counts as online: such rows show the formatted status and
                    // points, while others show Offline and INVITE in the dimmer color.
                    boolean isOnline = entry.score > 0;
                    int color = isOnline ? -1 : -5264478;

                    Button item = new Button();
                    item.setLayout(rowLayout);
                    item.setLayoutParams(rowStyle);

                    Group usernameGroup = new Group();
                    usernameGroup.setLayout(nameLayout);
                    usernameGroup.setLayoutParams(nameStyle);
                    addText(usernameGroup, entry.displayName, font, color, cachedStyle(1, 3));
                    if (isOnline) {
                        String rankText = localize("Online");
                        String statusText = GameService.formatStatus(rankText, entry.score);
                        addText(usernameGroup, statusText, font, -5264478, statusStyle);
                    } else {
                        String rankText = localize("Offline");
                        addText(usernameGroup, rankText, font, -5264478, statusStyle);
                    }
                    item.addChild((Command)usernameGroup);
                    if (isOnline) {
                        addText(item, String.valueOf(entry.points), font, -1, scoreStyle);
                    } else {
                        String inviteText = localize("INVITE");
                        addText(item, inviteText, font, -5264478, scoreStyle);
                    }
                    item.scrollToEnd(0x40000000);
                    scrollGroup.addChild((Command)item);

                    // Packs the loop index from bit 8 up and action 2 into the low byte: i = 3
                    // gives 0x302, which the Command branch splits back into action 2 and index 3.
                    int itemId = i << 8;
                    itemId |= 2;
                    item.setId(itemId);
                    item.setListener(this);

                    Divider dividerImpl = new Divider();
                    dividerImpl.setColor(-2139062144);
                    scrollGroup.addChild(dividerImpl);
                }
                canvas.layoutChildren();
                break;
            }
        } else if (target instanceof Command) {
            // The low byte selects the action, and the bits above it hold the entry index.
            int id = ((Command)target).getId();
            switch (id & 255) {
            default:
                break;

            case 1:
                goBackToPrevious();
                break;

            case 2:
                int index = id >> 8;
                ScoreEntry[] list = entries;
                // Skips any id whose index falls outside the current entries.
                if (ArrayUtil.isValidIndex(list, index)) {
                    ScoreEntry entry = list[index];
                    // Offline entries open screen 22; otherwise the player's points choose 21 when
                    // they do not exceed the friend's and 20 when they do. For example, own 500
                    // against 700 gives 21, and own 500 against 300 gives 20.
                    id = entry.score <= 0 ? 22 : ownEntry.points <= entry.points ? 21 : 20;
                    ShareScreen screen = (ShareScreen)getScreen(id);
                    screen.title = entry.name;
                    beforeLeave();
                    // Tells onEnter to skip one refresh when this screen comes back.
                    navigating = true;
                    GameMain.instance.pushScreen(screen);
                }
                break;
            }
        }
    }

    @Override
    protected final void build(Group frame)
    {
        placeAt(frame, 10, percentOfWidth(2), 50);

        // Kept so that event 16 can clear and refill the same frame.
        canvas = frame;
    }

    @Override
    public final void onEnter()
    {
        super.onEnter();
        // With no network the listener is not added, so no service events arrive during this
        // visit.
        if (!mojo.Platform.isNetworkConnected()) {
            show(localize("Connection Failed"), false);
        } else {
            GameService.instance.addListener(this);
            if (navigating) {
                navigating = false;
            } else {
                this.refreshOnlineState();
            }
        }
    }

    @Override
    protected final void buildOverlay(Group frame)
    {
        final Command command = addBackButton(frame);
        command.setId(1);
        command.setListener(this);
    }

    @Override
    protected final void init()
    {
        // Sets up the stage plus the font, layouts and styles that every row built in event 16
        // reuses.
        root = createStage(0);
        setStage(root);
        font = mojo.Fonts.get(7);
        rowLayout = new LinearLayout(0, 1);
        rowStyle = new LayoutParams();
        rowStyle.verticalAlign = 5;
        rowStyle.horizontalAlign = 5;
        rowStyle.setWidth(100, 1);
        // Row height fits two lines of the font plus 4.
        rowStyle.setHeight(font.getHeight() * 2 + 4, 0);
        nameLayout = new LinearLayout(2, 2);
        nameStyle = new LayoutParams();
        nameStyle.setWidth(1, 2);
        nameStyle.horizontalAlign = 1;
        nameStyle.setMargins(2);
        scoreStyle = new LayoutParams();
        scoreStyle.horizontalAlign = 2;
        scoreStyle.marginRight = 4;
        statusStyle = cachedStyle(1, 3);
    }
}
