package net.brinevio.bukaDEMO;

import mojo.Display;

/**
 * The round being played: its play screen, its clock and its counters.
 */
public final class Game
{
	public static Game instance;
	public static PlayScreen playScreen;

	/**
	 * The saved progress: the journey's game data, which GameMain.saveSettings writes into record 0.
	 */
	public static GameData progress = GameData.primary;

	/**
	 * The play area in pixels: the logical screen.
	 */
	static int width;
	static int height;

	/**
	 * Steps played in this round.
	 */
	int tick;
	int score;
	/**
	 * Launches of upgraded shots, units they hit, and how many of those were baddies (kind 0).
	 */
	int upgradedShots;
	int shotHits;
	int baddieHits;

	/**
	 * Starts a new round and returns its play screen, to be pushed by the caller.
	 */
	public static PlayScreen newRound()
	{
		width = Display.width;
		height = Display.height;
		instance = new Game();
		playScreen = new PlayScreen();
		return playScreen;
	}

	/**
	 * Adds a shot's score and combo bonus; x and y (pixels) are where the play screen shows the
	 * points.
	 */
	final void addScore(int points, int bonus, int x, int y)
	{
		score += points + bonus;
		playScreen.showPoints(points + bonus, x, y);
	}

	final void remove(Entity entity)
	{
		playScreen.removeEntity(entity);
	}
}
