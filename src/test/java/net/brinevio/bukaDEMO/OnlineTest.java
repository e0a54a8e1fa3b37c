/*
 * Drives the online screens through the launcher's Host against a GameServer and checks both what
 * the screens show and what the server recorded. Before each test, point starts a server and puts
 * its address in the system property bukademo.server; stopServer stops whichever server is current
 * at the end. Other devices are played by player, which posts straight to the server's /connect,
 * /signin and /submit paths, and post also reads answers back, such as the /friends rows. waitFor
 * steps frames until a condition holds.
 */
package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Host;
import server.GameServer;

/**
 * The online screens from the hub's Online entry against the game-server stand-in, the
 * failure paths with the server stopped, and GameService's request and answer rules.
 */
@RunWith(RobolectricTestRunner.class)
public final class OnlineTest {

	private final Host host = new Host();
	/**
	 * Replaced by point when a test starts a new server, so stopServer always stops the latest
	 * one.
	 */
	private GameServer server = new GameServer();
	private String base;

	@Before
	public void startServer() throws Exception {
		point(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---- the screens

	@Test
	public void onlineMenuConnectsSignsInAndSignsOut() throws Exception {
		String rival = player("rival", "Rival");
		hub();
		// This tap is the hub's Online entry, the same tap that menu makes.
		host.tap(267, 158);
		host.until(OnlineMenuScreen.class, 200);
		assertTrue(host.describe(), host.describe().contains("\"Connecting...\""));
		waitFor(() -> GameService.instance.isSignedIn());
		String menu = host.describe();
		for (String item : new String[] {"Share", "Friends", "Leaderboard", "Profile", "Sign out"}) {
			assertTrue(menu, menu.contains('"' + item + '"'));
		}
		String own = GameService.instance.getUserName();
		// In the rival's /friends answer the field after the own user's two names is 1 while
		// signed in and is expected to become 0 after Sign out; the next field holds the score
		// (500 in the friends test).
		assertTrue(post("/friends", rival, "table=0").contains("|" + own + "|" + own + "|1|0|0"));

		tap("Sign out");
		host.until(HubScreen.class, 200);
		assertFalse(GameService.instance.isSignedIn());
		// Polled, as the server may see the sign-out only some frames after the hub is back.
		waitFor(() -> post("/friends", rival, "table=0").contains("|" + own + "|" + own + "|0|0|0"));
	}

	@Test
	public void friendsSendsThePendingScoreListsFriendsAndOpensTheirShare() throws Exception {
		String rival = player("rival", "Rival", 300);
		// Ghost connects, scores 50 and signs out, so the list is expected to show it as Offline
		// with an INVITE instead of a score.
		post("/signout", player("ghost", "Ghost", 50), "");
		menu();
		// Set before Friends opens; the screen sends it as the pending score, which is why
		// hasPendingScore(0) is false and the rival sees 500.
		GameData.primary.currentScore = 500;
		tap("Friends");
		host.until(OnlineScoreScreen.class, 200);
		waitFor(() -> host.describe().contains("\"Ghost\""));
		String list = host.describe();
		String own = GameService.instance.getUserName();
		assertTrue(list, list.contains("\"Rival\"\n     \"Online, Level 1\"\n     \"300\""));
		assertTrue(list, list.contains("\"Ghost\"\n     \"Offline\"\n     \"INVITE\""));
		assertFalse("the own row is left out", list.contains('"' + own + '"'));
		assertFalse(GameService.hasPendingScore(0));
		assertTrue(post("/friends", rival, "table=0").contains("|" + own + "|" + own + "|1|500|0"));

		// More points than the rival: the challenge (20); offline: the invite (22).
		tap("Rival");
		ShareScreen share = host.until(ShareScreen.class, 200);
		// assertSame holds because Resources caches each id, so the screen shown is the very
		// object of resource 20.
		assertSame(Resources.get(20), share);
		assertEquals("Rival", share.title);
		// Key code 4 is Android's back key.
		host.key(4);
		host.until(OnlineScoreScreen.class, 200);
		tap("Ghost");
		share = host.until(ShareScreen.class, 200);
		assertSame(Resources.get(22), share);
		assertEquals("Ghost", share.title);
		host.key(4);
		host.until(OnlineScoreScreen.class, 200);
	}

	@Test
	public void leaderboardShowsRowsAndHeaderTapsFetchTableAndPeriod() throws Exception {
		player("rival", "Rival", 300, 90);
		menu();
		// Table 0 holds 400 against the rival's 300, so the own row comes first; table 1 holds 0,
		// so the own row is absent there while the rival's 90 leads.
		GameData.primary.currentScore = 400;
		GameData.secondary.currentScore = 0;
		tap("Leaderboard");
		ScoreScreen board = host.until(ScoreScreen.class, 200);
		waitFor(() -> host.describe().contains("\"Rival\""));
		String own = GameService.instance.getUserName();
		String rows = host.describe();
		assertTrue(rows, rows.contains("\"1\"\n   \"" + own + "\"\n   \"Level 1\"\n   \"400\"\n   \"2\"\n   \"Rival\""));
		// The own row has a color of its own; other rows keep -1.
		assertEquals(-16711936, Host.get(item(own), "color"));
		assertEquals(-1, Host.get(item("Rival"), "color"));

		tap("Arcade");
		waitFor(() -> host.describe().contains("\"1\"\n   \"Rival\"\n   \"Level 1\"\n   \"90\""));
		// A header tap sets the table (score) or the period (rank) and fetches again; the chosen
		// header is drawn in -1 and the other one in -4473925.
		assertEquals(1, board.score);
		assertFalse(host.describe().contains("\"" + own + "\""));
		assertEquals(-1, Host.get(item("Arcade"), "color"));
		tap("Today");
		waitFor(() -> item("Today") != null && Integer.valueOf(-1).equals(Host.get(item("Today"), "color")));
		assertEquals(1, board.rank);
		assertEquals(-4473925, Host.get(item("All Time"), "color"));
		assertTrue(host.describe().contains("\"Rival\""));
	}

	@Test
	public void profileRenamesThroughTheDialogAndReopensItOnATakenName() throws Exception {
		String rival = player("rival", "Rival", 300);
		menu();
		GameData.primary.currentScore = 600;
		String own = GameService.instance.getUserName();
		tap("Profile");
		host.until(ProfileScreen.class, 200);
		waitFor(() -> host.describe().contains("\"" + own + "\""));
		tap("Profile");
		String dialog = host.dialogText();
		assertNotNull("createNameDialog opens the text-input dialog", dialog);
		assertTrue(dialog, dialog.contains("[Edit Name]") && dialog.contains("[" + own + "]"));

		// "rival" is expected to be refused although another device signed in as "Rival" with
		// different case, and the name stays unchanged.
		host.type("rival");
		host.press("OK");
		waitFor(() -> host.dialogText() != null);
		assertTrue(host.dialogText(), host.dialogText().contains("[This username is not available]"));
		assertEquals(own, GameService.instance.getUserName());

		// a character outside the BMP goes out as one UTF-8 sequence
		String neo = "Neo\uD83D\uDE00";
		host.type(neo);
		host.press("OK");
		waitFor(() -> host.describe().contains("\"" + neo + "\""));
		assertEquals(neo, GameService.instance.getUserName());
		// The rival's friend list carries the new name, showing that the server stored the whole
		// character.
		assertTrue(post("/friends", rival, "table=0").contains("|" + neo + "|" + neo + "|"));
		// the closed dialog no longer holds the input: back leaves
		tapButton(1);
		host.until(OnlineMenuScreen.class, 200);
	}

	@Test
	public void shareShowsThePreviewPostsItAndMovesOn() throws Exception {
		menu();
		String own = GameService.instance.getDisplayName();
		tap("Share");
		ShareScreen share = host.until(ShareScreen.class, 200);
		String preview = host.describe();
		assertTrue(preview, preview.contains("\"" + own + " is playing Buka!\""));
		assertTrue(preview, preview.contains("\"" + own + " is smashing baddies in Buka. Come and play!\""));
		assertTrue(preview, preview.contains("\"Play Buka with " + own + "\""));

		// Button 1 sends the post; "Sending Post..." shows straight after the tap, before the
		// server answers.
		tapButton(1);
		assertTrue(host.describe().contains("\"Sending Post...\""));
		host.until(OnlineMenuScreen.class, 200);
		// The server's private list of posts; in each array, index 0 holds the author, 5 the
		// message text and 6 the link title checked here.
		List<?> posts = (List<?>)Host.get(server, "posts");
		assertEquals(1, posts.size());
		String[] post = (String[])posts.get(0);
		assertEquals(own, post[0]);
		assertEquals(share.messageText, post[5]);
		assertEquals("Play Buka with " + own, post[6]);
	}

	// ---- failure paths and the client's rules

	@Test
	public void serverStoppedShowsConnectionFailed() throws Exception {
		// Stopped before the hub opens, so the very first connect fails.
		server.stop();
		hub();
		host.tap(267, 158);
		host.until(OnlineMenuScreen.class, 200);
		waitFor(() -> host.describe().contains("\"Connection Failed\""));
		assertFalse(GameService.instance.isConnected());

		// A tap dismisses the message; with the server back the menu signs in; stopped again,
		// the leaderboard fails and the session is dropped so the next step connects anew.
		point(new GameServer());
		host.tap(267, 150);
		host.until(HubScreen.class, 200);
		host.tap(267, 158);
		host.until(OnlineMenuScreen.class, 200);
		waitFor(() -> GameService.instance.isSignedIn());
		server.stop();
		tap("Leaderboard");
		host.until(ScoreScreen.class, 200);
		waitFor(() -> host.describe().contains("\"Connection Failed\""));
		assertFalse(GameService.instance.isConnected());
	}

	@Test
	public void gameServiceReportsEachAnswerOnALaterFrame() throws Exception {
		hub();
		GameService service = GameService.instance;
		List<Integer> events = new ArrayList<>();
		service.addListener((what, source, data) -> events.add(what));

		// Without a session only connect goes out; the failure comes on the next frame.
		service.fetchScores(0, 0);
		assertTrue(events.isEmpty());
		host.frames(1);
		assertEquals(List.of(17), events);

		// A second connect while one is under way sends nothing: one answer.
		events.clear();
		service.connect();
		service.connect();
		waitFor(() -> events.contains(2));
		host.frames(10);
		assertEquals(List.of(2), events);
		// Six bytes: the five letters and the '\n' that ends the line; signIn then uses this
		// restored name.
		service.restoreOptions(new mojo.DataReader("Saved\n".getBytes(StandardCharsets.UTF_8), 0, 6));
		service.signIn();
		waitFor(() -> events.contains(12));
		assertEquals("Saved", service.getUserName());

		// A score the server took is not pending any more; sending again reports 3 at once.
		GameData.primary.currentScore = 700;
		service.submitScore(0);
		waitFor(() -> events.contains(4));
		assertFalse(GameService.hasPendingScore(0));
		events.clear();
		service.submitScore(0);
		host.frames(1);
		assertEquals(List.of(3), events);

		// A restarted server no longer knows the session: failure, and connect is due again.
		server.stop();
		point(new GameServer());
		events.clear();
		service.fetchRankings(0, 0);
		waitFor(() -> events.contains(5));
		// The failed request also drops the session, so connect has to be called again.
		assertFalse(service.isConnected());
		service.connect();
		waitFor(() -> events.contains(2));
		assertTrue(service.isConnected());
	}

	// ---- helpers

	private void point(GameServer s) throws Exception {
		server = s;
		// start(0) returns the port the server listens on, which goes into every URL.
		base = "http://127.0.0.1:" + s.start(0);
		System.setProperty("bukademo.server", base);
	}

	private void hub() throws Exception {
		host.start();
		host.until(HubScreen.class, 600);
	}

	private void menu() throws Exception {
		hub();
		host.tap(267, 158);
		host.until(OnlineMenuScreen.class, 200);
		waitFor(() -> GameService.instance.isSignedIn());
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 frames; the final assert prints the screen description when the condition
		// never held.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			host.frames(1);
		}
		assertTrue(host.describe(), condition.call());
	}

	/** Another device of the game: connected, signed in as name, with scores for tables 0, 1... */
	private String player(String device, String name, int... scores) throws Exception {
		// The session id is the second line of the /connect answer.
		String session = post("/connect", null, "game=buka&version=1&device=" + device).split("\n")[1];
		post("/signin", session, "name=" + name);
		for (int table = 0; table < scores.length; table++) {
			// Zero scores are skipped, so that player has no score at all on that table.
			if (scores[table] > 0) {
				post("/submit", session, "table=" + table + "&score=" + scores[table]);
			}
		}
		return session;
	}

	private String post(String path, String session, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The session field comes first when given; player's /connect is the only call made
			// without one.
			out.write(((session == null ? "" : "session=" + session + "&") + form).getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a refused request fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private void tap(String text) throws Exception {
		mojo.Rect r = item(text).getBounds();
		// Taps the middle of the item's bounds.
		host.tap(r.x + r.width / 2, r.y + r.height / 2);
	}

	private void tapButton(int id) throws Exception {
		mojo.Rect r = find((Group)Host.get(host.screen(), "stage"), null, id).getBounds();
		host.tap(r.x + r.width / 2, r.y + r.height / 2);
	}

	private ListItem item(String text) throws Exception {
		return (ListItem)find((Group)Host.get(host.screen(), "stage"), text, 0);
	}

	/**
	 * Searches depth-first in child order: with text it matches a ListItem of that text, otherwise
	 * a Button with that id; the first match wins and null means none was found.
	 */
	private static Command find(Group group, String text, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			Command child = group.getChild(i);
			if (text != null ? child instanceof ListItem && text.equals(((ListItem)child).getText())
				: child instanceof Button && child.getId() == id) {
				return child;
			}
			Command found = child instanceof Group ? find((Group)child, text, id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
