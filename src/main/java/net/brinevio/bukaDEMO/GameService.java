package net.brinevio.bukaDEMO;

import java.util.ArrayList;

import mojo.Listener;
import mojo.Platform;
import mojo.TextBuffer;

/**
 * Client of the game's online service. Every call sends one form POST to the server named by the
 * system property "bukademo.server" (default http://127.0.0.1:8642) and returns at once; the
 * outcome reaches the listeners on the game thread as handleEvent(event, GameService.instance,
 * data):
 * 1 connect failed, 2 connected, 11 sign-in failed, 12 signed in, 3 score not sent, 4 score sent,
 * 17 scores failed, 18 scores (ScoreEntry[]), 5 rankings or profile update failed, 6 rankings
 * (ScoreEntry[]), 9 name not available, 10 name changed, 15 friends failed, 16 friends
 * (ScoreEntry[]), 13 post failed, 14 posted. Sign-out reports nothing. The protocol is described
 * in stubs/server/GameServer.java.
 */
public final class GameService implements ConnectionListener {
    public static GameService instance;

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8642"; // NON-NLS

    // Request kinds (ConnectionRequest.type), which index PATHS and FAILED.
    private static final int CONNECT = 0;
    private static final int SIGN_IN = 1;
    private static final int SIGN_OUT = 2;
    private static final int SUBMIT = 3;
    private static final int SCORES = 4;
    private static final int RANKINGS = 5;
    private static final int FRIENDS = 6;
    private static final int PROFILE = 7;
    private static final int POST = 8;

    private static final String[] PATHS = {
        "/connect", "/signin", "/signout", "/submit", "/scores", "/rankings", "/friends", "/profile", "/post" // NON-NLS
    };
    // The event each kind reports when it fails; sign-out reports none.
    private static final int[] FAILED = { 1, 11, 0, 3, 17, 5, 15, 5, 13 };

    // The last score the server took: its mode and its value. A later round that ends on the
    // very same score is therefore not sent again.
    private static int sentMode = -1;
    private static int sentScore;

    private final String gameID;
    private final String appID;
    private final String hardware;
    private final String version;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    private String session;
    private boolean signedIn;
    private boolean connecting;
    private boolean signingIn;
    private String userName;
    private String displayName;

    // The score in flight, marked sent when the server takes it.
    private int submitMode;
    private int submitScore;

    public GameService(String gameID, String appID, String hardware, String version) {
        this.gameID = gameID;
        this.appID = appID;
        this.hardware = hardware;
        this.version = version;
        instance = this;
    }

    /**
     * Takes the saved options record (record 4, null when nothing was saved). Its first line is
     * the user name this client had (Options writes GameService.instance.getUserName()); it is
     * shown until the server answers and offered as the wanted name when this device signs in
     * for the first time, so a restarted server gives the player the same name back.
     */
    public final void restoreOptions(mojo.DataReader record) {
        if (record != null) {
            String name = record.readString();
            if (name != null && name.length() > 0) {
                userName = name;
                displayName = name;
            }
        }
    }

    public final void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public final boolean isConnected() {
        return session != null;
    }

    public final boolean isSignedIn() {
        return signedIn;
    }

    public final String getUserName() {
        return userName == null ? "" : userName;
    }

    public final String getDisplayName() {
        return displayName == null ? getUserName() : displayName;
    }

    /**
     * The name that replaces ${actor} in shared texts: the one who posts.
     */
    public final String getActorName() {
        return getDisplayName();
    }

    /**
     * A second connect while one is under way sends nothing; its answer tells every listener.
     */
    public final void connect() {
        if (!connecting) {
            connecting = true;
            TextBuffer form = new TextBuffer();
            form.append("game="); // NON-NLS
            UrlUtils.urlEncode(form, gameID);
            param(form, "app", appID); // NON-NLS
            param(form, "hardware", hardware); // NON-NLS
            param(form, "version", version); // NON-NLS
            param(form, "device", Platform.getUdid()); // NON-NLS
            request(CONNECT, form);
        }
    }

