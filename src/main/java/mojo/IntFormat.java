package mojo;

/**
 * Appends numbers to a TextBuffer.
 */
public final class IntFormat {

  private IntFormat() {
  }

  /**
   * Appends value in decimal, with a '-' when negative.
   */
  public static void append(final TextBuffer out, final int value) {
    out.append(Integer.toString(value));
  }
}
