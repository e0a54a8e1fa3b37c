package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Host;
import mojo.DataReader;

/**
 * The round: from the hub's Play entry through a hit to the results, the pause menu on
 * leaving, and the rules the round rests on.
 */
@RunWith(RobolectricTestRunner.class)
public final class PlayTest {

	private final Host host = new Host();

	// ---- the round, through the launcher's host

	/** The hub's Play entry; the round's data are written back only when it ends. */
	private PlayScreen play() throws Exception {
		host.start();
		host.until(HubScreen.class, 600);
		host.tap(267, 62);
		return host.until(PlayScreen.class, 200);
	}

	@Test
	public void roundFromPlayEntryThroughHitToResults() throws Exception {
		PlayScreen play = play();
		GameData data = GameData.primary;
		int smashed = data.baddiesSmashed;
		int played = data.playTime;
		host.frames(50);
		Unit target = units(play, 0).get(0);
		int y = target.posY;
		Object background = Host.get(play, "background");
		Object offset = Host.get(background, "offset");
		host.frames(10);
		assertTrue("units move", target.posY > y);
		assertNotEquals("the background scrolls", offset, Host.get(background, "offset"));

		// Held for the drag's 11 frames the shot charges past level 8; the baddie moves 1 px a step.
		int x = target.posX >> 16;
		y = (target.posY >> 16) + 12;
		host.drag(x, y, x, y);
		host.frames(25);
		assertFalse(target.isActive());
		int score = Game.instance.score;
		assertTrue(host.describe(), score >= 10);
		// The baddie broke into fragments that fly off.
		List<Unit> fragments = units(play, 1);
		assertTrue(fragments.size() >= 2);
		int fx = fragments.get(0).posX;
		host.frames(2);
		assertTrue(fragments.get(0).posX != fx);

		host.key(4);
		assertTrue(host.until(MenuScreen.class, 100).toString(), host.describe().contains("PAUSED"));
		host.tap(506, 292);
		host.until(ResultScreen.class, 200);
		host.frames(30);
		assertEquals(score, data.currentScore);
		assertTrue(data.bestScore >= score);
		assertEquals(smashed + 1, data.baddiesSmashed);
		assertTrue(data.playTime > played);
		String shown = host.describe();
		assertTrue(shown, shown.contains("CURRENT SCORE\"\n   \"" + score + "\""));
		host.tap(28, 292);
		host.until(HubScreen.class, 200);
	}

	@Test
	public void leavingPausesTheRoundResumeReturnsQuitEnds() throws Exception {
		PlayScreen play = play();
		GameData data = GameData.primary;
		int playTime = data.playTime;
		int crashes = data.crashes;
		long played = -System.currentTimeMillis();
		host.frames(70);
		// A finger is down, charging a shot, when the app is left.
		host.touch(MotionEvent.ACTION_DOWN, 200, 200);
		host.frames(3);
		ShotSprite charging = (ShotSprite)Host.get(play, "shot");
		assertNotNull(charging);
		host.leave();
		host.until(MenuScreen.class, 100);
		played += System.currentTimeMillis();
		assertTrue(host.describe().contains("End this round?"));
		assertFalse("the charging shot is dropped", charging.isActive());
		int tick = Game.instance.tick;
		host.frames(180);
		assertEquals("the round stands still while paused", tick, Game.instance.tick);

		host.tap(28, 292);
		assertSame(play, host.until(PlayScreen.class, 100));
		played -= System.currentTimeMillis();
		host.frames(10);
		assertTrue(Game.instance.tick > tick);
		host.touch(MotionEvent.ACTION_UP, 200, 200);
		assertNull(Host.get(play, "shot"));

		// Two rocks and a buka went by before the player quits.
		play.postEvent(30, 0, 0, 0);
		play.postEvent(30, 0, 0, 0);
		play.postEvent(20, 0, 0, 0);
		host.leave();
		host.until(MenuScreen.class, 100);
		played += System.currentTimeMillis();
		host.tap(506, 292);
		host.until(ResultScreen.class, 200);
		assertEquals(crashes + 2, data.crashes);
		assertEquals(1, data.bukasLost);
		// Over a second played and 3 s paused: only the play counts.
		int seconds = data.playTime - playTime;
		assertTrue("play time " + seconds + " of " + played + " ms", seconds >= 1 && seconds * 1000 <= played + 1000);
	}

	// ---- the rules, on a round of their own (no splash, steps driven directly)

