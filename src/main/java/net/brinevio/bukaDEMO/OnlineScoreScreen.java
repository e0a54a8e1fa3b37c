package net.brinevio.bukaDEMO;

public final class OnlineScoreScreen extends BaseScreen
{
    public static OnlineScoreScreen instance = new OnlineScoreScreen();

    // Screen controls
    private FocusGroup root;
    private Group canvas;

    private ScoreEntry[] entries;
    private ScoreEntry ownEntry;
    private boolean navigating;

    private mojo.Font font;
    private Padding padding;
    private LayoutParams rowStyle;
    private Padding wrapPadding;
    private LayoutParams nameStyle;
    private LayoutParams scoreStyle;
    private LayoutParams statusStyle;

    /**
     * Moves one stage per call: connect, then submit a pending score in mode 2, then request the
     * score list. Service events 2 and 4 call it again, so it steps through all the stages.
     */
    private void refreshOnlineState()
    {
        GameService service = GameService.instance;
        if (!service.isConnected()) {
            showStatus(translate("Connecting..."), true);
            service.connect();
        } else if (isMode(2) && GameService.hasPendingScore(0)) {
            showStatus(translate("Sending Score..."), true);
            service.submitScore(0);
        } else {
            showStatus(translate("Retrieving Data..."), true);
            service.requestScores(0);
        }
    }

    @Override
    public final void show()
    {
        // Stops listening while being shown. update registers the listener again once the network
        // is available.
        GameService.instance.removeListener(this);
        super.show();
    }

    @Override
    public final void onMessage(int p, Object target, Object data)
    {
        if (target == backButton) {
            close();
        } else if (target == GameService.instance) {
            switch (p) {
            default:
                break;

            case 15:
            case 3:
            case 1:
                // Failure events show the status with false, unlike the progress messages.
                showStatus(translate("Connection Failed"), false);
                break;

            case 4:
            case 2:
                this.refreshOnlineState();
                break;

            case 16:
                hideStatus();

                // The full array is kept in entries, so the row ids, which index into it, still
                // resolve. The own entry is left out of the list but held in ownEntry.
                ScoreEntry[] newEntries = (ScoreEntry[])data;
                entries = newEntries;
                canvas.removeAll();

                Group group = canvas;
                ScrollList scrollGroup = new ScrollList();
                scrollGroup.setPadding(new Padding(2, 2));
                group.addChild((Command)scrollGroup);
                for (int i = 0; i < newEntries.length; i++) {
                    ScoreEntry entry = newEntries[i];
                    if (entry.isOwn) {
                        ownEntry = entry;
                        continue;
                    }
                    // A positive score marks the entry online. Offline rows are greyed and show
                    // INVITE instead of points.
                    boolean isOnline = entry.score > 0;
                    int color = isOnline ? -1 : -5264478;

                    ScrollGroup item = new ScrollGroup();
                    item.setPadding(padding);
                    item.setLayoutParams(rowStyle);

                    Group usernameGroup = new Group();
                    usernameGroup.setPadding(wrapPadding);
                    usernameGroup.setLayoutParams(nameStyle);
                    addLabel(usernameGroup, entry.displayName, font, color, createLayout(1, 3));
                    if (isOnline) {
                        String rankText = translate("Online");
                        String statusText = GameService.formatStatus(rankText, entry.score);
                        addLabel(usernameGroup, statusText, font, -5264478, statusStyle);
                    } else {
                        String rankText = translate("Offline");
                        addLabel(usernameGroup, rankText, font, -5264478, statusStyle);
                    }
                    item.addChild((Command)usernameGroup);
                    if (isOnline) {
                        addLabel(item, String.valueOf(entry.points), font, -1, scoreStyle);
                    } else {
                        String inviteText = translate("INVITE");
                        addLabel(item, inviteText, font, -5264478, scoreStyle);
                    }
                    item.scrollToEnd(0x40000000);
                    scrollGroup.addChild((Command)item);

                    // The low byte 2 is the command kind and the higher bits are the entry index,
                    // so index 3 gives 0x302. These are decoded by id & 255 and id >> 8.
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
            int id = ((Command)target).getId();
            switch (id & 255) {
            default:
                break;

            case 1:
                back();
                break;

            case 2:
                int index = id >> 8;
                ScoreEntry[] list = entries;
                if (ArrayUtil.isValidIndex(list, index)) {
                    ScoreEntry entry = list[index];
                    // Offline entries open screen 22. Otherwise it is 21 when the own points do
                    // not exceed the entry's, else 20. ownEntry must already have been set by
                    // event 16.
                    id = entry.score <= 0 ? 22 : ownEntry.points <= entry.points ? 21 : 20;
                    ShareScreen screen = (ShareScreen)getScreen(id);
                    screen.title = entry.name;
                    beforeLeave();
                    // Tells update to skip one refresh when this screen comes back.
                    navigating = true;
                    open(screen);
                }
                break;
            }
        }
    }

    @Override
    protected final void build(Group frame)
    {
        setupFrame(frame, 10, frameStyle(2), 50);

        // Score rows are rebuilt into this frame on each event 16.
        canvas = frame;
    }

    @Override
    public final void update()
    {
        super.update();
        // Without a network, only the status is shown and no listener is added.
        if (!mojo.Platform.isNetworkConnected()) {
            showStatus(translate("Connection Failed"), false);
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
        final Command command = createBackButton(frame);
        command.setId(1);
        command.setListener(this);
    }

    @Override
    protected final void init()
    {
        root = createRoot(0);
        setRoot(root);
        font = mojo.Fonts.get(7);
        padding = new Padding(0, 1);
        rowStyle = new LayoutParams();
        rowStyle.verticalAlign = 5;
        rowStyle.horizontalAlign = 5;
        rowStyle.setWidth(100, 1);
        // Each row is two font lines high plus 4.
        rowStyle.setHeight(font.getHeight() * 2 + 4, 0);
        wrapPadding = new Padding(2, 2);
        nameStyle = new LayoutParams();
        nameStyle.setWidth(1, 2);
        nameStyle.horizontalAlign = 1;
        nameStyle.setMargins(2);
        scoreStyle = new LayoutParams();
        scoreStyle.horizontalAlign = 2;
        scoreStyle.marginRight = 4;
        statusStyle = createLayout(1, 3);
    }
}
