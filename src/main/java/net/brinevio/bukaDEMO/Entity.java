package net.brinevio.bukaDEMO;

import mojo.Node;

public class Entity extends Node
{
	int left;
	int top;
	int right;
	int bottom;
	
	int collision;
	
	int active;
	int flags;
	int state;
	int extra;
	
	public static Entity obtain(final int id)
	{
		// The registry entry must be an Entity; the result is whatever prepare() returns.
		Entity entity = (Entity) Resources.get(id);
		return entity.prepare();
	}
	
	protected Entity newInstance()
	{
		return null;
	}
	
	protected void copyStateTo(Entity other)
	{
		// Only collision carries over; flags and extra keep the target's old values.
		other.collision = collision;
		
		other.left = 0;
		other.top = 0;
		other.right = 0;
		other.bottom = 0;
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
	
	// Packs the mask into the high and the category into the low 16 bits.
	public final void setCollision(final int category, final int mask)
	{
		// category must be 0..65535; a negative one sign-extends over the mask. (3, 2) gives 0x00020003.
		collision = mask << 16 | category;
	}
	
	public final boolean isActive()
	{
		return active != 0;
	}
	
	public final int getCategory()
	{
		return collision & 0xFFFF;
	}
}
