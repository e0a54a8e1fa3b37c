package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game's online server, which is not part of this project: a small HTTP server
 * (JDK com.sun.net.httpserver) on 127.0.0.1 that keeps users, sessions, scores and posts in
 * memory and computes every answer from what it was sent. It speaks the protocol of
 * net.brinevio.bukaDEMO.GameService, which finds it through the system property
 * bukademo.server (default http://127.0.0.1:8642).
 *
 * Requests: POST, body application/x-www-form-urlencoded (UTF-8). Answers: HTTP 200,
 * text/plain UTF-8, lines separated by '\n'; the first line is the result: "ok", "taken",
 * "invalid" or "error <reason>" (reason "session" = unknown session: connect again). An unknown
 * path or a method other than POST gets 404 / 405.
 *
 *   /connect  game, app, hardware, version, device -> ok, session
 *             (game, version and device must be non-empty; device identifies the player)
 *   /signin   session, name -> ok, name, displayName. The device's user is created on its first
 *             sign-in, named `name` when that is allowed and free, else "Player<n>"; the user is
 *             online until /signout.
 *   /signout  session -> ok (the user is offline)
 *   /submit   session, table, score -> ok (score > 0; needs a signed-in user)
 *   /scores   session, table, period -> ok, rows: the top 10 of the table, then the session's
 *             own row when it is not among them
 *   /rankings session, table, period -> ok, rows: own rank -5 .. +5 (the top 10 without an own
 *             score)
 *   /friends  session, table -> ok, rows: every user of the game, own included, online ones
 *             first, then by points. score = level when online, else 0; points = all-time best.
 *   /profile  session, name -> ok, name, displayName | taken (another user of the game has it,
 *             case ignored) | invalid (blank, longer than 20, or holding '|' or a line break)
 *   /post     session, title, caption, description, tags, message, link, url, json -> ok, id
 *             (needs a signed-in user and a message or a caption; title = the user it is for)
 *
 * Rows: rank|name|displayName|score|points|own. rank is zero-based; points is the user's best
 * score in the table within the period; score is the user's level, 1 + (scores submitted) / 5;
 * own is 1 for the session's user, else 0. Tables are any int (the game uses its modes); periods:
 * 0 all time, 1 today (the last 24 hours), 2 this week (the last 7 days); others: "error period".
 * A user's displayName equals its name here.
 */
public final class GameServer {

  private static final long DAY = 24L * 60 * 60 * 1000;
  private static final long[] PERIODS = { 0, DAY, 7 * DAY }; // all time, today, this week (ScoreListScreen's ids)

  private static final class User {
    String game, device, name, displayName;
    boolean online;
    int plays;
  }

  private static final class Score {
    User user;
    int table, value;
    long time;
  }

  /** A user's best score of one table in one period, as a row is built from it. */
  private static final class Row {
    User user;
    int points;
    long time;
  }

  private final Map<String, String[]> sessions = new HashMap<>(); // token -> game, device
  private final List<User> users = new ArrayList<>();
  private final List<Score> scores = new ArrayList<>();
  private final List<String[]> posts = new ArrayList<>(); // from, and the fields as sent
  private HttpServer http;
  private int sessionCount;

  /** Returns the port listened on; port 0 picks a free one. */
  public synchronized int start(final int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::exchange);
    http.start();
    return http.getAddress().getPort();
  }

  public synchronized void stop() {
    if (http != null) {
      http.stop(0);
      http = null;
    }
  }

  private void exchange(final HttpExchange ex) throws IOException {
    int code = 200;
    String answer = null;
    if (!"POST".equals(ex.getRequestMethod())) {
      code = 405;
    } else {
      final Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      answer = answer(ex.getRequestURI().getPath(), form);
      if (answer == null) {
        code = 404;
      }
    }
    final byte[] body = (answer == null ? "" : answer + "\n").getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> parse(final String body) {
    final Map<String, String> form = new HashMap<>();
    for (final String pair : body.split("&")) {
      final int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  private synchronized String answer(final String path, final Map<String, String> form) {
    if ("/connect".equals(path)) {
      if (blank(form.get("game")) || blank(form.get("version")) || blank(form.get("device"))) {
        return "error request";
      }
      final String token = "s" + ++sessionCount + "-" + Integer.toHexString(form.get("device").hashCode());
      sessions.put(token, new String[] { form.get("game"), form.get("device") });
      return "ok\n" + token;
    }
    if (!List.of("/signin", "/signout", "/submit", "/scores", "/rankings", "/friends", "/profile", "/post").contains(path)) {
      return null;
    }
    final String[] session = sessions.get(form.get("session"));
    if (session == null) {
      return "error session";
    }
    final String game = session[0];
    User user = find(game, session[1]);
    if ("/signin".equals(path)) {
      if (user == null) {
        user = new User();
        user.game = game;
        user.device = session[1];
        final String wanted = form.get("name");
        user.name = valid(wanted) && holder(game, wanted) == null ? wanted.trim() : freeName(game);
        user.displayName = user.name;
        users.add(user);
      }
      user.online = true;
      return "ok\n" + user.name + "\n" + user.displayName;
    }
    if ("/scores".equals(path) || "/rankings".equals(path)) {
      final int period = number(form.get("period"));
      if (period < 0 || period >= PERIODS.length) {
        return "error period";
      }
      final List<Row> rows = standings(game, number(form.get("table")), PERIODS[period]);
      int own = -1;
      for (int i = 0; i < rows.size(); i++) {
        if (rows.get(i).user == user) {
          own = i;
        }
      }
      final StringBuilder out = new StringBuilder("ok");
      final int first = "/rankings".equals(path) && own >= 0 ? Math.max(0, own - 5) : 0;
      final int end = Math.min(rows.size(), "/rankings".equals(path) && own >= 0 ? own + 6 : 10);
      for (int i = first; i < end; i++) {
        row(out, i, rows.get(i).user, rows.get(i).user.plays / 5 + 1, rows.get(i).points, user);
      }
      if (own >= end) {
        row(out, own, user, user.plays / 5 + 1, rows.get(own).points, user);
      }
      return out.toString();
    }
    if (user == null) {
      return "error signin";
    }
    switch (path) {
      case "/signout":
        user.online = false;
        return "ok";
      case "/submit": {
        final Score score = new Score();
        score.user = user;
        score.table = number(form.get("table"));
        score.value = number(form.get("score"));
        score.time = System.currentTimeMillis();
        if (score.value <= 0) {
          return "error score";
        }
        scores.add(score);
        user.plays++;
        return "ok";
      }
      case "/friends": {
        final int table = number(form.get("table"));
        final List<User> list = new ArrayList<>();
        for (final User other : users) {
          if (other.game.equals(game)) {
            list.add(other);
          }
        }
        list.sort(Comparator.comparing((User u) -> !u.online)
          .thenComparing(u -> -best(u, table)).thenComparing(u -> u.name.toLowerCase()));
        final StringBuilder out = new StringBuilder("ok");
        for (int i = 0; i < list.size(); i++) {
          final User other = list.get(i);
          row(out, i, other, other.online ? other.plays / 5 + 1 : 0, best(other, table), user);
        }
        return out.toString();
      }
      case "/profile": {
        final String name = form.get("name");
        if (!valid(name)) {
          return "invalid";
        }
        final User holder = holder(game, name);
        if (holder != null && holder != user) {
          return "taken";
        }
        user.name = name.trim();
        user.displayName = user.name;
        return "ok\n" + user.name + "\n" + user.displayName;
      }
      default: { // "/post"
        if (blank(form.get("message")) && blank(form.get("caption"))) {
          return "error post";
        }
        posts.add(new String[] { user.name, form.get("title"), form.get("caption"), form.get("description"),
          form.get("tags"), form.get("message"), form.get("link"), form.get("url"), form.get("json") });
        return "ok\n" + posts.size();
      }
    }
  }

  /** Each user's best score of the table since now - window (window 0: all time), best first. */
  private List<Row> standings(final String game, final int table, final long window) {
    final long since = window == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - window;
    final Map<User, Row> best = new HashMap<>();
    for (final Score score : scores) {
      if (score.table == table && score.time >= since && score.user.game.equals(game)) {
        final Row row = best.computeIfAbsent(score.user, u -> new Row());
        if (row.user == null || score.value > row.points) {
          row.user = score.user;
          row.points = score.value;
          row.time = score.time;
        }
      }
    }
    final List<Row> rows = new ArrayList<>(best.values());
    rows.sort(Comparator.comparingInt((Row r) -> -r.points).thenComparingLong(r -> r.time)
      .thenComparing(r -> r.user.name.toLowerCase()));
    return rows;
  }

  private int best(final User user, final int table) {
    int result = 0;
    for (final Score score : scores) {
      if (score.user == user && score.table == table) {
        result = Math.max(result, score.value);
      }
    }
    return result;
  }

  private static void row(final StringBuilder out, final int rank, final User user, final int score, final int points, final User own) {
    out.append('\n').append(rank).append('|').append(user.name).append('|').append(user.displayName)
      .append('|').append(score).append('|').append(points).append('|').append(user == own ? 1 : 0);
  }

  private User find(final String game, final String device) {
    for (final User user : users) {
      if (user.game.equals(game) && user.device.equals(device)) {
        return user;
      }
    }
    return null;
  }

  private User holder(final String game, final String name) {
    for (final User user : users) {
      if (user.game.equals(game) && user.name.equalsIgnoreCase(name.trim())) {
        return user;
      }
    }
    return null;
  }

  private String freeName(final String game) {
    int n = users.size() + 1;
    while (holder(game, "Player" + n) != null) {
      n++;
    }
    return "Player" + n;
  }

  private static boolean valid(final String name) {
    return !blank(name) && name.trim().length() <= 20 && name.indexOf('|') < 0 && name.indexOf('\n') < 0
      && name.indexOf('\r') < 0;
  }

  private static boolean blank(final String s) {
    return s == null || s.trim().isEmpty();
  }

  private static int number(final String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (final RuntimeException e) {
      return -1;
    }
  }
}
