package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Host;
import mojo.Image;
import mojo.Rect;

/**
 * The hub's screens as the launcher drives them (results, help, more games, the menu, status
 * messages and keys), and the rules of the screens' own event handling.
 */
@RunWith(RobolectricTestRunner.class)
public final class ScreensTest {

	private final Host host = new Host();
	private ServerSocket silent;

	@After
	public void tearDown() throws Exception {
		if (silent != null) {
			silent.close();
		}
		System.clearProperty("bukademo.server");
	}

	private void hub() throws Exception {
		host.start();
		host.until(HubScreen.class, 600);
	}

	private static String row(String label, String value) {
		return "\"" + label + "\"\n   \"" + value + "\"\n";
	}

	private static Group root(Object screen) {
		return (Group) ((BaseScreen) screen).stage.getChild(0);
	}

	@Test
	public void resultsShowTheGameDataOfTheModePlayedLast() throws Exception {
		hub();
		GameData data = GameData.primary;
		data.bestScore = 1200;
		data.currentScore = 300;
		data.playTime = 3 * 3600 + 25 * 60 + 10;
		data.baddiesSmashed = 7;
		data.baddiesSmashedExtra = 2;
		data.greenPiecesEaten = 4;
		data.greenPiecesEatenExtra = 1;
		data.journeyStage = 3;
		data.bukasLost = 2;
		GameData.instance = data;
		host.tap(267, 110);
		host.until(ResultScreen.class, 60);
		String shown = host.describe();
		assertTrue(shown, shown.contains(row("BEST SCORE EVER", "1200")));
		assertTrue(shown, shown.contains(row("PLAYTIME", "3h 25m")));
		assertTrue(shown, shown.contains(row("CURRENT SCORE", "300")));
		assertTrue(shown, shown.contains(row("BADDIES SMASHED", "9")));
		assertTrue(shown, shown.contains(row("GREEN PIECES EATEN", "5")));
		assertTrue(shown, shown.contains(row("JOURNEY TRAVELLED", "30%")));
		assertTrue(shown, shown.contains(row("BUKA LOST", "2")));
		assertFalse(shown, shown.contains("CRASHES"));

		host.tap(28, 292);
		host.until(HubScreen.class, 60);
		GameData.secondary.crashes = 3;
		GameData.secondary.crashesExtra = 1;
		GameData.instance = GameData.secondary;
		host.tap(267, 110);
		host.until(ResultScreen.class, 60);
		shown = host.describe();
		assertTrue(shown, shown.contains(row("CRASHES", "4")));
		assertFalse(shown, shown.contains("JOURNEY"));
		GameData.instance = GameData.primary;
	}

	@Test
	public void helpShowsTextAndLinksAndATappedLinkOpensItsUrl() throws Exception {
		hub();
		host.tap(267, 254);
		ItemListScreen help = host.until(ItemListScreen.class, 60);
		Group frame = root(help);
		List<String> texts = new ArrayList<String>();
		List<Button> links = new ArrayList<Button>();
		for (int i = 0; i < frame.getChildCount(); i++) {
			Command child = frame.getChild(i);
			if (child instanceof ListItem) {
				texts.add(((ListItem) child).getText());
			} else {
				links.add((Button) child);
			}
		}
		// the heading, then the text block without its blank line, each line wrapped to the frame
		assertEquals("Help", texts.get(0));
		assertEquals(5, texts.size());
		assertEquals("Press back to pause the game.", texts.get(4));
		for (String text : texts) {
			assertFalse(TextUtil.isBlank(text));
		}
		assertEquals(2, links.size());
		assertEquals("Buka website", ((ListItem) links.get(0).getChild(0)).getText());
		assertEquals("Privacy policy", ((ListItem) links.get(1).getChild(0)).getText());

		for (Button link : links) {
			// tapped inside the row, clear of the back button in the bottom left corner
			Rect r = link.getBounds();
			host.tap(r.x + r.width - 3, r.y + 3);
			assertEquals(link.getTag(), String.valueOf(host.nextStartedActivity().getData()));
		}
		assertSame(help, host.screen());
		host.key(4);
		host.until(HubScreen.class, 60);
	}

