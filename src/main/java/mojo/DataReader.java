package mojo;

import java.nio.charset.StandardCharsets;

/**
 * Reads a UTF-8 text record with one value a line; RecordWriter writes the same format.
 */
public final class DataReader {

  private final byte[] data;
  private final int end;
  private int position;

  public DataReader(final byte[] data, final int offset, final int length) {
    this.data = data;
    this.position = offset;
    this.end = offset + length;
  }

  /**
   * The next line parsed as a decimal int; surrounding blanks are ignored.
   */
  public final int readInt() {
    final String line = readString();
    try {
      return Integer.parseInt(line.trim());
    } catch (final NumberFormatException e) {
      throw new IllegalStateException("DataReader: not a number: \"" + line + "\""); // NON-NLS
    }
  }

  /**
   * Same as readInt; the value is a small number.
   */
  public final int readByte() {
    return readInt();
  }

  /**
   * The next line as it is, without its '\n' (or "\r\n"); an empty line gives "".
   */
  public final String readString() {
    if (position >= end) {
      throw new IllegalStateException("DataReader: no more data"); // NON-NLS
    }
    int lineEnd = position;
    while (lineEnd < end && data[lineEnd] != '\n') {
      lineEnd++;
    }
    final int next = lineEnd + 1;
    if (lineEnd > position && data[lineEnd - 1] == '\r') {
      lineEnd--;
    }
    final String line = new String(data, position, lineEnd - position, StandardCharsets.UTF_8);
    position = next;
    return line;
  }

  /**
   * The lines up to a line that is exactly "." (or to the end of the data), joined with '\n'.
   */
  public final String readText() {
    final TextBuffer text = new TextBuffer();
    boolean first = true;
    while (position < end) {
      final String line = readString();
      if (".".equals(line)) {
        break;
      }
      if (!first) {
        text.append('\n');
      }
      text.append(line);
      first = false;
    }
    return text.toString();
  }
}
