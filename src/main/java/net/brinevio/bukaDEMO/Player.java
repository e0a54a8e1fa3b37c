package net.brinevio.bukaDEMO;

/**
 * The point that chasing units fly at: the middle of the bottom edge of the play area.
 */
public final class Player
{
	/**
	 * Position, 16.16.
	 */
	int x;
	int y;

	Player(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
