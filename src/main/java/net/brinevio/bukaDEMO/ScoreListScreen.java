/*
 * Shared base for the leaderboard screens. init fills a ListStyle from the header arrays, creates
 * a LeaderboardView that reports to this screen, and builds the first stage, whose panel build
 * keeps as container. saveAndRefresh later clears that panel and rebuilds it from new entries.
 * Subclasses call dispatchEvent first in handleEvent; it routes tab taps to setScore and setRank
 * and handles back.
 */
package net.brinevio.bukaDEMO;

public class ScoreListScreen extends BaseScreen {
    private LeaderboardView listView;
    /**
     * Id of the selected period, one of values; the header colours the matching label.
     */
    protected int rank;
    protected ListStyle style;
    /**
     * Id of the selected table, one of ids; 0 after init.
     */
    protected int score;
    private FocusGroup menu;
    private Group container;

    // The header rows: tables (game modes) in the first, periods in the second; the ids are what
    // GameService takes (periods: 0 all time, 1 last 24 hours, 2 last 7 days).
    protected int[] ids = { 0, 1 };
    protected String[] labels = { "Journey", "Arcade" };
    protected int[] values = { 0, 2, 1 };
    protected String[] valueLabels = { "All Time", "Week", "Today" };
    /**
     * Period selected after init; 0 is all time.
     */
    protected int defaultRank = 0;

    @Override
    public void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
    }

    @Override
    protected final void build(Group panel) {
        this.placeAt(panel, 4, percentOfWidth(5), 50);
        this.container = panel;
    }

    protected final void saveAndRefresh(ScoreEntry[] items) {
        // The whole panel is rebuilt, header included, so the tab colours follow score and rank.
        this.style.entries = items;
        this.style.selectedScore = score;
        this.style.selectedRank = rank;
        this.container.removeAll();
        this.listView.buildItems(this.container);
        this.container.layoutChildren();
    }

    protected final boolean dispatchEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        if (deletedItem == this.listView) {
            switch (maskedDeleteFlag) {
                case 1:
                    this.setScore(((Integer) metadata).intValue());
                    break;
                case 2:
                    this.setRank(((Integer) metadata).intValue());
                    break;
            }
            // Any event from the view counts as handled, even one of unknown type.
            return true;
        } else if (deletedItem == this.backCommand) {
            this.goBackToPrevious();
            return true;
        } else {
            return false;
        }
    }

    protected void setScore(int newScore) {
        if (this.score != newScore) {
            this.score = newScore;
            this.beforeLeave();
        }
    }

    protected void setRank(int newRank) {
        if (this.rank != newRank) {
            this.rank = newRank;
            this.beforeLeave();
        }
    }

    @Override
    protected final void init() {
        this.score = 0;
        this.rank = this.defaultRank;
        this.style = new ListStyle();
        this.style.ids = this.ids;
        this.style.labels = this.localizeAll(this.labels);
        this.style.values = this.values;
        this.style.valueLabels = this.localizeAll(this.valueLabels);
        this.style.rowFont = mojo.Fonts.get(6);
        this.style.headerFont = mojo.Fonts.get(6);
        this.style.pointsColor = -5264478;
        this.style.ownColor = -16711936; // 0x00FF00
        this.style.otherColor = -1; // 0xFFFFFF
        this.style.selectedColor = -1; // 0xFFFFFF
        this.style.unselectedColor = -4473925; // 0xBBBBBB
        this.style.showPoints = true;
        // A header with at most one label per row uses font 3 instead of font 6.
        if (this.labels.length <= 1 && this.valueLabels.length <= 1) {
            this.style.headerFont = mojo.Fonts.get(3);
        }
        this.listView = new LeaderboardView();
        this.listView.setModel(this.style);
        this.listView.setListener(this);
        // saveAndRefresh needs container and listView, so it can only run after init.
        this.menu = this.createStage(0);
        this.build(this.menu);
    }
}
