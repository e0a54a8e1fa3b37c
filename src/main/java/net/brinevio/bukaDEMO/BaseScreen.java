/*
 * Base class for menu screens. It builds a full-screen FocusGroup through createStage, which calls
 * the build and buildOverlay hooks, and sends every key and pointer event to the current stage.
 * show wraps the current stage as the background of a shared MessageStage, and popStage puts it
 * back; while a busy message is up, resumeTime holds back goToNextScreen. Static helpers create
 * buttons, labels and text and place groups in screen coordinates. render first draws a shared
 * animated backdrop: an enlarged centre image, 20 drifting particles held in static arrays seeded
 * by the first loadAssets, and a stretched full-screen image, all moved by the static tickCount
 * that update advances.
 */
package net.brinevio.bukaDEMO;

import mojo.FixedMath;
import mojo.Font;
import mojo.Fonts;
import mojo.Image;
import mojo.Listener;
import mojo.RenderState;
import mojo.Transform;

public class BaseScreen extends Screen {

    /**
     * The message stage, created the first time show runs and reused after that. Its background is
     * the stage it covers.
     */
    protected MessageStage screen;
    /**
     * The group that is drawn and gets input. It stays null until loadAssets builds the default,
     * and while it is null render and all input handlers do nothing.
     */
    protected FocusGroup stage;
    /**
     * The back button of the message stage (set by MessageStage.bind). Screens leave with
     * goBackToPrevious when it reports, even while a busy message blocks goToNextScreen.
     */
    protected Command backCommand;
    /**
     * Title shown at the top of the screen; set by the command that opens it (see Command).
     */
    protected String heading;
    /**
     * Per instance, so init runs once for each screen object even though the backdrop assets are
     * shared.
     */
    private boolean initialized;
    /**
     * Frame count (GameMain.frameCount) before which goToNextScreen is ignored while the message
     * stage is showing; 0 means no wait.
     */
    private int resumeTime;
    /**
     * Full-screen image (resource 17) drawn over the particles. Being null also marks that the
     * shared backdrop assets have not been loaded yet.
     */
    private static Image fontImage;
    // 20 particles, 8 ints each: frame, scale, x, y, dx, dy, start tick, lifetime
    private static int[] spriteData;
    /**
     * Three particle images. frames[0] is also drawn at double size in the centre under the
     * particles.
     */
    private static Image[] frames;
    /**
     * Stretches fontImage to the screen size; set up once in loadAssets.
     */
    private static Transform batch;
    /**
     * One transform shared by every backdrop draw; each particle resets its scale and translation
     * before drawing.
     */
    private static Transform frameBatch = new Transform();
    /**
     * Shared by all BaseScreen instances and advanced by each update. Particle positions are a
     * linear function of it.
     */
    private static int tickCount;

    /**
     * Indexed by avatarIconIndex + 6, so the 36 slots cover indices -6 to 29.
     */
    private static LayoutParams[] styleCache = new LayoutParams[36];

    /**
     * Builds a button laid out as a row of non-focusable children: an optional icon, then optional
     * text in font 2. iconFrame is used both as the icon frame and as the text colour. Bounds are
     * inset 4 px on every side.
     */
    private static Button createLabel(String text, Image icon, int iconFrame) {
        Button label = new Button();
        label.setLayout(new LinearLayout(4, 1));
        if (icon != null) {
            IconWidget image = new IconWidget();
            image.setFocusable(false);
            image.setIcon(icon);
            image.setFrame(iconFrame);
            image.setLayoutParams(cachedStyle(1, 4));
            label.addChild(image);
        }
        if (text != null) {
            Font font = Fonts.get(2);
            ListItem label2 = new ListItem();
            label2.setFocusable(false);
            label2.setText(text, font);
            label2.setColor(iconFrame);
            label2.setLayoutParams(cachedStyle(1, 4));
            label.addChild(label2);
        }
        label.setBounds(4, 4, GameMain.screenWidth - 8, GameMain.screenHeight - 8);
        return label;
    }

    /**
     * Hook that createStage calls with the stage itself after the root group has been added, so
     * whatever is added here comes after the build content.
     */
    protected void buildOverlay(Group main) {

    }

