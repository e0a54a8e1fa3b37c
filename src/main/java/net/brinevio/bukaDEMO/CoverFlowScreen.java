/*
 * Shows a row of covers as a 3D cover flow under a perspective projection, with a wrapped label
 * under the centred one. Positions are 16.16 fixed point counted in covers. load sets position and
 * targetPosition; keys, drags and release snapping move targetPosition; update eases position
 * toward it; drawParticles draws up to two neighbours on each side through drawCover. A tap
 * without a drag, or command 2, opens the URL of the cover nearest to position, and command 1 goes
 * to the next screen. load must run before init and loadAssets, whose loops are sized from its
 * arrays.
 */
package net.brinevio.bukaDEMO;

public final class CoverFlowScreen extends BaseScreen {
    /**
     * Five rows of five values. drawCover reads each row as x offset, y offset, angle in degrees,
     * zoom in percent and gray level. Row 2 is where a cover sitting exactly at position lands.
     */
    private static final int[] coverAngles = new int[] {-200, -40, 100, 50, 100, -140, -20, 75, 60, 180, 0, 0, 0, 100, 255, 140, -20, -75, 60, 180, 200, -40, -100, 50, 100};
    /**
     * Shared scratch matrix that every drawCover call rebuilds from identity.
     */
    private static mojo.Matrix tmpMatrix = new mojo.Matrix();
    private String[] urls;
    private String[] subtitles;
    private int[] imageIds;
    private String[] labels;
    private mojo.Image[] covers;
    private int position;
    private int targetPosition;
    private TextRenderer textRenderer;
    private int touchX;
    private int touchY;
    private int dragStart;
    private boolean dragging;
    /**
     * Index of the cover whose label textRenderer holds; -1 forces a setText on the first frame.
     */
    private int lastIndex = -1;
    public static CoverFlowScreen instance;
    private final mojo.Matrix transform = new mojo.Matrix();
    private final mojo.Matrix viewport = new mojo.Matrix();

    private static void drawCover(int offsetX, int offsetY, int progress, mojo.Image model) {
        // progress is a 16.16 place in the table from 0 to 4.0: the integer part picks a row and
        // the fraction blends it with the next. Example: 0x18000 gives index 1, index2 2 and fpart
        // 32768, halfway between rows 1 and 2.
        int index = progress >> 16;
        // Clamped to the last row, so progress 4.0 (index 4, fpart 0) still reads in range.
        int index2 = Math.min(index + 1, 4);
        index2 *= 5;
        index *= 5;
        int fpart = 65535 & progress;
        int x = RandomUtil.lerpFixed(coverAngles[index], coverAngles[index2], fpart) + offsetX;
        int y = RandomUtil.lerpFixed(coverAngles[index + 1], coverAngles[index2 + 1], fpart) + 190;
        int angle = RandomUtil.lerpFixed(coverAngles[index + 2], coverAngles[index2 + 2], fpart);
        // Degrees are scaled into FixedMath's angle units through its PI constant.
        angle = angle * mojo.FixedMath.PI / 180;
        int zoom = RandomUtil.lerpFixed(coverAngles[index + 3], coverAngles[index2 + 3], fpart);
        // Percent to 16.16 scale: 50 becomes 32768, which is half size.
        zoom = (zoom * 65536 / 100);
        int colorScale = RandomUtil.lerpFixed(coverAngles[index + 4], coverAngles[index2 + 4], fpart);
        x = x << 16;
        y = y << 16;
        // Shifting by minus half the width and minus the full height makes (x, y) the bottom
        // centre of the cover.
        int offsetModelX = -model.getWidth() / 2;
        int offsetModelY = -model.getHeight();
        tmpMatrix.setIdentity();
        tmpMatrix.setRotation(angle);
        tmpMatrix.setTranslation(x, y, 0);
        tmpMatrix.scale(zoom, zoom, zoom);
        tmpMatrix.translate(offsetModelX << 16, offsetModelY << 16, 0);
        model.setColor(grayColor(colorScale));
        model.draw(tmpMatrix);

        // Reflection
        tmpMatrix.setIdentity();
        tmpMatrix.setRotation(angle);
        tmpMatrix.setTranslation(x, y, 0);
        // The negative y scale mirrors the cover about the same anchor, and a third of the gray
        // (255 becomes 85) darkens the reflection.
        tmpMatrix.scale(zoom, -zoom, zoom);
        tmpMatrix.translate(offsetModelX << 16, offsetModelY << 16, 0);
        model.setColor(grayColor(colorScale / 3));
        model.draw(tmpMatrix);
    }

