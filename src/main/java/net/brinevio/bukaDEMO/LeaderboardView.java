/*
 * Builds the leaderboard panel from a ListStyle. The header has one tappable label per table id,
 * plus a second row of period ids when there is more than one. Below it, a scroll list holds one
 * row per entry with rank, name, an optional formatted score and points, each followed by a
 * divider. setModel must run before buildItems, which reads the layout objects setModel creates.
 * Taps on header labels come back to handleEvent, which unpacks the item id and notifies listeners
 * with the row type as the event code and the id as an Integer.
 */
package net.brinevio.bukaDEMO;

final class LeaderboardView extends mojo.EventSource {
    private ListStyle model;
    private LinearLayout rankStyle;
    private LayoutParams nameStyle;
    private LayoutParams scoreStyle;
    private LayoutParams pointsStyle;
    private LayoutParams separatorStyle;
    private LayoutParams headerStyle;
    private LinearLayout rowStyle;

    private ListItem addScoreRow(Group container, int type, int id, String text, mojo.Font font, int color, LayoutParams style) {
        ListItem item = addLabel(container, text, font, color, style);
        item.setMinHeight(48);
        // Packs the row type into the low byte and the id above it: type 2 with id 1 gives 2 | 256
        // = 258, which handleEvent splits back.
        item.setId(type | (id << 8));
        item.setFocusable(true);
        item.setListener(this);
        return item;
    }
    
    private static ListItem addLabel(Group container, String text, mojo.Font font, int color, LayoutParams style) {
        ListItem item = new ListItem();
        item.setLayoutParams(style);
        item.setText(text, font);
        item.setColor(color);
        container.addChild(item);
        return item;
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        // The low byte holds the row type, the rest the selected id
        int encoded = ((Command) deletedItem).getId();
        int type = encoded & 255;
        int id = encoded >> 8;
        notifyListeners(type, new Integer(id));
    }

    protected final void buildItems(Group panel) {
        panel.setLayout(new LinearLayout(2, 2));

        mojo.Font headerFont = this.model.headerFont;
        
        Group container = new Group();
        container.setLayout(new FillLayout());

        LinearLayout sep = new LinearLayout(10, 1);

        int selectedScore = this.model.selectedScore;
        int selectedRank = this.model.selectedRank;
        int selectColor = this.model.selectedColor;
        int unselectColor = this.model.unselectedColor;
        int n = this.model.ids.length;

        Group scoreRow = new Group();
        for (int i = 0; i < n; i++) {
            int id = this.model.ids[i];
            // The table label whose id equals selectedScore gets selectColor; the period row does
            // the same with selectedRank.
            int color = selectedScore == id ? selectColor : unselectColor;
            addScoreRow(scoreRow, 1, id, this.model.labels[i], headerFont, color, LayoutParams.FILL);
        }
        scoreRow.setLayout(sep);
        scoreRow.setLayoutParams(LayoutParams.create(1, 5));
        container.addChild((Command) scoreRow);

        n = this.model.values.length;
        // The period row is left out when there is one period or none.
        if (n > 1) {
            Group pointsRow = new Group();
            for (int i = 0; i < n; i++) {
                int id = this.model.values[i];
                int color = selectedRank == id ? selectColor : unselectColor;
                addScoreRow(pointsRow, 2, id, this.model.valueLabels[i], headerFont, color, LayoutParams.FILL);
            }
            pointsRow.setLayout(sep);
            pointsRow.setLayoutParams(LayoutParams.create(2, 5));
            container.addChild((Command) pointsRow);
        }

        LayoutParams layout = new LayoutParams();
        layout.verticalAlign = 5;
        layout.horizontalAlign = 5;
        layout.heightMode = 0;
        // Header height is the font height plus 7 above and 7 below.
        layout.height = headerFont.getHeight() + 7 + 7;
        container.setLayoutParams(layout);

        panel.addChild((Command) container);

        ScrollList list = new ScrollList();
        list.setLayout(new LinearLayout(2, 2));
        panel.addChild((Command) list);

        ScoreEntry[] entries = this.model.entries;
        for (int i = 0, r = entries.length; i < r; i++) {
            ScoreEntry entry = entries[i];
            int color = entry.isOwn ? this.model.ownColor : this.model.otherColor;
            mojo.Font rowFont = this.model.rowFont;
            container = new Group();
            container.setLayout(this.rankStyle);
            container.setLayoutParams(this.nameStyle);
            // rank is zero-based and shown plus one.
            addLabel(container, String.valueOf(entry.rank + 1), rowFont, color, this.scoreStyle);

            Group group = new Group();
            group.setLayout(this.rowStyle);
            group.setLayoutParams(this.pointsStyle);
            addLabel(group, entry.displayName, rowFont, color, LayoutParams.NONE);
            // The score appears only when showPoints is set and the score is positive.
            if (this.model.showPoints && entry.score > 0) {
                String text = GameService.formatScore(null, entry.score);
                addLabel(group, text, rowFont, this.model.pointsColor, LayoutParams.NONE);
            }
            container.addChild((Command) group);

            String label = String.valueOf(entry.points);
            addLabel(container, label, rowFont, color, this.separatorStyle);
            list.addChild((Command) container);

            Divider divider = new Divider();
            // 0x80808080, a half-transparent grey.
            divider.setColor(-2139062144);
            list.addChild(divider);
        }
    }

    public final void setModel(ListStyle model) {
        this.model = model;
        // Layouts are created on the first call only, so later models reuse widths measured with
        // the first rowFont.
        if (this.headerStyle == null) {
            this.headerStyle = new LayoutParams();
            this.headerStyle.verticalAlign = 5;
            this.headerStyle.horizontalAlign = 5;
            this.headerStyle.marginTop = 5;
            this.headerStyle.marginBottom = 5;

            // The width of four zeros, so rank numbers up to four digits line up in one column.
            int scoreWidth = this.model.rowFont.stringWidth("0000");
            this.rankStyle = new LinearLayout(0, 1);
            this.nameStyle = new LayoutParams();
            this.nameStyle.verticalAlign = 5;
            this.nameStyle.horizontalAlign = 5;
            this.nameStyle.setWidth(100, 1);
            this.scoreStyle = new LayoutParams();
            this.scoreStyle.setWidth(scoreWidth, 0);
            this.scoreStyle.horizontalAlign = 2;
            this.pointsStyle = new LayoutParams();
            this.pointsStyle.horizontalAlign = 1;
            this.pointsStyle.setWidth(1, 2);
            this.separatorStyle = new LayoutParams();
            this.separatorStyle.horizontalAlign = 2;
            this.rowStyle = new LinearLayout(6, 1);
        }
    }
}
