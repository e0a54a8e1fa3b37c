package mojo;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;

/**
 * Reads through the asset's file stream with a read-ahead buffer. The stream opened last is
 * current; flush() drops its read-ahead so the next read goes to the file again.
 */
final class FileAssetStream extends AssetStream {

  static FileAssetStream current;

  private FileInputStream in;
  private final byte[] buffer = new byte[4096];
  private int bufferPos;
  private int bufferEnd;

  FileAssetStream(final AssetFileDescriptor asset) {
    super(asset);
    try {
      in = new FileInputStream(asset.getFileDescriptor());
      in.getChannel().position(asset.getStartOffset());
    } catch (final Exception ignore) {
      in = null;
    }
    current = this;
  }

  @Override
  public final int read(final byte[] dest, final int offset, final int count) {
    if (bufferPos == bufferEnd) {
      final int remaining = getLength() - position;
      if (in == null || remaining <= 0) {
        return -1;
      }
      bufferPos = 0;
      bufferEnd = 0;
      try {
        final int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
        if (read <= 0) {
          return -1;
        }
        bufferEnd = read;
      } catch (final Exception ignore) {
        return -1;
      }
    }
    final int n = Math.min(count, bufferEnd - bufferPos);
    System.arraycopy(buffer, bufferPos, dest, offset, n);
    bufferPos += n;
    position += n;
    return n;
  }

  /**
   * Moves the file back over the bytes read ahead and not yet returned, and empties the buffer.
   */
  final void flush() {
    if (in != null && bufferPos < bufferEnd) {
      try {
        in.getChannel().position(asset.getStartOffset() + position);
      } catch (final Exception ignore) {
      }
    }
    bufferPos = 0;
    bufferEnd = 0;
  }

  @Override
  public final void close() {
    if (current == this) {
      current = null;
    }
    if (in != null) {
      try {
        in.close();
      } catch (final Exception ignore) {
      }
    }
    super.close();
  }
}
