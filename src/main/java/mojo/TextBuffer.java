package mojo;

/**
 * A growable text buffer whose appends return the buffer, so they chain.
 */
public final class TextBuffer {

  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  private char[] chars;
  private int length;

  public TextBuffer() {
    this(16);
  }

  public TextBuffer(final int capacity) {
    chars = new char[Math.max(capacity, 1)];
  }

  private void ensureCapacity(final int needed) {
    if (needed > chars.length) {
      final char[] grown = new char[Math.max(needed, chars.length * 2)];
      System.arraycopy(chars, 0, grown, 0, length);
      chars = grown;
    }
  }

  /**
   * null appends "null".
   */
  public final TextBuffer append(final String text) {
    final String s = String.valueOf(text);
    return append(s, 0, s.length());
  }

  /**
   * Appends the chars of text from start up to, not including, end.
   */
  public final TextBuffer append(final String text, final int start, final int end) {
    ensureCapacity(length + end - start);
    text.getChars(start, end, chars, length);
    length += end - start;
    return this;
  }

  public final TextBuffer append(final char c) {
    ensureCapacity(length + 1);
    chars[length++] = c;
    return this;
  }

  /**
   * Appends the low byte of value as two upper-case hex digits: 0xC3 gives "C3", 10 gives "0A".
   */
  public final TextBuffer appendHex(final int value) {
    ensureCapacity(length + 2);
    chars[length++] = HEX_DIGITS[value >> 4 & 0xF];
    chars[length++] = HEX_DIGITS[value & 0xF];
    return this;
  }

  @Override
  public final String toString() {
    return new String(chars, 0, length);
  }
}