    public final void signIn() {
        if (!signingIn) {
            signingIn = true;
            TextBuffer form = form();
            param(form, "name", getUserName()); // NON-NLS
            request(SIGN_IN, form);
        }
    }

    /**
     * Signed out at once; the server is told in the background and nothing is reported.
     */
    public final void signOut() {
        signedIn = false;
        if (session != null) {
            request(SIGN_OUT, form());
        }
    }

    /**
     * Sends the pending score of the given game mode (its GameData's currentScore); without one,
     * event 3 follows.
     */
    public final void submitScore(int mode) {
        if (!hasPendingScore(mode)) {
            post(FAILED[SUBMIT]);
        } else {
            submitMode = mode;
            submitScore = dataOf(mode).currentScore;
            TextBuffer form = form();
            param(form, "table", String.valueOf(mode)); // NON-NLS
            param(form, "score", String.valueOf(submitScore)); // NON-NLS
            request(SUBMIT, form);
        }
    }

    /**
     * The friends list (event 16): every player of the game on the server, this one included
     * (isOwn), with points = best score in the table; score = level when online, 0 offline.
     */
    public final void requestFriends(int table) {
        TextBuffer form = form();
        param(form, "table", String.valueOf(table)); // NON-NLS
        request(FRIENDS, form);
    }

    /**
     * The top of the table for the period (event 18), with this player's row added below when it
     * is not among them.
     */
    public final void fetchScores(int table, int period) {
        request(SCORES, tableForm(table, period));
    }

    /**
     * The rows around this player's rank in the table for the period (event 6).
     */
    public final void fetchRankings(int table, int period) {
        request(RANKINGS, tableForm(table, period));
    }

    /**
     * Renames the player: event 10 when done (getUserName gives the new name), 9 when the name is
     * taken or not allowed.
     */
    public final void updateProfile(String name) {
        TextBuffer form = form();
        param(form, "name", name); // NON-NLS
        request(PROFILE, form);
    }

    /**
     * Posts a share; title names the player it is for (null or empty: this player's own wall).
     */
    public final void postShare(String title, String caption, String description, String tags, String message, String linkText, String url, String json) {
        TextBuffer form = form();
        param(form, "title", title); // NON-NLS
        param(form, "caption", caption); // NON-NLS
        param(form, "description", description); // NON-NLS
        param(form, "tags", tags); // NON-NLS
        param(form, "message", message); // NON-NLS
        param(form, "link", linkText); // NON-NLS
        param(form, "url", url); // NON-NLS
        param(form, "json", json); // NON-NLS
        request(POST, form);
    }

    /**
     * A ScoreEntry's score is the player's level; label null shows it as "Level n".
     */
    public static String formatScore(String label, int score) {
        if (label == null) {
            label = Platform.localize("Level");
        }
        return label + " " + score;
    }

    /**
     * A friend's status line: "Online, Level n".
     */
    public static String formatStatus(String status, int score) {
        return status + ", " + formatScore(null, score);
    }

    /**
     * True when the game data of that mode (primary for 0, secondary for 1) holds a last-round
     * score that the server has not taken yet.
     */
    public static boolean hasPendingScore(int mode) {
        GameData data = dataOf(mode);
        return data.currentScore > 0 && !(mode == sentMode && data.currentScore == sentScore);
    }

    private static GameData dataOf(int mode) {
        return mode == 0 ? GameData.primary : GameData.secondary;
    }

    /**
     * The leaderboard screens ask with their table (= game mode): a table has a score worth
     * sending when it has a pending one.
     */
    public static boolean isValidScore(int table) {
        return hasPendingScore(table);
    }