	@Test
	public void collisionNeedsMaskBitOfCategoryAndMeetingBounds() throws Exception {
		PlayScreen play = round();
		// setCollision(category, mask); bounds left, top, right, bottom in pixels.
		Probe a = probe(play, 1, 2, 100, 200, 120, 220);
		Probe touching = probe(play, 2, 0, 120, 220, 140, 240);
		Probe mutual = probe(play, 2, 1, 110, 210, 115, 215);
		Probe otherCategory = probe(play, 4, 0, 100, 200, 120, 220);
		Probe rightOf = probe(play, 2, 0, 121, 200, 130, 210);
		Probe below = probe(play, 2, 0, 100, 221, 120, 230);
		Probe removed = probe(play, 2, 0, 100, 200, 120, 220);
		play.removeEntity(removed);
		play.tick();
		assertEquals(Arrays.asList(touching, mutual), a.heard);
		assertEquals(Arrays.asList(a), mutual.heard);
		for (Probe p : new Probe[] {touching, otherCategory, rightOf, below, removed}) {
			assertTrue(p.heard.isEmpty());
		}
	}

	@Test
	public void explosionFansFragmentsCappedByGroupAndDropsFromTable() throws Exception {
		PlayScreen play = round();
		SpawnGroup group = new SpawnGroup();
		// Heading right at 4 px a step: fragments leave at half that, 68629 (about 60 degrees) apart
		// around the heading; at rest they leave at 1 px a step.
		boolean[] sizes = new boolean[4];
		for (int i = 0; i < 24; i++) {
			int before = units(play, 1).size();
			Unit parent = unit(play, group, 150, 200, 160, i % 2 == 0 ? 4 << 16 : 0, 0);
			parent.explode(false, true, false);
			assertFalse(parent.isActive());
			List<Unit> fragments = units(play, 1).subList(before, units(play, 1).size());
			int n = fragments.size();
			sizes[n] = true;
			double speed = i % 2 == 0 ? 2 : 1;
			for (int k = 0; k < n; k++) {
				double vx = (Integer)Host.get(fragments.get(k), "velocityX") / 65536.0;
				double vy = (Integer)Host.get(fragments.get(k), "velocityY") / 65536.0;
				assertEquals(speed, Math.hypot(vx, vy), 0.01);
				assertEquals((k - (n - 1) / 2.0) * 68629 / 65536, Math.atan2(vy, vx), 0.01);
			}
			for (Unit f : fragments) {
				play.removeEntity(f);
			}
			group.update();
		}
		assertTrue("2 or 3 fragments", sizes[2] && sizes[3] && !sizes[0] && !sizes[1]);

		// The group holds 20 at most: with 19 and 20 in it, one fragment and none.
		for (int expected = 1; expected >= 0; expected--) {
			SpawnGroup full = new SpawnGroup();
			for (int i = 0; i < 19 - expected; i++) {
				full.add((Unit)Entity.obtain(151));
			}
			int before = units(play, 1).size();
			unit(play, full, 150, 200, 160, 0, 0).explode(false, true, false);
			assertEquals(expected, units(play, 1).size() - before);
			assertEquals(20, full.activeCount);
		}

		// A quarter of the baddies drop a bonus from table 93 (weights 3 and 1: kinds 4 and 6);
		// kind 6 (category 4) also hears units (mask 8).
		int[] drops = new int[7];
		int count = 0;
		// drops leave in any direction: some upwards, some downwards
		int[] heading = new int[2];
		for (int i = 0; i < 400; i++) {
			int before = (Integer)Host.get(play, "entityCount");
			unit(play, group, 150, 200, 160, 0, 0).explode(false, false, true);
			Entity[] all = (Entity[])Host.get(play, "entities");
			for (int k = before + 1; k < (Integer)Host.get(play, "entityCount"); k++) {
				Unit drop = (Unit)all[k];
				drops[drop.kind]++;
				count++;
				heading[(Integer)Host.get(drop, "velocityY") < 0 ? 0 : 1]++;
				assertEquals(drop.kind == 6 ? 0x80004 : 4, drop.collision);
			}
			play.tick();
			group.update();
		}
		assertEquals(count, drops[4] + drops[6]);
		assertTrue("drops " + count, count > 60 && count < 140);
		assertTrue(Arrays.toString(drops), drops[4] > drops[6] && drops[6] > 0);
		assertTrue(Arrays.toString(heading), heading[0] > 10 && heading[1] > 10);
	}

