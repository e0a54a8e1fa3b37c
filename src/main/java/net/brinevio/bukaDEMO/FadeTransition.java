/*
 * Screen that draws another screen under a black rectangle whose alpha moves from startAlpha to
 * endAlpha, then posts message 4 carrying that screen so GameMain can move to the next step of a
 * screen change. startTransition resets it for each fade, and it can also update the screen it
 * covers.
 */
package net.brinevio.bukaDEMO;

import mojo.Application;
import mojo.Platform;
import mojo.Renderer;

public final class FadeTransition extends Screen {

    /**
     * The screen drawn underneath, read back by GameMain when message 4 arrives.
     */
    Screen next;
    /**
     * When true, the covered screen keeps updating during the fade.
     */
    boolean updateNext;
    private int startAlpha;
    private int endAlpha;
    private int duration;
    private int elapsed;
    private int alpha;

    public final void startTransition(Screen stage, int startAlpha, int endAlpha, int duration) {
        this.next = stage;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.elapsed = 0;
        // every fade lasts 10 frames, whatever duration is passed
        this.duration = 10;
        this.alpha = startAlpha;
    }

    @Override
    public final void update() {
        // elapsed runs from 0 to 10, which gives 11 updates of interpolation; the next update
        // posts message 4.
        if (elapsed > duration) {
            duration = 0;
            postMessage(4, next);
        } else {
            if (updateNext) {
                next.update();
            }

            // Example: from 255 to 0, elapsed 5 of 10 gives a value near the midpoint.
            alpha = RandomUtil.lerpDivided(startAlpha, endAlpha, elapsed, duration);
            ++this.elapsed;
        }

    }

    /**
     * Empty, so a fade cannot be cut short by leaving.
     */
    @Override
    protected final void goToNextScreen() {
    }

    @Override
    public final void render() {
        next.render();
        int width = Application.screenWidth;
        int height = Application.screenHeight;
        Renderer renderer = Platform.getRenderer();
        // Alpha sits in the top byte and the colour bits are zero, so the overlay is black.
        renderer.setColor(alpha << 24 | 0);
        renderer.fillRect(0, 0, width, height);
    }

}
