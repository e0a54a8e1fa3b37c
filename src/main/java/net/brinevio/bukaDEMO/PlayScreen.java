package net.brinevio.bukaDEMO;

import mojo.Fonts;
import mojo.Platform;
import mojo.RenderState;

/**
 * The round being played. Each step it moves the background and its entities, lets entities that
 * meet hear each other, and starts the next spawn group once the last one is gone. A touch charges
 * a shot at the finger and the release launches it. Leaving it opens the pause menu; quitting
 * there ends the round into the results.
 */
public final class PlayScreen extends Screen
{
	/**
	 * The spawn group the round starts with; each group names the one after it.
	 */
	private static final int FIRST_GROUP = 170;

	/**
	 * The spinning stage marker (a LevelScreen) that crosses the screen when a stage starts.
	 */
	private static final int STAGE_MARKER = 160;

	/**
	 * Steps played in this round.
	 */
	int time;
	Player player;

	private Entity[] entities = new Entity[64];
	private int entityCount;
	private ScrollingBackground background;
	private Tween flash;
	private SpawnGroup group;
	private ShotSprite shot;

	private final GameData data;
	private int crashes;
	private long playedMillis;
	private long enteredAt;

	private MenuScreen pauseMenu;
	private boolean quit;
	private boolean ended;

	private TextRenderer scoreLabel;
	private int shownScore = -1;
	private TextRenderer pointsLabel;
	private int pointsX;
	private int pointsY;
	private int pointsTime;

	PlayScreen()
	{
		player = new Player(Game.width / 2 << 16, Game.height << 16);
		// Rounds are journeys (mode 0); the results screen shows this data.
		data = GameData.primary;
		GameData.instance = data;
		data.currentScore = 0;
		data.journeyStage = 0;
		data.bukasLost = 0;
	}

	/**
	 * Resets the entity and puts it into play. Entities added while the others step take their
	 * first step on the next one.
	 */
	final void addEntity(Entity entity)
	{
		entity.onReset();
		entity.active = 1;
		if (entityCount == entities.length)
		{
			Entity[] grown = new Entity[entityCount * 2];
			System.arraycopy(entities, 0, grown, 0, entityCount);
			entities = grown;
		}
		entities[entityCount++] = entity;
	}

	/**
	 * Takes the entity out of play at once; its slot is freed at the end of the step.
	 */
	final void removeEntity(Entity entity)
	{
		entity.active = 0;
	}

	/**
	 * Events from units: 20 when a buka (kind 2) has left the screen, 30 when a rock (kind 5) has.
	 */
	final void postEvent(int what, int arg1, int arg2, int arg3)
	{
		if (what == 20)
		{
			data.bukasLost++;
			flash.start(160, 0, 20);
		}
		else if (what == 30)
		{
			crashes++;
		}
	}

	/**
	 * Shows the points a shot scored at (x, y), pixels, for a moment.
	 */
	final void showPoints(int points, int x, int y)
	{
		if (points > 0)
		{
			pointsLabel.setText("+" + points, 16);
			pointsX = x;
			pointsY = y;
			pointsTime = 30;
		}
	}

	/**
	 * Opens the pause menu over the round; its ok button ends the round.
	 */
	public final void showPauseMenu()
	{
		if (shot != null)
		{
			removeEntity(shot);
			shot = null;
		}
		pauseMenu = new MenuScreen(0, new String[] {localize("PAUSED"), localize("End this round?")});
		pauseMenu.setListener(this);
		GameMain.instance.pushScreen(pauseMenu);
	}

	@Override
	public final void handleEvent(int what, Object source, Object data)
	{
		// The menu has already started the fade back here; the round ends once it is in.
		if (source == pauseMenu && what == 1)
		{
			quit = true;
		}
	}

	@Override
	public final void loadAssets()
	{
		if (background == null)
		{
			background = new ScrollingBackground();
			background.createBuffers();
			background.setSpeed(1);
			flash = new Tween();
			scoreLabel = Fonts.get(2).createLabel();
			pointsLabel = Fonts.get(2).createLabel();
		}
	}

	@Override
	public final void onEnter()
	{
		enteredAt = Platform.getTimeMillis();
		if (quit && !ended)
		{
			endRound();
		}
	}

	@Override
	public final void onLeave()
	{
		playedMillis += Platform.getTimeMillis() - enteredAt;
	}

	@Override
	public final void unload()
	{
		if (ended)
		{
			scoreLabel.dispose();
			pointsLabel.dispose();
		}
	}