	@Test
	public void comboBonusCountsBaddiesHitInOneShotAndChasersTurn() throws Exception {
		PlayScreen play = round();
		SpawnGroup group = new SpawnGroup();
		Game game = Game.instance;
		// An upgraded shot at (200, 200) reaches 45 px: two baddies, a piece and a buka in reach,
		// a baddie out of it. 10 + 10 + 5 + 0 points and the bonus 5 * 2 * 1.
		Unit a = unit(play, group, 150, 190, 200, 0, 0);
		Unit b = unit(play, group, 150, 230, 210, 0, 0);
		Unit piece = unit(play, group, 151, 160, 215, 0, 0);
		Unit buka = unit(play, group, 152, 205, 230, 0, 0);
		Unit far = unit(play, group, 150, 300, 200, 0, 0);
		double toPlayer = Math.atan2(Game.height - 230, Game.width / 2 - 205);
		shoot(play, 200, 200);
		assertFalse(a.isActive() || b.isActive() || piece.isActive());
		assertTrue(far.isActive());
		assertEquals(4, game.shotHits);
		assertEquals(2, game.baddieHits);
		assertEquals(35, game.score);
		// The buka chases the player (middle of the bottom edge) at 3 px a step.
		assertTrue(buka.isActive());
		double vx = (Integer)Host.get(buka, "velocityX") / 65536.0;
		double vy = (Integer)Host.get(buka, "velocityY") / 65536.0;
		assertEquals(3, Math.hypot(vx, vy), 0.01);
		assertEquals(toPlayer, Math.atan2(vy, vx), 0.2);
		assertFalse(buka.chaseTarget());

		// Three baddies: 30 + 30; one: 10 + 0; none: 0. (The group drops its gone units each step.)
		group.update();
		unit(play, group, 150, 420, 120, 0, 0);
		unit(play, group, 150, 440, 130, 0, 0);
		unit(play, group, 150, 410, 140, 0, 0);
		shoot(play, 425, 130);
		assertEquals(35 + 60, game.score);
		group.update();
		unit(play, group, 150, 80, 250, 0, 0);
		shoot(play, 85, 255);
		assertEquals(35 + 60 + 10, game.score);
		shoot(play, 480, 280);
		assertEquals(35 + 60 + 10, game.score);
	}

	@Test
	public void weightedPickFollowsWeights() throws Exception {
		host.start();
		// Weights 0, 2, 0, 1 over pieces (kind 1), baddies (0), bukas (2) and kind 4.
		WeightedPicker picker = picker("4\n0\n151\n2\n150\n0\n152\n1\n153\n");
		int[] kinds = new int[7];
		for (int i = 0; i < 3000; i++) {
			Unit unit = (Unit)picker.pick();
			assertNotSame(Resources.get(150), unit);
			kinds[unit.kind]++;
		}
		assertEquals(0, kinds[1] + kinds[2]);
		assertEquals(2000, kinds[0], 150);
		assertEquals(1000, kinds[4], 150);
		assertNull(picker("0\n").pick());
		assertNull(picker("2\n0\n150\n0\n151\n").pick());
	}

	// ---- helpers

	/** A round of its own after the start, its first step taken (first group, stage marker). */
	private PlayScreen round() throws Exception {
		host.start();
		PlayScreen play = Game.newRound();
		play.loadAssets();
		play.tick();
		return play;
	}

	private static Unit unit(PlayScreen play, SpawnGroup group, int id, int x, int y, int vx, int vy) {
		Unit unit = (Unit)Entity.obtain(id);
		unit.spawn(group, x << 16, y << 16, vx, vy, 0);
		play.addEntity(unit);
		group.add(unit);
		return unit;
	}

	/** An upgraded shot (level 15) launched at (x, y), stepped until it has scored. */
	private static void shoot(PlayScreen play, int x, int y) {
		ShotSprite shot = (ShotSprite)Entity.obtain(11);
		play.addEntity(shot);
		shot.launchAt(x << 16, y << 16, 0, 0);
		for (int i = 0; i < 40 && shot.isActive(); i++) {
			play.tick();
		}
		assertFalse(shot.isActive());
	}

	private static List<Unit> units(PlayScreen play, int kind) throws Exception {
		List<Unit> out = new ArrayList<>();
		Entity[] all = (Entity[])Host.get(play, "entities");
		for (Entity e : all) {
			if (e instanceof Unit && e.isActive() && ((Unit)e).kind == kind) {
				out.add((Unit)e);
			}
		}
		return out;
	}

	private static WeightedPicker picker(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		WeightedPicker picker = new WeightedPicker();
		picker.load(new DataReader(data, 0, data.length));
		return picker;
	}

	private static Probe probe(PlayScreen play, int category, int mask, int left, int top, int right, int bottom) {
		Probe probe = new Probe();
		play.addEntity(probe);
		probe.setCollision(category, mask);
		probe.left = left;
		probe.top = top;
		probe.right = right;
		probe.bottom = bottom;
		return probe;
	}

	/** Records what it hears. */
	private static final class Probe extends Entity {
		final List<Object> heard = new ArrayList<>();

		@Override
		public void onMessage(int what, Object data) {
			if (what == 3) {
				heard.add(data);
			}
		}
	}
}
