/*
 * Runs the start-up splash as a phase machine that advances once per tick. Phase 2 shows image 5
 * centred on a white background for 2 seconds and then fades to black, after which phase 3 loads
 * the stretched image 6 and fades back in. Phase 4 does the one-off start-up work: sound, save
 * store, saved game data, game service options and saved display options. Phase 5 waits until 4
 * seconds after phase 3 began and then switches to HubScreen. Phase 1 is the shared fade state,
 * after which the stored next phase runs in the same tick.
 */
package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Display;
import mojo.Image;
import mojo.Platform;
import mojo.RenderState;
import mojo.Renderer;
import mojo.SoundEngine;
import mojo.Transform;

public final class SplashScreen extends Screen
{
    private int phase;
    private int phaseStartTime;
    private int countdown;
    private int frameCounter;
    private Image image;
    private int fade;
    private Transform imageMatrix = new Transform();
    private int fadeFrom;
    private int fadeTo;
    private int elapsedFrames = 1;
    private int fadeDuration;
    private int nextPhase;

    /**
     * fadeFrom and fadeTo hold the start and end alpha of the fade mask. After fadeDuration ticks,
     * the phase switches to next.
     */
    private void startFade(int from, int to, int duration, int next)
    {
        phase = 1;
        fadeFrom = from;
        fadeTo = to;
        // Counting restarts at 0, and phase 1 moves on once elapsedFrames passes fadeDuration,
        // which is after 10 ticks.
        elapsedFrames = 0;
        fadeDuration = 10;
        nextPhase = next;
    }

    private void loadImage(int index, boolean stretch, int background)
    {
        if (image != null)
        {
            // Releases the previous image before replacing it.
            image.dispose();
        }

        fade = background;
        image = ModelLoader.load(index);

        if (stretch)
        {
            // Stretching scales each axis by screen size over image size in 16.16; for example, a
            // 480-pixel screen over a 240-pixel image gives 131072 (2.0).
            int sx = (GameMain.screenWidth << 16) / image.getWidth();
            int sy = (GameMain.screenHeight << 16) / image.getHeight();
            imageMatrix.setScale(sx, sy);
            imageMatrix.setTranslation(0, 0);
        }
        else
        {
            // Centring: a 320-wide screen and a 200-wide image give x = 60, stored as 60 << 16.
            int x = (GameMain.screenWidth - image.getWidth()) / 2;
            int y = (GameMain.screenHeight - image.getHeight()) / 2;
            imageMatrix.setScale(1 << 16, 1 << 16);
            imageMatrix.setTranslation(x << 16, y << 16);
        }
    }

    @Override
    public final void releaseImage()
    {
        image.dispose();
    }

    @Override
    public final void onEnter()
    {
        phase = 2;
        loadImage(5, false, -1);
        phaseStartTime = (int)Platform.getTimeMillis();
    }

    @Override
    public final void tick()
    {
        // Milliseconds since phaseStartTime, narrowed to int.
        int time = (int)Platform.getTimeMillis() - phaseStartTime;
        switch (phase)
        {
        case 1:
            elapsedFrames++;
            if (elapsedFrames > fadeDuration)
            {
                phase = nextPhase;
                // Runs the next phase in this same tick instead of waiting for the next one.
                tick();
            }
            break;

        case 2:
            if (time > 2000)
            {
                startFade(0, 255, 10, 3);
            }
            break;

        case 3:
            // countdown starts at 0, so the first pass takes the else branch and loads the
            // stretched image 6 on a black background.
            countdown++;
            if (countdown <= 0)
            {
                loadImage(countdown + 5, false, -1);
                startFade(255, 0, 10, 2);
            }
            else
            {
                loadImage(6, true, 0);
                startFade(255, 0, 10, 4);
            }

            // startFade has just set elapsedFrames to 0, so the fade begins from frame 1.
            elapsedFrames++;
            // Phase 5 measures its 4 seconds from this point, a span that includes the fade and
            // phase 4.
            phaseStartTime = (int)Platform.getTimeMillis();
            break;

        case 4:
            SoundEngine.init();

            SaveStore.open("game");

            GameMain.saveEnabled = true;

            // Load back saved settings
            GameData.primary = (GameData)SaveStore.load(12);
            GameData.secondary = (GameData)SaveStore.load(14);

            String gameID = "buka";
            String appID = "BukaLite";
            String hardware = "Android";
            String version = "2.31";

            new GameService(gameID, appID, hardware, version);
            GameService.instance.restoreOptions(GameMain.buffer.getRecord(4));

            // Flags default to 2 when record 0 is absent; a stored value is XORed with 2.
            GameMain.flags = 2;
            DataReader buffer = GameMain.buffer.getRecord(0);
            if (buffer != null)
            {
                // Record 0 is read in order: two display values, the flags, then the primary game
                // data.
                int resX = buffer.readInt();
                int resY = buffer.readInt();
                GameMain.flags = buffer.readInt() ^ 2;
                GameData.primary.load(buffer);

                Platform.setOption(0, resX);
                Platform.setOption(1, resY);
            }

            phase = 5;
            break;

        case 5:
            if (time > 4000)
            {
                // Phase 0 matches no case, so this screen does nothing further in tick.
                phase = 0;
                GameMain.instance.setScreen(new HubScreen());
            }
            break;

        default:
            break;
        }

        frameCounter++;
    }

    @Override
    public final void render()
    {
        // fade holds the background colour passed to loadImage: -1, which is opaque white as
        // 0xAARRGGBB, or 0.
        RenderState.instance.clearScreen(fade);

        if (image != null && image.isReady())
        {
            image.draw(imageMatrix);
        }

        // Display the current fade mask if busy
        if (phase == 1)
        {
            Renderer renderer = Platform.getRenderer();
            int width = Display.width;
            int height = Display.height;
            // lerpDivided takes the two alphas and elapsedFrames out of fadeDuration. Its result,
            // moved into the top byte with zero RGB, becomes the alpha of a black rectangle drawn
            // over the whole display.
            int fadeCol = RandomUtil.lerpDivided(fadeFrom, fadeTo, elapsedFrames, fadeDuration);
            renderer.setColor((fadeCol << 24) | 0x00000000);
            renderer.fillRect(0, 0, width, height);
        }
    }
}