    private static int grayColor(int gray) {
        // Opaque ARGB with equal red, green and blue; gray must stay within 0..255 or it spills
        // into the neighbouring channels.
        return (255 << 24) | (gray << 16) | (gray << 8) | gray;
    }

    private void handleAction(int cmdId) {
        switch (cmdId) {
            case 1:
                this.goToNextScreen();
                break;
            case 2:
                // Rounds the 16.16 position to the nearest cover: 0x18000 (1.5) plus 32768 shifts
                // down to 2.
                int i = position + 32768 >> 16;
                String url = urls[i];
                beforeLeave();
                mojo.Platform.openUrl(url);
                break;
        }
    }

    @Override
    public final void unload() {
        super.unload();
        // Replaces the projection that loadAssets installed with an orthographic one.
        mojo.Display.setOrtho();
        // Releases every loaded cover; loadAssets() loads them all again.
        for (int i = 0, n = subtitles.length; i < n; i++) {
            mojo.Image model = covers[i];
            if (model != null) {
                model.dispose();
                covers[i] = null;
            }
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // 17 moves back one cover and 18 moves forward, clamped to the first and last cover;
        // update then animates there.
        if (keyCode == 17) {
            targetPosition = Math.max(targetPosition - 65536, 0);
        } else if (keyCode == 18) {
            targetPosition = Math.min(targetPosition + 65536, (subtitles.length - 1) << 16);
        }
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        // Presses in the bottom 64 pixels go to the overlay; dragStart -1 marks them so that drag
        // and release are passed to super as well.
        if (y > (mojo.Display.height - 64)) {
            dragStart = -1;
            super.onPointerPressed(x, y);
        } else {
            touchX = x;
            touchY = y;
            dragging = false;
            dragStart = position;
        }
    }

    @Override
    public final void handleEvent(int maskedDeleteFlag, Object deletedItem, Object metadata) {
        if (deletedItem instanceof Command) {
            this.handleAction(((Command) deletedItem).getId());
        }
    }

    @Override
    public final void load(mojo.DataReader i) {
        // The static instance points at the screen loaded most recently.
        instance = this;
        // Stream order is the start index as a byte, the cover count, then each cover's URL,
        // subtitle, image id and label. Starting targetPosition at position avoids an opening
        // animation.
        position = i.readByte() << 16;
        targetPosition = position;
        int n = i.readInt();
        urls = new String[n];
        subtitles = new String[n];
        imageIds = new int[n];
        labels = new String[n];
        covers = new mojo.Image[n];
        for (int j = 0; j < n; j++) {
            urls[j] = i.readString();
            subtitles[j] = i.readString();
            imageIds[j] = i.readInt();
            labels[j] = localize(i.readString());
        }
    }

    @Override
    protected final void build(Group panel) {
    }

    @Override
    public final void loadAssets() {
        // Loaded before the fade-in, which already draws the covers (start is loadAssets here,
        // not onEnter: unload releases what this loads).
        super.loadAssets();
        int w = mojo.Display.width << 16;
        int h = mojo.Display.height << 16;
        // All values are 16.16, so 65536 is 1.0. viewport ends up as the frustum multiplied by
        // transform, which carries a negative y factor and a shift by half the width, d and 2d.
        // The result is installed as the projection that drawCover's matrices go through.
        int cy = h / 4;
        int cx = w / 4;
        int d = h / 2;
        viewport.setFrustum(cx, cy, d, d * 3);
        transform.setIdentity();
        transform.normalize(65536, -65536, 65536);
        transform.translate(-(w / 2), -d, -2 * d);
        viewport.multiply(viewport, transform);
        mojo.RenderState.setProjectionMatrix(viewport);
        for (int j = 0, n = subtitles.length; j < n; j++) {
            covers[j] = ModelLoader.load(imageIds[j]);
        }
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        // The press began in the overlay strip, so the release belongs to it too.
        if (dragStart == -1) {
            super.onPointerReleased(x, y);
        } else {
            this.onPointerDragged(x, y);
            // Snaps to the nearest whole cover: 0x1C000 (1.75) plus 32768 is 0x24000, and clearing
            // the low 16 bits gives 2 << 16.
            targetPosition = targetPosition + 32768;
            targetPosition = targetPosition >> 16;
            targetPosition = targetPosition << 16;
            // A move of 3 pixels or less counts as a tap, which opens the URL of the cover nearest
            // the current position.
            if (!dragging) {
                handleAction(2);
            }
        }
    }

    @Override
    protected final void buildOverlay(Group container) {
        Command commandBack = this.addLabel(container, null, ModelLoader.load(9), -1);
        commandBack.getLayoutParams().marginLeft = 0;
        // Both ids go through handleAction: 1 goes to the next screen and 2 opens the centred
        // cover's URL.
        commandBack.setId(1);
        commandBack.setListener(this);
        Command commandDownload = this.addIconLabel(container, null, ModelLoader.load(11), -1);
        commandDownload.getLayoutParams().marginRight = 0;
        commandDownload.setId(2);
        commandDownload.setListener(this);
    }

    @Override
    public final void onPointerDragged(int x, int y) {
        if (dragStart != -1) {
            // The differences are the press point minus the current point, so moving the pointer
            // left raises the target.
            x = touchX - x;
            y = touchY - y;
            // Once set, dragging stays true until the next press.
            if (!dragging && ((Math.abs(x) + Math.abs(y)) > 3)) {
                dragging = true;
            }
            // 200 pixels span one cover, so a 100-pixel drag adds 32768, half a cover.
            x = x * 65536 / 200;
            targetPosition = RandomUtil.clampRange(dragStart + x,
                    0, (subtitles.length - 1) << 16);
        }
    }

    @Override
    public final void update() {
        // position moves at most 4096 per update, a sixteenth of a cover, so one cover step takes
        // 16 updates.
        position = position + RandomUtil.clampRange(targetPosition - position, -4096, 4096);
    }

    @Override
    protected final void init() {
        super.init();
        mojo.Font textFont = mojo.Fonts.get(4);
        // load must run before init, because the label arrays and the loop bound come from it.
        // Labels are wrapped to 350 pixels.
        for (int i = 0, n = subtitles.length; i < n; i++) {
            String s = labels[i];
            labels[i] = textFont.wrap(350, s);
        }
        // dragStart stays -1 until a press lands outside the overlay strip, so earlier drags and
        // releases go to super.
        dragStart = -1;
        this.textRenderer = textFont.createLabel();
    }

    @Override
    public final void drawParticles() {
        mojo.RenderState.instance.clearScreen(0);

        int cx = mojo.Display.width / 2;
        int n = subtitles.length;
        int i = position + 32768 >> 16;
        // Each side is drawn from the outermost cover inward and the centre is drawn last, so
        // nearer covers overlap farther ones.
        for (int j = Math.max(i - 2, 0); j < i; j++) {
            // progress is 2.0 plus the cover's offset from position. Left neighbours need at least
            // 0 and right ones at most 4.0, the ends of the table. Example: position 0x18000 gives
            // i 2; cover 0 gets 32768, cover 3 gets 229376, and cover 4 at 294912 is skipped.
            int progress = (j << 16) + 131072 - position; // 65536 * 2
            if (progress >= 0) {
                drawCover(cx, 190, progress, covers[j]);
            }
        }
        for (int j = Math.min(i + 2, n - 1); j > i; j--) {
            int progress = (j << 16) + 131072 - position; // 65536 * 2
            if (progress <= 262144) { // 65536 * 4
                drawCover(cx, 190, progress, covers[j]);
            }
        }
        drawCover(cx, 190, (i << 16) + 131072 - position, covers[i]); // 65536 * 2

        // The label text is set again only when the nearest cover changes.
        if (lastIndex != i) {
            lastIndex = i;
            String s = labels[i];
            this.textRenderer.setText(s, 16);
        }

        cx = mojo.Display.width / 2;
        // The text takes the renderer's current colour.
        mojo.Platform.getRenderer().setColor(-1);
        this.textRenderer.draw(cx, 210, 20);
    }
}