    /**
     * Wraps the current stage as the background of a message stage. If busy is true,
     * goToNextScreen is ignored for 500 frames. If false, there is no wait and this screen is set
     * as the dismiss target.
     */
    protected final void show(final String message, final boolean busy) {
        // Created once, so repeated messages reuse the same stage.
        if (this.screen == null) {
            this.screen = new MessageStage();
        }

        // When a message is already up, stage is the message stage. Skipping this keeps the
        // message stage from becoming its own background and keeps the original stage underneath.
        if (stage != this.screen) {
            this.screen.setBackground(stage);
        }

        this.screen.setMessage(message);
        // Example: at frame 1000 a busy message holds goToNextScreen until frame 1500. A non-busy
        // message resets this to 0 just below.
        resumeTime = GameMain.frameCount + 500;
        this.screen.bind(this);

        if (!busy) {
            resumeTime = 0;
            this.screen.setDismissTarget(this);
        }

        // From here on, input and drawing go to the message stage.
        this.stage = this.screen;

    }

    protected final void popStage() {

        // Does nothing unless the message stage is current; otherwise restores the stage that show
        // saved as its background.
        if (stage == screen) {
            stage = screen.getBackground();
        }

    }

    /**
     * Calls Screen's goToNextScreen directly, which skips the resumeTime check in this class's
     * override.
     */
    protected final void goBackToPrevious() {
        super.goToNextScreen();
    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (stage != null) {
            stage.onKeyPressed(keyCode);
        }

    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (stage != null) {
            stage.onPress(x, y);
        }

    }

    /**
     * Builds a fresh stage each call; any earlier stage is dropped.
     */
    protected void showDefaultStage() {
        stage = createStage(0);
    }

    /**
     * Hook that fills the full-screen vertical root group; the default adds nothing.
     */
    protected void build(Group main) {

    }

    public final void setStage(FocusGroup stage) {
        this.stage = stage;
    }

    /**
     * Multiplies before dividing so small percentages keep precision; the result truncates, e.g.
     * 33% of 480 gives 158.
     */
    public static int percentOfWidth(int percent) {
        return percent * GameMain.screenWidth / 100;
    }

