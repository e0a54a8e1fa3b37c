package net.brinevio.bukaDEMO;

/*
 * An entity-specific object pool: hands out the cached entity if there is one,
 * otherwise creates a new instance from the prototype.
 */
public final class EntityCache
{
	private Entity cached;
	
	/**
	 * Holds at most one entity; handing it out empties the cache.
	 */
	public final Entity fetch(Entity protoEntity)
	{
		Entity newEntity;
		if (cached != null)
		{
			newEntity = cached;
			cached = null;
		}
		else
			newEntity = protoEntity.newInstance();
		
		// Reused and new entities alike get the prototype's collision and zeroed state.
		protoEntity.copyStateTo(newEntity);
		return newEntity;
	}
}
