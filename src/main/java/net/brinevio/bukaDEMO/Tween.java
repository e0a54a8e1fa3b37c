/*
 * Fades a full-screen black fill. start sets the range and duration. Each step recomputes value
 * with RandomUtil.lerpDivided and advances the time by one. draw fills with that value until the
 * target is hit; totalTime then becomes zero and isFinished returns true.
 */
package net.brinevio.bukaDEMO;

import mojo.Renderer;
import mojo.Platform;
import mojo.RenderState;

public final class Tween extends Entity
{
	private int fromValue;
	private int toValue;
	private int totalTime;
	private int currentTime;
	private int value;
	
	public final void start(final int from, final int to, final int duration)
	{
		fromValue = from;
		toValue = to;
		totalTime = duration;
		
		value = fromValue;
        currentTime = 0;
	}
	
	@Override
	public final void step()
	{
		if(totalTime != 0)
		{
			value = RandomUtil.lerpDivided(fromValue, toValue, currentTime, totalTime);
			// The end is detected by reaching toValue exactly, not by currentTime passing
			// totalTime.
			if(value == toValue)
			{
				totalTime = 0;
			}
			else
				++currentTime;
		}
		
	}
	
	public final boolean isFinished()
	{
		return totalTime == 0;
	}
	
	@Override
	public final void draw()
	{
		if(totalTime != 0)
		{
			final int width = mojo.Display.width;
			final int height = mojo.Display.height;
            Sound.setBlendMode(RenderState.instance, 0);
            
            // Fills the screen with black, using the current value as alpha.
            Renderer graphics = Platform.getRenderer();
            graphics.setColor(value << 24);
            graphics.fillRect(0, 0, width, height);
		}
	}
}