	private void endRound()
	{
		ended = true;
		// The stage marker is one shared unit: it leaves play with the rest, or the next round skips it.
		for (int i = 0; i < entityCount; i++)
		{
			entities[i].active = 0;
		}
		Game game = Game.instance;
		data.currentScore = game.score;
		data.baddiesSmashedExtra = game.baddieHits;
		// Upgraded shots eat the pieces the baddies break into (and catch the chasers).
		data.greenPiecesEatenExtra = game.shotHits - game.baddieHits;
		data.crashesExtra = crashes;
		data.playTime += (int)(playedMillis / 1000);
		data.endRound();

		ResultScreen results = new ResultScreen();
		results.nextScreen = nextScreen;
		GameMain.instance.setScreen(results);
	}

	@Override
	public final void tick()
	{
		if (quit)
		{
			return;
		}
		Game.instance.tick++;
		time++;
		background.step();
		flash.step();
		if (pointsTime > 0)
		{
			pointsTime--;
		}

		int count = entityCount;
		for (int i = 0; i < count; i++)
		{
			Entity entity = entities[i];
			if (entity.active != 0)
			{
				entity.step();
			}
		}
		collide();

		int kept = 0;
		for (int i = 0; i < entityCount; i++)
		{
			if (entities[i].active != 0)
			{
				entities[kept++] = entities[i];
			}
		}
		for (int i = kept; i < entityCount; i++)
		{
			entities[i] = null;
		}
		entityCount = kept;

		if (group == null)
		{
			startGroup(FIRST_GROUP);
		}
		else
		{
			group.update();
			// A stage is done when its units are gone and none has been seen for 30 steps.
			if (group.activeCount == 0 && time - group.lastVisibleTime > 30)
			{
				data.journeyStage++;
				startGroup(group.nextId);
			}
		}
	}

	private void startGroup(int id)
	{
		group = (SpawnGroup)Resources.get(id);
		group.start();
		Unit marker = (Unit)Resources.get(STAGE_MARKER);
		if (!marker.isActive())
		{
			marker.spawn(group, Game.width + 30 << 16, Game.height / 2 << 16, -2 << 16, 0, 0);
			addEntity(marker);
		}
	}

	/**
	 * Entity a hears entity b (a.onMessage(3, b)) when their bounds meet and a's mask (high half of
	 * collision) has a bit of b's category (low half). Entities added meanwhile (fragments) meet
	 * others from the next step on.
	 */
	private void collide()
	{
		int count = entityCount;
		for (int i = 0; i < count; i++)
		{
			Entity a = entities[i];
			int mask = a.collision >>> 16;
			if (a.active == 0 || mask == 0)
			{
				continue;
			}
			for (int j = 0; j < count && a.active != 0; j++)
			{
				Entity b = entities[j];
				if (b != a && b.active != 0 && (mask & b.getCategory()) != 0
						&& a.left <= b.right && b.left <= a.right
						&& a.top <= b.bottom && b.top <= a.bottom)
				{
					a.onMessage(3, b);
				}
			}
		}
	}

	@Override
	public final void render()
	{
		Sound.setBlendMode(RenderState.instance, 0);
		background.draw();
		for (int i = 0; i < entityCount; i++)
		{
			Entity entity = entities[i];
			if (entity.active != 0)
			{
				entity.draw();
			}
		}
		flash.draw();

		int score = Game.instance.score;
		if (score != shownScore)
		{
			shownScore = score;
			scoreLabel.setText(String.valueOf(score), 0);
		}
		Platform.getRenderer().setColor(-1);
		scoreLabel.draw(8, 8, 0);
		if (pointsTime > 0)
		{
			// The points rise while they fade out.
			Platform.getRenderer().setColor(pointsTime * 255 / 30 << 24 | 0xFFFF00);
			pointsLabel.draw(pointsX, pointsY - (30 - pointsTime), 16 | 32);
		}
	}

	@Override
	public final void onKey(int keyCode)
	{
		// The back and menu keys pause the round instead of leaving it.
		if (keyCode == 20 || keyCode == 19)
		{
			showPauseMenu();
		}
	}

	@Override
	public final void onPointerPressed(int x, int y)
	{
		if (shot == null)
		{
			shot = (ShotSprite)Entity.obtain(11);
			shot.moveTo(x << 16, y << 16);
			addEntity(shot);
		}
	}

	@Override
	public final void onPointerDragged(int x, int y)
	{
		if (shot != null)
		{
			shot.moveTo(x << 16, y << 16);
		}
	}

	@Override
	public final void onPointerReleased(int x, int y)
	{
		if (shot != null)
		{
			shot.launch(x << 16, y << 16, 0, 0);
			shot = null;
		}
	}
}
