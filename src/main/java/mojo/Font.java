package mojo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import net.brinevio.bukaDEMO.TextRenderer;

/**
 * An Android typeface at one size, in logical units. Fonts.get hands them out.
 */
public final class Font {

  /**
   * White, anti-aliased; TextRendererImpl draws its text with it.
   */
  private final Paint paint;
  /**
   * Distance from the top of a line to its baseline.
   */
  final int ascent;
  private final int height;

  Font(final int size, final int style) {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
    paint.setTextSize(size);
    paint.setColor(Color.WHITE);
    final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    ascent = -metrics.ascent;
    height = metrics.descent - metrics.ascent;
  }

  /**
   * Height of one line.
   */
  public final int getHeight() {
    return height;
  }

  public final int stringWidth(final String text) {
    return (int)Math.ceil(paint.measureText(text));
  }

  /**
   * Puts a '\n' in place of the space before each word that would make its line wider than
   * width. Line breaks already in the text stay; a single word wider than width keeps a line of
   * its own.
   */
  public final String wrap(final int width, final String text) {
    final StringBuilder out = new StringBuilder(text.length());
    int lineStart = 0;
    int lastSpace = -1;
    for (int i = 0, n = text.length(); i <= n; i++) {
      final char c = i < n ? text.charAt(i) : '\n';
      if (c == ' ' || c == '\n') {
        // lastSpace is the last space before i, so at most one break is needed here.
        if (lastSpace > lineStart && stringWidth(text.substring(lineStart, i)) > width) {
          out.append(text, lineStart, lastSpace).append('\n');
          lineStart = lastSpace + 1;
        }
        if (c == '\n') {
          out.append(text, lineStart, Math.min(i + 1, n));
          lineStart = i + 1;
        } else {
          lastSpace = i;
        }
      }
    }
    return out.toString();
  }

  public final TextRenderer createLabel() {
    return new TextRendererImpl(this);
  }

  public final Paint getPaint() {
    return paint;
  }

}
