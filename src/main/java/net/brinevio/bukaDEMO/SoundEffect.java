package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Loadable;
import mojo.SoundEngine;

/**
 * A sound resource. Its data is one line: the asset name of the sound (for example snd/shot.wav).
 */
public final class SoundEffect extends Loadable
{
	private int soundId;

	@Override
	public final void load(DataReader reader)
	{
		soundId = SoundEngine.loadSound(reader.readString().trim());
	}

	public final void play()
	{
		SoundEngine.playSound(soundId);
	}
}