	private static String label(Object screen) throws Exception {
		return ((mojo.TextRendererImpl) Host.get(screen, "textRenderer")).getText();
	}

	private static int loadedCovers(CoverFlowScreen screen) throws Exception {
		int ready = 0;
		for (Image cover : (Image[]) Host.get(screen, "covers")) {
			if (cover != null && cover.isReady()) {
				ready++;
			}
		}
		return ready;
	}

	@Test
	public void moreGamesMovesByDragAndKeysAndOpensTheCentreCover() throws Exception {
		hub();
		host.tap(267, 206);
		CoverFlowScreen flow = host.until(CoverFlowScreen.class, 60);
		assertEquals(4, loadedCovers(flow));
		Image[] shown = ((Image[]) Host.get(flow, "covers")).clone();
		assertEquals("Buka Racer - race the baddies", label(flow));
		host.drag(400, 100, 200, 100);
		host.frames(20);
		assertEquals("Buka Puzzle - match the pieces", label(flow));
		host.key(22);
		host.frames(20);
		assertEquals("Buka Space - smash them in orbit", label(flow));
		host.key(21);
		host.frames(20);
		assertEquals("Buka Puzzle - match the pieces", label(flow));

		host.tap(267, 100);
		assertEquals("http://127.0.0.1:8642/games/buka-puzzle", String.valueOf(host.nextStartedActivity().getData()));
		// the download command in the bottom right corner opens the same page
		host.tap(506, 292);
		assertEquals("http://127.0.0.1:8642/games/buka-puzzle", String.valueOf(host.nextStartedActivity().getData()));

		host.tap(28, 292);
		host.until(HubScreen.class, 60);
		assertEquals(0, loadedCovers(flow));
		for (Image cover : shown) {
			assertFalse(cover.isReady());
		}
		host.tap(267, 206);
		assertSame(flow, host.until(CoverFlowScreen.class, 60));
		assertEquals(4, loadedCovers(flow));
	}

