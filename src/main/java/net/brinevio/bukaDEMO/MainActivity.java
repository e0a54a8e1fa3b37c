package net.brinevio.bukaDEMO;

import android.os.Bundle;
import mojo.GameActivity;

public class MainActivity extends GameActivity
{
    @Override
    public void onCreate(Bundle icicle)
    {
        // The game instance is set before the activity is created
        game = new GameMain();
        // Keep this call after the assignment above.
        super.onCreate(icicle);
    }
}
