package net.brinevio.bukaDEMO;

import mojo.Platform;
import mojo.Scene;

/**
 * Base class for game screens with empty input and life cycle callbacks.
 */
public class Screen extends Scene
{
    /**
     * The screen that is displayed next once this screen is left.
     */
    public Screen nextScreen;

    public void releaseImage()
    {
    }

    /**
     * Key 20 leaves the screen; key 19 leaves it only if a next screen is set.
     */
    public void onKey(int keyCode)
    {
        // && binds tighter than ||, so key 20 leaves even without a next screen. In that case
        // goToNextScreen leaves the application instead.
        if (keyCode == 20 || keyCode == 19 && nextScreen != null) goToNextScreen();
    }

    public void onKeyPressed(int keyCode)
    {
    }

    public void onPointerPressed(int x, int y)
    {
    }

    public void onPointerDragged(int x, int y)
    {
    }

    public void onPointerReleased(int x, int y)
    {
    }

    public void onPointerMoved(int x, int y)
    {
    }

    public void setTarget(int x, int y, int z)
    {
    }

    public void onEnter()
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void tick()
    {
    }

    public void render()
    {
    }

    /**
     * Displays the next screen, or leaves the application if there is none.
     */
    protected void goToNextScreen()
    {
        if (nextScreen == null)
        {
            Platform.exit();
        }
        else
        {
            // Sounds are stopped before the screen switch, so none carry over into the next
            // screen.
            Sound.stopAll();

            GameMain.instance.setScreen(nextScreen);
        }
    }
}