    /**
     * Builds a new stage each time: a full-screen FocusGroup with id 0, a vertical root group that
     * build fills, then buildOverlay on the stage. Layout runs last so the children from both
     * hooks are included.
     */
    public final FocusGroup createStage(int zIndex) {

        FocusGroup newStage = new FocusGroup();
        {

            newStage.setId(0);
            newStage.setLayout(new BoundingLayout());
            newStage.setBounds(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            {

                Group root = new Group();
                root.setLayout(LinearLayout.VERTICAL);
                {

                    root.setLayoutParams(LayoutParams.FILL);
                    root.setBounds(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                    this.build(root);
                }
                newStage.addChild(root);
            }
            this.buildOverlay(newStage);
            // Runs after both hooks; children added later are not laid out by this call.
            newStage.layoutChildren();
        }
        return newStage;

    }

    /**
     * Sets the container's bounds from the height of font 1 and the number of children. Full width
     * keeps left at 0, and the column is centred vertically. It needs at least two children,
     * because gap is divided by itemCount - 1.
     */
    public static void layoutColumn(Group container) {
        Font font = Fonts.get(1);
        int iconH = font.getHeight();
        int padding = iconH / 2;
        int itemCount = container.getChildCount();
        // Vertical space left after one font height per item; e.g. 320 - 5 * 20 = 220.
        int gap = GameMain.screenHeight - itemCount * iconH;
        int topH = 0;
        int bottomH = topH + gap / (itemCount - 1);
        // The spacing between items comes from clampRange over the even share of the gap, 0 and
        // padding (half the font height).
        int gap2 = RandomUtil.clampRange(bottomH, topH, padding);
        int totalWidth = GameMain.screenWidth;
        // Example: with 5 items 20 px high and a spacing of 10, the height is 100 + 40 = 140, and
        // top is (320 - 140) / 2 = 90.
        int totalHeight = itemCount * iconH + gap2 * (itemCount - 1);
        int left = (GameMain.screenWidth - totalWidth) / 2;
        int top = (GameMain.screenHeight - totalHeight) / 2;
        container.setBounds(left, top, totalWidth, totalHeight);
    }

    /**
     * The icon image comes from ModelLoader.load(iconIndex). It is not focusable, so the button
     * itself takes focus and listener events with the given id.
     */
    public static Button createIconButton(Listener listener, int id, int iconIndex, int iconFrame) {
        Button button = new Button();
        {

            button.setId(id);
            button.setListener(listener);
            IconWidget image = new IconWidget();
            image.setIcon(ModelLoader.load(iconIndex));
            image.setFrame(iconFrame);
            image.setFocusable(false);
            button.addChild(image);
        }
        return button;
    }

    /**
     * Note the argument order (iconIndex before id), which differs from createIconButton. Bounds
     * are inset 4 px, like labels.
     */
    public static Button addIconButton(Group main, Listener listener, int iconIndex, int id, int iconFrame) {
        Button remove = createIconButton(listener, id, iconIndex, iconFrame);
        remove.setLayoutParams(cachedStyle(1, 3));
        remove.setBounds(4, 4, GameMain.screenWidth - 8, GameMain.screenHeight - 8);
        main.addChild(remove);
        return remove;
    }

    /**
     * Uses a new LayoutParams.create(1, 4), not the shared cachedStyle entry.
     */
    public static Button addLabel(Group container, String text, Image icon, int iconFrame) {
        Button label = createLabel(text, icon, -1);
        label.setLayoutParams(LayoutParams.create(1, 4));
        container.addChild(label);
        return label;
    }

    public static Button addBackButton(Group main) {
        return addLabel(main, null, ModelLoader.load(3), -1);
    }

    /**
     * Same as addLabel but with layout mode 2, and it passes iconFrame on as the icon frame and
     * text colour.
     */
    public static Button addIconLabel(Group container, String text, Image icon, int iconFrame) {
        Button label = createLabel(text, icon, iconFrame);
        label.setLayoutParams(LayoutParams.create(2, 4));
        container.addChild(label);
        return label;
    }

    /**
     * The confirm button: image 8 at the bottom right, the counterpart of the back button.
     */
    public static Button addCloseButton(Group main) {
        return addIconLabel(main, null, ModelLoader.load(8), -1);
    }

    public static Button addHomeButton(Group main) {
        return addLabel(main, null, ModelLoader.load(3), -1);
    }

    /**
     * frame is used as the text colour, and the given style is set before the text.
     */
    public static ListItem addText(Group container, String text, Font font, int frame, LayoutParams style) {
        ListItem textView = new ListItem();
        textView.setLayoutParams(style);
        textView.setText(text, font);
        textView.setColor(frame);
        container.addChild(textView);
        return textView;
    }

    /**
     * The text child is not focusable, so the button handles the press. Unlike the icon helpers,
     * no layout params or bounds are set on the button.
     */
    public static Button addTextButton(Group container, Listener listener, int id, String text, Font font, int iconFrame, int align) {
        Button button = new Button();
        {

            button.setId(id);
            button.setListener(listener);
            {

                ListItem primary;
                {
                    primary = new ListItem();
                    primary.setText(text, font);
                    primary.setColor(iconFrame);
                    primary.setAlignment(align);
                    primary.setFocusable(false);
                }
                button.addChild(primary);
            }
            container.addChild(button);
        }
        return button;
    }

    /**
     * Same inset on left and right.
     */
    public static void placeAt(Group main, int top, int side, int bottom) {
        place(main, top, side, bottom, side);
    }

    /**
     * inset is used for top and bottom, spreadPx for left and right.
     */
    public static void placeCentered(Group container, int inset, int spreadPx) {
        place(container, inset, spreadPx, inset, spreadPx);
    }

    /**
     * Example: on a 480x320 screen, top 10, right 20, bottom 10, left 20 gives bounds (20, 10,
     * 440, 300).
     */
    private static void place(Group container, int top, int right, int bottom, int left) {
        container.setBounds(left, top, GameMain.screenWidth - left - right, GameMain.screenHeight - top - bottom);
    }

    /**
     * The first call for an index creates LayoutParams.create(1, avatarIconIndex). Later calls
     * return that same shared object, so changing it affects every widget using it.
     */
    public static LayoutParams cachedStyle(int layoutMode, int avatarIconIndex) {
        int i = avatarIconIndex + 6;
        LayoutParams style = styleCache[i];

        if (style == null) {
            style = LayoutParams.create(1, avatarIconIndex);
            styleCache[i] = style;
        }

        return style;
    }

    /**
     * Distance in 16.16 from the screen centre, along a direction, past the edge of the dominant
     * axis plus maxSpread. Example: screen width 480, maxSpread 40 and a direction of (1.0, 0)
     * give (240 + 40) / 1.0 = 280 px.
     */
    private static int edgeDistance(int originX, int originY, int maxSpread) {
        int angle = Math.abs(originX);
        int y = Math.abs(originY);

        if (angle > y) {
            return FixedMath.div(((GameMain.screenWidth / 2) + maxSpread) << 16, angle);
        } else {
            return FixedMath.div(((GameMain.screenHeight / 2) + maxSpread) << 16, y);
        }
    }

    /**
     * Restarts particle slot with a start point just outside the screen in a random direction,
     * aimed at a random point within 130 px of the centre. It writes the 8 ints at slot * 8, with
     * the current tickCount as the start tick.
     */
    private void seedParticle(int slot) {
        int dx = slot * 8;
        // Draws of -2 to 0 all map to image 0, so image 0 is chosen most often.
        int rotation = Math.max(0, RandomUtil.nextIntInRange(-2, 2));
        // Draw scale from 0.5 to 1.5 in 16.16, stored in the second slot.
        int speed = RandomUtil.nextIntInRange(32768, 98304);
        // A margin of roughly 32 to 97 px that grows with the particle's scale. It pushes the
        // start point that far beyond the edge.
        int alpha = speed * 65 / 65536;
        // Speed per tick from RandomUtil.lerpDivided between 1.0 and 0.25, with the draw scale
        // taken over 2.0.
        int scale = RandomUtil.lerpDivided(65536, 16384, speed, 131072);
        int angle = RandomUtil.nextIntInRange(0, 2 * FixedMath.PI);
        int originX = FixedMath.cos(angle);
        int originY = FixedMath.sin(angle);
        int posX = edgeDistance(originX, originY, alpha);
        int centerX = (GameMain.screenWidth / 2) << 16;
        int centerY = (GameMain.screenHeight / 2) << 16;
        int originCX = centerX + FixedMath.mul(posX, originX);
        int originCY = centerY + FixedMath.mul(posX, originY);
        int nextAngle = RandomUtil.nextIntInRange(0, 2 * FixedMath.PI);
        int x = FixedMath.cos(nextAngle);
        int y = FixedMath.sin(nextAngle);
        // x and y form a 16.16 unit vector, so this point lies 130 px from the centre.
        int destX = centerX + x * 130;
        int destY = centerY + y * 130;
        int deltaX = destX - originCX;
        int deltaY = destY - originCY;
        // Direction from start to target, normalised to a unit vector before it is scaled by the
        // speed.
        int dirX = FixedMath.length(deltaX, deltaY);
        int normDirX = FixedMath.div(deltaX, dirX);
        int normDirY = FixedMath.div(deltaY, dirX);
        int scaledDirX = FixedMath.mul(scale, normDirX);
        int scaledDirY = FixedMath.mul(scale, normDirY);
        int threshold = edgeDistance(normDirX, normDirY, alpha);
        // Ticks needed to travel twice the edge distance at this speed, plus one. Example: 280 px
        // at 0.625 per tick gives 896, so 897.
        int lifetime = (FixedMath.div(threshold * 2, scale) >> 16) + 1;
        spriteData[dx++] = rotation;
        spriteData[dx++] = speed;
        spriteData[dx++] = originCX;
        spriteData[dx++] = originCY;
        spriteData[dx++] = scaledDirX;
        spriteData[dx++] = scaledDirY;
        spriteData[dx++] = tickCount;
        spriteData[dx++] = lifetime;
    }

    /**
     * Draws the backdrop in three layers: frames[0] at double size in the centre and the 20
     * particles at alpha 75 with blend mode 0, then the full-screen image with blend mode 1.
     */
    protected void drawParticles() {
        RenderState renderState = RenderState.instance;
        Sound.setBlendMode(renderState, 0);
        renderState.setAlpha(75);
        Image model = frames[0];
        int centerX = GameMain.screenWidth / 2;
        int centerY = GameMain.screenHeight / 2;
        int i = (model.getWidth() / 2) << 16;
        int j = (model.getHeight() / 2) << 16;
        Transform transform = frameBatch;
        // Origin at the image centre and a scale of 2.0 in 16.16.
        transform.setOriginScale(i, j, 1 << 17, 1 << 17);
        transform.setCenter(centerX << 16, centerY << 16);
        model.draw(transform);
        int count = 20;
        int idx = 0;
        int fi = 0;

        while (fi < count) {
            int frame = spriteData[idx++];
            int rotation = spriteData[idx++];
            int originCX = spriteData[idx++];
            int originCY = spriteData[idx++];
            int scaledDirX = spriteData[idx++];
            int scaledDirY = spriteData[idx++];
            int startTick = spriteData[idx++];
            int duration = spriteData[idx++];
            // Ticks since the particle started; loadAssets backdates start ticks so the first
            // frame already shows particles in flight.
            int elapsed = tickCount - startTick;
            int destX = originCX + scaledDirX * elapsed;
            int destY = originCY + scaledDirY * elapsed;
            // The stored scale times 65 px in 16.16, the same margin seedParticle used. It serves
            // here as both the off-screen margin and the offset from the position.
            int rotationSpeed = FixedMath.mul(rotation, 65 * 65536);

            // once its time is up, a particle that has left the screen is started again
            if (elapsed > duration) {
                // Whole pixels. A restarted particle is not drawn this frame.
                int px = destX >> 16;
                int py = destY >> 16;
                int margin = rotationSpeed >> 16;
                if (px < -margin || px > GameMain.screenWidth + margin
                        || py < -margin || py > GameMain.screenHeight + margin) {
                    seedParticle(fi);
                    fi = fi + 1;
                    continue;
                }
            }

            // The stored size becomes the uniform scale for this particle.
            transform.setUniformScale(rotation);
            transform.setTranslation(destX - rotationSpeed, destY - rotationSpeed);
            model = frames[frame];
            model.draw(frameBatch);
            fi = fi + 1;
        }

        // Blend mode 1 applies only to the full-screen image, and mode 0 is restored right after.
        Sound.setBlendMode(RenderState.instance, 1);
        fontImage.draw(batch);
        Sound.setBlendMode(renderState, 0);
        // The backdrop's fade stays with the backdrop.
        renderState.setAlpha(255);
    }

    /**
     * Runs once, from the first loadAssets, before the first build.
     */
    protected void init() {
    }

    /**
     * True when the game flag is set (GameMain.setFlag); flag 2 is on by default and lets the
     * online screens send a pending score.
     */
    protected static boolean hasState(int flag) {
        return GameMain.isFlagSet(flag);
    }

    /**
     * A screen stored as resource id (see Resources).
     */
    protected static Screen getScreen(int id) {
        return (Screen) Resources.get(id);
    }

    /**
     * Returns a new array in the same order; each entry goes through the inherited localize.
     */
    protected final String[] localizeAll(String[] keys) {
        String[] texts = new String[keys.length];
        for (int i = 0; i < keys.length; ++i) {
            texts[i] = localize(keys[i]);
        }
        return texts;
    }

    /**
     * Called when a tap hands over to another screen, the browser or the service: plays the
     * menu sound as feedback.
     */
    protected final void beforeLeave() {
        Sound.play();
    }

    /**
     * A message still up when the screen is gone is dropped, so the screen comes back showing
     * its own stage.
     */
    @Override
    public void unload() {
        popStage();
    }

    @Override
    public void loadAssets() {
        // init runs before the shared assets load, on this instance's first loadAssets.
        if (!initialized) {
            initialized = true;
            init();
        }
        // Static, so the backdrop loads once for all BaseScreen instances.
        if (fontImage == null) {
            fontImage = ModelLoader.load(17);
            // 16.16 scale that stretches the image to the screen; e.g. a screen 480 wide over an
            // image 240 wide gives 2.0.
            int scaleX = (GameMain.screenWidth << 16) / fontImage.getWidth();
            int scaleY = (GameMain.screenHeight << 16) / fontImage.getHeight();
            batch = new Transform();
            batch.setScale(scaleX, scaleY);
            frames = new Image[3];
            frames[0] = ModelLoader.load(18);
            frames[1] = ModelLoader.load(19);
            frames[2] = ModelLoader.load(20);
            spriteData = new int[160];
            // Each start tick is moved back by a random share of its lifetime, so the particles do
            // not all enter from the edge together.
            for (int i = 0; i < 20; ++i) {
                seedParticle(i);
                int j = i * 8;
                int l = spriteData[j + 7];
                int elapsed = RandomUtil.nextIntInRange(0, l);
                spriteData[(j + 6)] -= elapsed;
            }
        }
        // The stage survives unload, so a returning screen keeps its stage; the default is built
        // only the first time.
        if (stage == null) {
            showDefaultStage();
        }
    }

    @Override
    public void update() {
        // Static, so the backdrop moves once per update of whichever BaseScreen is updating,
        // including through a fade that updates it.
        tickCount = tickCount + 1;
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        super.onKeyReleased(keyCode);
    }

    @Override
    public final void render() {
        // Nothing at all is drawn until a stage exists.
        if (stage != null) {
            drawParticles();
            stage.draw();
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (stage != null) {
            stage.onDrag(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (stage != null) {
            stage.onRelease(x, y);
        }
    }

    @Override
    protected void goToNextScreen() {
        // Passes when no message is showing, or once the frame count reaches resumeTime; non-busy
        // messages set resumeTime to 0, so they never wait.
        if (stage != screen || GameMain.frameCount >= resumeTime) {
            super.goToNextScreen();
        }
    }

    /**
     * Runs the Command stored as resource 28.
     */
    public static void openHelp() {
        ((Command) Resources.get(28)).execute();
    }

}
