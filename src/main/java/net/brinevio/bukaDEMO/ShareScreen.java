/*
 * Posts a share through GameService. load reads the optional texts and an optional name and link
 * pair, which it turns into a small JSON object. Each onEnter builds a fresh preview stage from
 * caption, messageText and linkText and starts listening to GameService. The close command sends
 * everything with postShare; event 14 then moves to nextScreen and event 13 shows a failure. The
 * home command leaves without sending.
 */
package net.brinevio.bukaDEMO;

/**
 * Share preview filled by load; the command with id 1 sends the post through GameService.
 */
public final class ShareScreen extends BaseScreen {
    public String title;
    private String caption;
    private String description;
    private String tags;
    public String messageText;
    public String linkText;
    private String url;
    private String json;

    private static LayoutParams textLayout;

    private static ListItem addTextItem(Group parent, LayoutParams layout, String text, mojo.Font textFont, int color) {
        ListItem item = new ListItem();
        item.setLayoutParams(layout);
        item.setText(text, textFont);
        item.setColor(color);
        parent.addChild(item);
        return item;
    }

    @Override
    public final void unload() {
        // Paired with the addListener in onEnter.
        GameService.instance.removeListener(this);
        super.unload();
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        // backCommand leaves through goBackToPrevious rather than nextScreen.
        if (deletedItem == this.backCommand) {
            this.goBackToPrevious();
        } else {
            if (deletedItem == GameService.instance) {
                switch (maskedDeleteFlag) {
                    case 13:
                        show(localize("Connection Failed"), false);
                        break;
                    case 14:
                        popStage();
                        // Back to the screen that opened this one, as setScreen: pushing it
                        // would make this screen its next screen.
                        GameMain.instance.setScreen(this.nextScreen);
                        break;
                }
            } else if (deletedItem instanceof Command) {
                switch (((Command) deletedItem).getId()) {
                    // Id 1 is set on the close button in buildOverlay. It sends the post, and
                    // event 14 moves on to nextScreen.
                    case 1:
                        // description, tags and url are never shown in the preview, only sent
                        // here.
                        this.beforeLeave();
                        show(localize("Sending Post..."), true);
                        GameService.instance.postShare(title, caption, description, tags, messageText, linkText, url, json);
                        break;
                    case 2:
                        this.goToNextScreen();
                        break;
                }
            }
        }
    }

    /**
     * An empty string in the stream means "not set" and becomes null, which hides that line in
     * build.
     */
    private static String readOptionalString(mojo.DataReader in) {
        String s = in.readString();
        if (s.length() == 0) {
            return null;
        } else {
            return s;
        }
    }

    @Override
    public final void load(mojo.DataReader i) {
        this.caption = readOptionalString(i);
        this.description = readOptionalString(i);
        this.tags = readOptionalString(i);
        this.messageText = readOptionalString(i);
        this.linkText = readOptionalString(i);
        this.url = readOptionalString(i);
        
        // A positive count is followed by a name and a link; otherwise json is not set here.
        if (i.readInt() > 0) {
            mojo.TextBuffer buf = new mojo.TextBuffer();
            String name = i.readString();
            String link = i.readString();
            // The result has the form {"name":"…","link":"…"}, with both strings inserted as read.
            buf.append("{\"name\":\"").append(name).append("\",\"link\":\"").append(link).append("\"}");
            this.json = buf.toString();
        }
    }

    @Override
    protected final void build(Group panel) {
        placeCentered(panel, 20, percentOfWidth(10));
        panel.setLayout(new LinearLayout(8, 2));
        // Wrapping uses the panel width after placeCentered has sized it.
        int width = panel.getBounds().width;
        mojo.Font textFont = mojo.Fonts.get(10);
        String name = GameService.instance.getDisplayName();
        String tagName = GameService.instance.getActorName();
        if (this.caption != null) {
            // The caption line starts with the player's display name.
            name = name + " " + this.caption;
            addTextItem(panel, textLayout, textFont.wrap(width, name), textFont, -44544);
        }
        if (this.messageText != null) {
            // The replaced text is stored back, so postShare sends it with the actor name and
            // later builds find no placeholder left.
            this.messageText = TextUtil.replace(this.messageText, "${actor}", tagName);
            name = this.messageText;
            addTextItem(panel, textLayout, textFont.wrap(width, name), textFont, -1);
        }
        if (this.linkText != null) {
            this.linkText = TextUtil.replace(this.linkText, "${actor}", tagName);
            addTextItem(panel, textLayout, textFont.wrap(width, this.linkText), textFont, -1);
        }
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // A new stage is built on each entry, so the preview reflects the current fields.
        this.build(this.createStage(0));
        GameService.instance.addListener(this);
    }

    @Override
    protected final void buildOverlay(Group container) {
        Command commandHome = this.addHomeButton(container);
        commandHome.setId(2);
        commandHome.setListener(this);
        Command commandClose = this.addCloseButton(container);
        commandClose.setId(1);
        commandClose.setListener(this);
    }

    @Override
    protected final void init() {
        // Created once and shared by every instance, with a margin of 4 above each text line.
        if (textLayout == null) {
            textLayout = new LayoutParams();
            textLayout.horizontalAlign = 5;
            textLayout.setVerticalMargins(4, 0);
        }
    }
}
