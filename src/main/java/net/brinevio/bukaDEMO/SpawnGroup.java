package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Loadable;

/**
 * One wave of units and the units still alive from it, fragments included. Its data, one value a
 * line: the id of the group that follows it, the number of units, then for each unit its resource
 * id, start x and y (pixels), velocity x and y (16.16 pixels a step for a base speed of 100, see
 * Unit.spawn) and the extra steps it may take to come into view.
 */
public final class SpawnGroup extends Loadable
{
	/**
	 * Units of the group still on the play screen.
	 */
	int activeCount;

	/**
	 * PlayScreen.time when a unit of the group was last in view.
	 */
	int lastVisibleTime;

	/**
	 * The group played after this one.
	 */
	int nextId;

	private int[] entries;
	private final Unit[] units = new Unit[20];

	@Override
	public final void load(DataReader reader)
	{
		nextId = reader.readInt();
		entries = new int[reader.readInt() * 6];
		for (int i = 0; i < entries.length; i++)
		{
			entries[i] = reader.readInt();
		}
	}

	/**
	 * Puts the group's units on the play screen.
	 */
	final void start()
	{
		activeCount = 0;
		lastVisibleTime = Game.playScreen.time;
		for (int i = 0; i < entries.length; i += 6)
		{
			Unit unit = (Unit)((Entity)Resources.get(entries[i])).prepare();
			unit.spawn(this, entries[i + 1] << 16, entries[i + 2] << 16, entries[i + 3], entries[i + 4], entries[i + 5]);
			Game.playScreen.addEntity(unit);
			add(unit);
		}
	}

	/**
	 * The group holds 20 units at most: Unit.explode makes no more fragments than that leaves room for.
	 */
	final void add(Unit unit)
	{
		units[activeCount++] = unit;
	}

	/**
	 * Drops the units that have left the play screen.
	 */
	final void update()
	{
		int count = 0;
		for (int i = 0; i < activeCount; i++)
		{
			if (units[i].isActive())
			{
				units[count++] = units[i];
			}
		}
		for (int i = count; i < activeCount; i++)
		{
			units[i] = null;
		}
		activeCount = count;
	}
}
