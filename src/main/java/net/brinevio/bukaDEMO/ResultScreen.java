/*
 * Builds the score summary screen. showDefaultStage picks the font and three layout styles, and
 * build then reads GameData.instance to add label and value rows, a divider, and rows that depend
 * on the game mode. addRow needs font and the styles already set, so showDefaultStage must run
 * before build. The overlay's back button carries id 1, and handleEvent responds only to that id,
 * by moving to the next screen.
 */
package net.brinevio.bukaDEMO;

import mojo.Font;
import mojo.Fonts;
import mojo.IntFormat;
import mojo.TextBuffer;

public final class ResultScreen extends BaseScreen
{
    /**
     * Each constructor call sets this to the newest instance.
     */
    public static ResultScreen instance;
    private Font font;
    private LayoutParams labelStyle;
    private LayoutParams valueStyle;
    private LayoutParams highlightStyle;

    public ResultScreen()
    {
        instance = this;
    }

    static private void addTextRow(Group group, String text, Font font, LayoutParams style)
    {
        ListItem label = new ListItem();
        label.setLayoutParams(style);
        label.setText(text, font);

        group.addChild(label);
    }

    /**
     * Each row is a group laid out with labelStyle and holds two list items: the label with
     * valueStyle (horizontal alignment 1) and the value with highlightStyle (alignment 2).
     */
    private void addRow(Group parent, String label, String value)
    {
        Group group = new Group();
        group.setLayoutParams(labelStyle);
        addTextRow(group, label, font, valueStyle);
        addTextRow(group, value, font, highlightStyle);
        parent.addChild((Command)group);
    }

    @Override
    public final void handleEvent(int eventType, Object source, Object eventData)
    {
        // The source is cast to Command without a check; only id 1, which buildOverlay gives the
        // back button, leads anywhere.
        Command command = (Command)source;
        if (command.getId() == 1)
        {
            goToNextScreen();
        }
    }

    @Override
    protected final void build(Group group)
    {
        placeCentered(group, 16, percentOfWidth(5));

        group.setLayout(new LinearLayout(0, 2));

        GameData data = GameData.instance;

        // Display the current play time in hour and minute format
        int seconds = data.playTime;
        // Hours do not wrap: 90000 seconds is 25 hours and shows as "25h 0m". Hours are omitted
        // when zero.
        int hours = seconds / 3600;
        // Minutes wrap at 60: 3725 seconds give 1 hour and 62 % 60 = 2 minutes, shown as 1h 2m.
        // Under an hour, 59 seconds show only 0m.
        int minutes = (seconds / 60) % 60;
        TextBuffer timeString = new TextBuffer();
        if (hours > 0)
        {
            IntFormat.append(timeString, hours);
            timeString.append("h ");
        }

        IntFormat.append(timeString, minutes);
        timeString.append("m");

        // Best score ever
        int score = Math.max(data.currentScore, data.bestScore);
        // Shows the larger of the current and stored best scores, so a run that beats the stored
        // best already appears as the best.
        addRow(group, localize("BEST SCORE EVER"), String.valueOf(score));
        addRow(group, localize("PLAYTIME"), timeString.toString());

        Divider divider = new Divider();
        divider.setColor(-1);
        group.addChild(divider);

        // Current score
        int value = data.currentScore;
        String valueText = String.valueOf(value);
        addRow(group, localize("CURRENT SCORE"), valueText);

        String labelText = localize("BADDIES SMASHED");
        // Each total adds the base counter and its extra counter.
        int extraAmount = data.baddiesSmashed + data.baddiesSmashedExtra;
        String dataText = String.valueOf(extraAmount);
        addRow(group, labelText, dataText);

        labelText = localize("GREEN PIECES EATEN");
        extraAmount = data.greenPiecesEaten + data.greenPiecesEatenExtra;
        dataText = String.valueOf(extraAmount);
        addRow(group, labelText, dataText);

        // Mode specific rows
        if (data.mode == 1)
        {
            // Only modes 1 and 0 add rows here; for any other mode the list ends after the green
            // pieces row.
            labelText = localize("CRASHES");
            int count = data.crashes;
            int gained = data.crashesExtra;
            dataText = String.valueOf(count + gained);
            addRow(group, labelText, dataText);
        }
        else if (data.mode == 0)
        {
            int percent = 0;
            if (data.journeyStage > 0)
            {
                // Stage 0 shows 0%; later stages report the percentage for the previous stage,
                // journeyStage - 1.
                percent = data.journeyPercent(data.journeyStage - 1);
            }

            labelText = localize("JOURNEY TRAVELLED");
            dataText = percent + "%";
            addRow(group, labelText, dataText);

            labelText = localize("BUKA LOST");
            dataText = String.valueOf(data.bukasLost);
            addRow(group, labelText, dataText);
        }
    }

    @Override
    public final void loadAssets()
    {
        super.loadAssets();
        // Show the default stage
        setStage(createStage(0));
    }

    @Override
    protected final void buildOverlay(Group overlay)
    {
        Command cmd = addBackButton(overlay);
        cmd.setId(1);
        cmd.setListener(this);
    }

    @Override
    protected final void showDefaultStage()
    {
        font = Fonts.get(8);
        // All three styles get the same 3-pixel top margin, and labelStyle also gets it as a
        // bottom margin.
        int top = 3;

        valueStyle = new LayoutParams();
        valueStyle.horizontalAlign = 1;
        valueStyle.marginTop = top;

        highlightStyle = new LayoutParams();
        highlightStyle.horizontalAlign = 2;
        highlightStyle.marginTop = top;

        labelStyle = new LayoutParams();
        labelStyle.verticalAlign = 5;
        labelStyle.horizontalAlign = 5;
        labelStyle.marginTop = top;
        labelStyle.marginBottom = top;
    }
}
