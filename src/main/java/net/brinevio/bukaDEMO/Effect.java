package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.SpriteSheet;

/**
 * A sprite that plays sequence 0 of its sheet once and then removes itself: explosions and
 * trails. Its data is one line: the sprite sheet id. The sequence must have a loop count.
 */
public final class Effect extends AnimatedSprite
{
	private static EntityCache pool = new EntityCache();

	/**
	 * Cleared by the unit that emits a trail; nothing sets it, and effects move by themselves.
	 */
	AnimatedSprite target;

	private int posX;
	private int posY;
	private int velocityX;
	private int velocityY;
	private int angle;
	private int spin;

	/**
	 * Places the effect before it is added to the play screen: position and velocity 16.16, angle
	 * and spin (per step) 16.16 radians.
	 */
	public final void spawnAt(int x, int y, int velX, int velY, int startAngle, int spinSpeed)
	{
		posX = x;
		posY = y;
		velocityX = velX;
		velocityY = velY;
		angle = startAngle;
		spin = spinSpeed;
	}

	@Override
	public final void onReset()
	{
		super.onReset();
		// Effects take part in no collisions.
		setCollision(0, 0);
		setSequence(0);
		transform.setRotation(angle);
		transform.setTranslation(posX, posY);
		updateBounds();
	}

	@Override
	public final void step()
	{
		posX += velocityX;
		posY += velocityY;
		angle += spin;
		transform.setRotation(angle);
		transform.setTranslation(posX, posY);
		super.step();
		if (!hasMoreFrames())
		{
			Game.playScreen.removeEntity(this);
		}
	}

	@Override
	public final void load(DataReader reader)
	{
		setAnimation(SpriteSheet.get(reader.readInt()));
	}

	@Override
	public final Entity newInstance()
	{
		return new Effect();
	}

	@Override
	public final Entity prepare()
	{
		return pool.fetch(this);
	}
}