	@Test
	public void menuScreenWrapsItsLabelsAndSkipsBlankOnes() throws Exception {
		// its buttons and the result handed to the play screen: PlayTest's pause menu
		hub();
		StringBuilder longLabel = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			longLabel.append("word ").append(i).append(' ');
		}
		final List<Integer> results = new ArrayList<Integer>();
		MenuScreen menu = new MenuScreen(0, new String[] {longLabel.toString().trim(), " ", "Short"});
		menu.setListener((what, source, data) -> results.add(what));
		GameMain.instance.pushScreen(menu);
		host.until(MenuScreen.class, 60);
		Group frame = root(menu);
		assertEquals(2, frame.getChildCount());
		String wrapped = ((ListItem) frame.getChild(0)).getText();
		assertTrue(wrapped, wrapped.indexOf('\n') > 0);
		for (String line : wrapped.split("\n")) {
			assertTrue(line, mojo.Fonts.get(10).stringWidth(line) <= frame.getBounds().width);
		}
		assertEquals(longLabel.toString().trim(), wrapped.replace('\n', ' '));
		assertEquals("Short", ((ListItem) frame.getChild(1)).getText());
		// the back key leaves it without a result
		host.key(4);
		host.until(HubScreen.class, 60);
		assertEquals("[]", results.toString());
	}

	private void online(String server) throws Exception {
		System.setProperty("bukademo.server", server);
		host.tap(267, 158);
		host.until(OnlineMenuScreen.class, 60);
	}

	@Test
	public void statusMessagesAndBackKeys() throws Exception {
		hub();
		// menu key (19) on the hub: no next screen, it stays
		host.key(82);
		assertTrue(host.screen() instanceof HubScreen);
		host.tap(267, 110);
		host.until(ResultScreen.class, 60);
		host.key(82);
		host.until(HubScreen.class, 60);

		// (a failure message dismissed by a tap: OnlineTest.serverStoppedShowsConnectionFailed)
		// a server that never answers: the busy message blocks leaving for 500 frames
		silent = new ServerSocket(0);
		online("http://127.0.0.1:" + silent.getLocalPort());
		assertTrue(host.describe(), host.describe().contains("\"Connecting...\""));
		host.key(4);
		host.frames(5);
		assertTrue(host.screen() instanceof OnlineMenuScreen);
		GameMain.frameCount += 500;
		host.key(4);
		host.until(HubScreen.class, 60);

		// back on the hub leaves the app
		host.key(4);
		assertTrue(host.activity.isFinishing());
	}

	private static int cover(CoverFlowScreen flow) throws Exception {
		return (Integer) Host.get(flow, "targetPosition") >> 16;
	}

	/** The covers glide to the target over the next frames. */
	private static void settle(CoverFlowScreen flow) {
		for (int i = 0; i < 64; i++) {
			flow.update();
		}
	}

	private static void swipe(CoverFlowScreen flow, int x1, int x2) {
		flow.onPointerPressed(x1, 100);
		flow.onPointerDragged((x1 + x2) / 2, 100);
		flow.onPointerReleased(x2, 100);
		settle(flow);
	}

	@Test
	public void coverFlowAndStatusMessageInputRules() throws Exception {
		host.start();
		CoverFlowScreen flow = (CoverFlowScreen) Resources.get(HubScreen.COVER_FLOW);
		flow.loadAssets();
		// a move of 3 px is still a tap: the centre cover's page opens
		flow.onPointerPressed(300, 100);
		flow.onPointerDragged(298, 101);
		flow.onPointerReleased(298, 101);
		assertEquals("http://127.0.0.1:8642/games/buka-racer", String.valueOf(host.nextStartedActivity().getData()));
		assertEquals(1, cover(flow));
		// a drag snaps to the nearest cover: 150 px is one more, 90 px back is none
		swipe(flow, 300, 150);
		assertEquals(2, cover(flow));
		swipe(flow, 300, 390);
		assertEquals(2, cover(flow));
		// the ends hold, for drags and keys
		swipe(flow, 500, -300);
		assertEquals(3, cover(flow));
		flow.onKeyPressed(18);
		assertEquals(3, cover(flow));
		for (int i = 0; i < 4; i++) {
			flow.onKeyPressed(17);
		}
		settle(flow);
		assertEquals(0, cover(flow));
		swipe(flow, 100, 400);
		assertEquals(0, cover(flow));
		// the bottom 64 px are the command bar: no cover moves, no page opens off its buttons
		swipe(flow, 300, 100);
		flow.onPointerPressed(300, 300);
		flow.onPointerDragged(100, 300);
		flow.onPointerReleased(100, 300);
		assertEquals(1, cover(flow));
		assertNull(host.nextStartedActivity());

		// a second message keeps the screen's own stage under it; popStage brings that back
		BaseScreen screen = new BaseScreen();
		screen.loadAssets();
		FocusGroup own = screen.stage;
		screen.show("Busy", true);
		screen.show("Still busy", true);
		assertSame(own, screen.screen.getBackground());
		screen.popStage();
		assertSame(own, screen.stage);
		screen.popStage();
		assertSame(own, screen.stage);
		// a failure is not dismissed by its back button, only by a tap elsewhere
		Screen next = new Screen();
		screen.nextScreen = next;
		screen.show("Failed", false);
		screen.onPointerPressed(28, 292);
		screen.onPointerReleased(28, 292);
		assertNotSame(next, Host.get(GameMain.instance, "toScreen"));
		screen.onPointerPressed(200, 100);
		screen.onPointerReleased(200, 100);
		assertSame(next, Host.get(GameMain.instance, "toScreen"));
	}
}
