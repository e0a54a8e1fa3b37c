package net.brinevio.bukaDEMO;

import mojo.Node;

public class Entity extends Node
{
	int frame;
	int speedX;
	int speedY;
	int timer;
	
	int position;
	
	int active;
	int flags;
	int state;
	int extra;
	
	public static Entity obtain(final int pkey)
	{
		// The registry entry must be an Entity; the result is whatever prepare() returns.
		Entity entity = (Entity) Resources.get(pkey);
		return entity.prepare();
	}
	
	protected Entity newInstance()
	{
		return null;
	}
	
	protected void copyStateTo(Entity other)
	{
		// Only position carries over; flags and extra keep the target's old values.
		other.position = position;
		
		other.frame = 0;
		other.speedX = 0;
		other.speedY = 0;
		other.timer = 0;
		other.active = 0;
		other.state = 0;
		other.refresh();
	}
	
	public Entity prepare()
	{
		return null;
	}
	
	public void onReset()
	{
	}
	
	public void step()
	{
	}
	
	public void draw()
	{	
	}
	
	// Packs y into the high and x into the low 16 bits.
	public final void setPosition(final int pX, final int pY)
	{
		// x must be 0..65535; a negative x sign-extends over y. (3, 2) gives 0x00020003.
		position = pY << 16 | pX;
	}
	
	public final boolean isActive()
	{
		return active != 0;
	}
	
	public final int getX()
	{
		return position & 0xFFFF;
	}
}
