package mojo;

import android.graphics.Typeface;

/**
 * The game's fonts by number. 0 is the default of Platform.createTextRenderer; the others as the
 * screens use them: 1 menu items, 2 button labels, 3 titles and table headers, 4 text and list
 * lines, 6 table rows, 7 friend list, 8 results, 10 message and share text (5 and 9 are spares).
 */
public final class Fonts {

  private static final int[] sizes = new int[] {16, 24, 18, 22, 14, 14, 14, 16, 18, 12, 16};
  private static final int[] styles = new int[] {
    Typeface.NORMAL, Typeface.BOLD, Typeface.BOLD, Typeface.BOLD, Typeface.NORMAL, Typeface.BOLD,
    Typeface.NORMAL, Typeface.NORMAL, Typeface.NORMAL, Typeface.NORMAL, Typeface.NORMAL
  };
  private static final Font[] fonts = new Font[sizes.length];

  /**
   * Created on first use and kept.
   */
  public static Font get(final int n) {
    Font font = fonts[n];
    if (font == null) {
      font = new Font(sizes[n], styles[n]);
      fonts[n] = font;
    }
    return font;
  }

}
