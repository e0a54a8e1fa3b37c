/*
 * One leaderboard row as LeaderboardView shows it; isOwn picks the row colour.
 */
package net.brinevio.bukaDEMO;

public final class ScoreEntry {
    public String name;
    public String displayName;
    public int score;
    public int rank;
    public int points;
    public boolean isOwn;
}
