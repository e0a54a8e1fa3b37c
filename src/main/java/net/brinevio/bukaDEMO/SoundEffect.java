package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Engine;
import mojo.Loadable;

/**
 * A sound resource. Its data is one line: the asset name of the sound (for example snd/shot.wav).
 */
public final class SoundEffect extends Loadable
{
	private int soundId;

	@Override
	public final void load(DataReader reader)
	{
		soundId = Engine.loadSound(reader.readString().trim());
	}

	public final void play()
	{
		Engine.playSound(soundId);
	}
}
