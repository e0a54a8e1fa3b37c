/*
 * Application entry point. start sets a virtual screen 320 px high, with the width taken from the
 * view's aspect ratio, and creates the resources and one FadeTransition. Input, update and render
 * all go to currentScreen, which is the FadeTransition during a screen change. setScreen fades the
 * old screen out; on message 4 onMessage unloads it, loads the new one and fades it in, and a
 * second message 4 makes the new screen current and calls onEnter. A flag bitmask is saved with
 * the settings, and flag 1 sends smoothed motion deltas to the screen.
 */
package net.brinevio.bukaDEMO;

import mojo.Application;
import mojo.Display;
import mojo.Platform;
import mojo.RenderState;

public final class GameMain extends Application {

    /**
     * Bitmask: bit 1 turns on motion smoothing in update, and bit 2 is read through
     * BaseScreen.hasState.
     */
    static int flags;
    public static GameMain instance;
    public static SaveBuffer buffer;
    private FadeTransition controller;
    public static int frameCount;
    private Screen toScreen;
    private Screen fromScreen;
    private Screen currentScreen;
    public static boolean saveEnabled;
    private int smoothX;
    private int smoothY;
    private int smoothZ;
    private int targetX;
    private int targetY;
    private int targetZ;

    public static void setFlag(int flag, boolean enabled) {
        // & binds before |. Example: flags 5 with setFlag(2, true) gives 2 | 5 = 7; setFlag(4,
        // false) gives 0 | 1 = 1.
        flags = (enabled ? flag : 0) | flags & ~flag;
    }

    public static boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }


    /**
     * Does nothing unless saveEnabled is set. Settings, flags and progress go to record slot 0,
     * and the options go to slot 4.
     */
    static void saveSettings() {
        if (saveEnabled) {
            int setting0 = Platform.getSetting(0);
            int setting1 = Platform.getSetting(1);
            {
                RecordWriter record1 = buffer.newRecord();
                record1.writeInt(setting0);
                record1.writeInt(setting1);
                // Written with bit 2 inverted.
                record1.writeInt(flags ^ 2);
                Game.progress.writeTo(record1);
            }
            buffer.store(0);
            {
                RecordWriter record2 = buffer.newRecord();
                Options.instance.writeTo(record2);
            }
            buffer.store(4);
        }
    }

    @Override
    public final void start() {
        instance = this;
        buffer = new SaveBuffer(1024);
        // Example: an 854x480 view gives 854 * 320 / 480 = 569, plus 1 is 570, then ~1 clears the
        // low bit, so an odd width rounds up to the next even width.
        screenWidth = Platform.getViewWidth() * 320 / Platform.getViewHeight() + 1 & ~1;
        // 16.16 factors between view pixels and virtual pixels, one pair for each direction.
        scaleX = 65536 * screenWidth / Platform.getViewWidth();
        screenHeight = 320;
        scaleY = 65536 * screenHeight / Platform.getViewHeight();
        invScaleX = 65536 * Platform.getViewWidth() / screenWidth;
        invScaleY = 65536 * Platform.getViewHeight() / screenHeight;
        updateScale();
        // True when the virtual pixel count differs from the view's.
        Display.scaled = Platform.getViewWidth() * Platform.getViewHeight() != screenWidth * screenHeight;
        new Resources();
        ModelLoader.init();
        controller = new FadeTransition();
        controller.attach(this);
        // Entered through setScreen, so the splash fades in and its onEnter runs.
        setScreen(new SplashScreen());
        Sound.setBlendMode(RenderState.instance, 0);
    }

    @Override
    public final void onKeyPressed(int key) {
        currentScreen.onKeyPressed(key);
    }

    @Override
    public final void onPointerPressed(int screenX, int screenY) {
        currentScreen.onPointerPressed(screenX, screenY);
    }

    @Override
    public final void setTarget(int x, int y, int z) {
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    /**
     * Message 4 comes from the FadeTransition when a fade ends. If it was the fade-out of
     * fromScreen, the old screen is unloaded and the fade-in of toScreen starts; otherwise the
     * fade-in has ended and that screen becomes current.
     */
    @Override
    public final void onMessage(int what, Object arg1, Object arg2) {
        if (what == 4) {
            Screen next = controller.next;
            if (next == fromScreen) {
                next.unload();
                if (toScreen != null) {
                    toScreen.loadAssets();
                    controller.updateNext = true;
                    controller.startTransition(toScreen, 255, 0, 10);
                } else {
                    // With no target screen, currentScreen becomes null.
                    currentScreen = null;
                }
            } else {
                currentScreen = next;
                if (next != null) {
                    next.onEnter();
                }
            }
        }
    }

    /**
     * Does nothing when the target is already current. The fade takes over currentScreen at once;
     * with no previous screen the fade-out is skipped and the target loads and fades in straight
     * away.
     */
    public final void setScreen(Screen targetScreen) {
        if (currentScreen != targetScreen) {
            fromScreen = currentScreen;
            toScreen = targetScreen;
            currentScreen = controller;
            if (fromScreen != null) {
                fromScreen.onLeave();
                controller.updateNext = true;
                controller.startTransition(fromScreen, 0, 255, 10);
            } else {
                toScreen.loadAssets();
                controller.updateNext = true;
                controller.startTransition(toScreen, 255, 0, 10);
            }
        }
    }

    @Override
    public final void update() {
        if ((flags & 1) != 0) {
            // Each frame moves a tenth of the way toward the target using lerpDivided(..., 10,
            // 100); e.g. from 0 toward 100 the first update gives 10.
            smoothX = RandomUtil.lerpDivided(smoothX, targetX, 10, 100);
            smoothY = RandomUtil.lerpDivided(smoothY, targetY, 10, 100);
            smoothZ = RandomUtil.lerpDivided(smoothZ, targetZ, 10, 100);
            // The screen gets the distance still left to the target, not the smoothed value.
            int dx = targetX - smoothX;
            int dy = targetY - smoothY;
            int dz = targetZ - smoothZ;
            currentScreen.onMotion(dx, dy, dz);
        }
        currentScreen.update();
        // Counted after the screen's update; BaseScreen compares its resumeTime against this.
        frameCount++;
    }

    @Override
    public final void onKeyReleased(int key) {
        currentScreen.onKeyReleased(key);
    }

    @Override
    public final void onPointerReleased(int screenX, int screenY) {
        currentScreen.onPointerReleased(screenX, screenY);
    }

    /**
     * The new screen's nextScreen is set to the screen current at the time of the call before the
     * switch starts.
     */
    public final void pushScreen(Screen stage) {
        stage.nextScreen = currentScreen;
        setScreen(stage);
    }

    @Override
    public final void render() {
        currentScreen.render();
    }

    @Override
    public final void onPointerDragged(int screenX, int screenY) {
        currentScreen.onPointerDragged(screenX, screenY);
    }

    @Override
    public final void pause() {
        // Settings are saved when the app is left. If the play screen is current, its pause menu is
        // opened.
        saveSettings();
        if (currentScreen == Game.playScreen) {
            Game.playScreen.showPauseMenu();
        }
    }

    @Override
    public final void onPointerMoved(int screenX, int screenY) {
        currentScreen.onPointerMoved(screenX, screenY);
    }

}
