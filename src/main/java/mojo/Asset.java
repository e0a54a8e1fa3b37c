package mojo;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of an asset read by Platform.readAsset.
 */
public final class Asset {

  private byte[] data;
  private final int offset;
  private final int length;

  Asset(final byte[] data, final int offset, final int length) {
    this.data = data;
    this.offset = offset;
    this.length = length;
  }

  /**
   * The UTF-8 text split on '\n'. A '\r' before the '\n' is dropped, and a final '\n' ends the last
   * entry instead of starting an empty one.
   */
  public final String[] getStrings() {
    String text = new String(data, offset, length, StandardCharsets.UTF_8);
    if (text.endsWith("\n")) {
      text = text.substring(0, text.length() - 1);
    }
    final String[] lines = text.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].endsWith("\r")) {
        lines[i] = lines[i].substring(0, lines[i].length() - 1);
      }
    }
    return lines;
  }

  /**
   * A reader over the bytes, one value a line; it keeps them after release.
   */
  public final DataReader getReader() {
    return new DataReader(data, offset, length);
  }

  /**
   * Drops the bytes; the asset is not used afterwards.
   */
  public final void release() {
    data = null;
  }
}