    public final void connectionFinished(Connection connection, int status, String answer) {
        int type = connection.getRequest().type;
        if (type == CONNECT) {
            connecting = false;
        } else if (type == SIGN_IN) {
            signingIn = false;
        }
        String[] lines = status == 200 && answer != null ? TextUtil.split("\r\n", answer) : new String[0];
        String result = lines.length > 0 ? lines[0] : null;
        if ("ok".equals(result)) { // NON-NLS
            switch (type) {
            case CONNECT:
                session = lines[1];
                signedIn = false;
                notifyListeners(2, null);
                break;
            case SIGN_IN:
                signedIn = true;
                setNames(lines);
                notifyListeners(12, null);
                break;
            case SUBMIT:
                sentMode = submitMode;
                sentScore = submitScore;
                notifyListeners(4, null);
                break;
            case SCORES:
                notifyListeners(18, readEntries(lines));
                break;
            case RANKINGS:
                notifyListeners(6, readEntries(lines));
                break;
            case FRIENDS:
                notifyListeners(16, readEntries(lines));
                break;
            case PROFILE:
                setNames(lines);
                notifyListeners(10, null);
                break;
            case POST:
                notifyListeners(14, null);
                break;
            default:
                break;
            }
        } else if (type == PROFILE && ("taken".equals(result) || "invalid".equals(result))) { // NON-NLS
            notifyListeners(9, null);
        } else {
            // No answer at all, or a session the server no longer knows: the next step connects
            // again.
            if (result == null || "error session".equals(result)) { // NON-NLS
                session = null;
                signedIn = false;
            }
            if (type != SIGN_OUT) {
                notifyListeners(FAILED[type], null);
            }
        }
    }

    private void setNames(String[] lines) {
        userName = lines[1];
        displayName = lines[2];
    }

    /**
     * Rows are rank|name|displayName|score|points|own.
     */
    private static ScoreEntry[] readEntries(String[] lines) {
        ScoreEntry[] entries = new ScoreEntry[lines.length - 1];
        for (int i = 1; i < lines.length; i++) {
            String[] fields = TextUtil.split("|", lines[i]);
            ScoreEntry entry = new ScoreEntry();
            entry.rank = Integer.parseInt(fields[0]);
            entry.name = fields[1];
            entry.displayName = fields[2];
            entry.score = Integer.parseInt(fields[3]);
            entry.points = Integer.parseInt(fields[4]);
            entry.isOwn = "1".equals(fields[5]);
            entries[i - 1] = entry;
        }
        return entries;
    }

    private TextBuffer form() {
        TextBuffer form = new TextBuffer();
        form.append("session="); // NON-NLS
        if (session != null) {
            UrlUtils.urlEncode(form, session);
        }
        return form;
    }

    private TextBuffer tableForm(int table, int period) {
        TextBuffer form = form();
        param(form, "table", String.valueOf(table)); // NON-NLS
        param(form, "period", String.valueOf(period)); // NON-NLS
        return form;
    }

    private static void param(TextBuffer form, String name, String value) {
        form.append('&').append(name).append('=');
        if (value != null) {
            UrlUtils.urlEncode(form, value);
        }
    }

    /**
     * Without a session only connect goes out; anything else fails on the next frame.
     */
    private void request(int type, TextBuffer form) {
        if (type != CONNECT && session == null) {
            if (type == SIGN_IN) {
                signingIn = false;
            }
            post(FAILED[type]);
        } else {
            String server = System.getProperty("bukademo.server", DEFAULT_SERVER); // NON-NLS
            ConnectionRequest request = new ConnectionRequest(server + PATHS[type], form.toString(), type);
            Platform.createConnection(request, this).start();
        }
    }

    /**
     * Reports an event on the next frame, so that a caller never hears of it inside its own call.
     */
    private void post(final int event) {
        Platform.postRunnable(new Runnable() {
            public void run() {
                notifyListeners(event, null);
            }
        });
    }

    private void notifyListeners(int event, Object data) {
        // A copy, as listeners may leave while being told.
        Listener[] targets = listeners.toArray(new Listener[listeners.size()]);
        for (int i = 0; i < targets.length; i++) {
            targets[i].handleEvent(event, this, data);
        }
    }
}
