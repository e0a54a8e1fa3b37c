/*
 * Screen showing a heading, wrapped lines of text and one tappable row per title/URL pair read by
 * load. build turns each pair into a Button carrying id 2 and the URL as its tag, and handleEvent
 * reads both back to open the link. The back button from buildOverlay carries id 1 and returns to
 * the previous screen. load must run before build, since build walks the arrays that load fills.
 */
package net.brinevio.bukaDEMO;

public final class ItemListScreen extends BaseScreen
{
    /**
     * Set in load, so it refers to the most recently loaded instance.
     */
    public static ItemListScreen instance;

    private String[] listItems;
    private String[] itemTitles;
    private String[] itemValues;

    @Override
    public final void handleEvent(int msg, Object target, Object data)
    {
        // Every target is cast to Command; only the ids set in build and buildOverlay are handled,
        // and any other id is ignored.
        final Command command = (Command)target;
        switch (command.getId()) {
        case 1:
            goBackToPrevious();
            break;
        case 2:
            String url = command.getTag();
            // beforeLeave runs before the platform opens the URL.
            beforeLeave();
            mojo.Platform.openUrl(url);
            break;
        }
    }

    @Override
    public final void load(mojo.DataReader reader)
    {
        ItemListScreen.instance = this;
        listItems = splitLines(reader.readText());
        // The text block comes first, then a count and that many title/value string pairs, title
        // first; titles are localized and values are kept as read.
        int count = reader.readInt();
        itemTitles = new String[count];
        itemValues = new String[count];
        for (int i = 0; i < count; i++) {
            itemTitles[i] = localize(reader.readString());
            itemValues[i] = reader.readString();
        }
    }

    @Override
    protected final void build(Group frame)
    {
        placeCentered(frame, 10, percentOfWidth(5));
        frame.setLayout(new LinearLayout(20, 2));

        LayoutParams centerParams = new LayoutParams();
        centerParams.horizontalAlign = 1;

        LayoutParams iconParams = cachedStyle(1, 3);
        LayoutParams urlParams = cachedStyle(1, 4);

        mojo.Font listFont = mojo.Fonts.get(4);
        mojo.Font titleFont = mojo.Fonts.get(3);

        addText(frame, heading, titleFont, -0x8000, centerParams);

        int clientWidth = frame.getBounds().width;
        for (int i = 0; i < listItems.length; i++) {
            String item = listItems[i];
            // Null lines and lines made only of spaces or control characters add nothing.
            if (!TextUtil.isBlank(item)) {
                String multilineText = listFont.wrap(clientWidth, item);
                addText(frame, multilineText, listFont, -5592406, centerParams);
            }
        }

        // One arrow image is loaded and shared by every row.
        mojo.Image arrowImage = ModelLoader.load(12);
        for (int i = 0; i < itemValues.length; i++) {
            String title = itemTitles[i];
            String url = itemValues[i];

            Button urlGroup = new Button();
            urlGroup.setLayout(new LinearLayout(4, 1));
            // Id 2 and the URL tag are exactly what case 2 of handleEvent reads.
            urlGroup.setId(2);
            urlGroup.setTag(url);
            urlGroup.setListener(this);
            urlGroup.setLayoutParams(centerParams);
            frame.addChild((Command)urlGroup);

            String fittedText = listFont.wrap(clientWidth, title);
            addText(urlGroup, fittedText, listFont, -1, urlParams);

            IconWidget icon = new IconWidget();
            icon.setIcon(arrowImage);
            icon.setFrame(-1);
            icon.setLayoutParams(iconParams);
            urlGroup.addChild(icon);
        }
    }

    @Override
    protected final void buildOverlay(Group frame)
    {
        final Command command = addBackButton(frame);
        command.setId(1);
        command.setListener(this);
    }
}
