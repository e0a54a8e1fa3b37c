/*
 * Draws a unit that turns 285 angle units further on every draw; a reset restarts the turn at zero
 * and clears its collision category and mask.
 */
package net.brinevio.bukaDEMO;

import mojo.Transform;

public final class LevelScreen extends Unit
{
	private int angle;
	private final Transform rotation = new Transform();
	
	@Override
	public final void onReset()
	{
		super.onReset();
		spin = 0;
		angle = 0;
		setCollision(0, 0);
	}
	
	@Override
	public final void draw()
	{
		super.draw();
		angle += 285;
		transform.set(1);
		rotation.set(angle);
		transform.apply(rotation);
	}
}
