package net.brinevio.bukaDEMO;

import javax.microedition.khronos.opengles.GL10;

import mojo.RenderState;
import mojo.SoundEngine;

/**
 * Static helpers of the game: the menu click, stopping sounds, the blend modes and the circle
 * test used for hits.
 */
public final class Sound
{
	/**
	 * The click of menu buttons; loaded on the first play, once the sound pool is open.
	 */
	private static int clickId;

	private Sound()
	{
	}

	public static void play()
	{
		if (clickId == 0)
		{
			clickId = SoundEngine.loadSound("snd/click.wav");
		}
		SoundEngine.playSound(clickId);
	}

	public static void stopAll()
	{
		SoundEngine.stopAll();
	}

	/**
	 * Mode 0 is alpha blending, mode 1 additive blending.
	 */
	public static void setBlendMode(RenderState state, int mode)
	{
		if (mode == 1)
		{
			state.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		}
		else
		{
			state.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	/**
	 * True if the circles touch. Centres are 16.16, radii whole pixels.
	 */
	public static boolean circlesOverlap(int x1, int y1, int r1, int x2, int y2, int r2)
	{
		long dx = x1 - x2;
		long dy = y1 - y2;
		long r = (long)(r1 + r2) << 16;
		return dx * dx + dy * dy <= r * r;
	}
}
