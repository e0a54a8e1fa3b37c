package net.brinevio.bukaDEMO;

import mojo.Font;

/**
 * What LeaderboardView shows: the header rows (ids with labels, values with valueLabels, the
 * selected one of each), the score rows (entries) and the fonts and colours.
 */
public final class ListStyle {
	public ScoreEntry[] entries;
	public int[] ids;
	public String[] labels;
	public int[] values;
	public String[] valueLabels;
	public int selectedScore;
	public int selectedRank;
	public Font headerFont;
	public Font rowFont;
	public int pointsColor;
	public int ownColor;
	public int otherColor;
	public int selectedColor;
	public int unselectedColor;
	public boolean showPoints;
}
