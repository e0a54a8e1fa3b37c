package mojo;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads the asset with positioned reads on a file channel, without buffering.
 */
final class ChannelAssetStream extends AssetStream {

  private final FileChannel channel;

  ChannelAssetStream(final AssetFileDescriptor asset) {
    super(asset);
    channel = new FileInputStream(asset.getFileDescriptor()).getChannel();
  }

  @Override
  public final int read(final byte[] dest, final int offset, final int count) {
    final int n = Math.min(count, getLength() - position);
    if (n <= 0) {
      return -1;
    }
    try {
      final int read = channel.read(ByteBuffer.wrap(dest, offset, n), asset.getStartOffset() + position);
      if (read <= 0) {
        return -1;
      }
      position += read;
      return read;
    } catch (final Exception ignore) {
      return -1;
    }
  }

  @Override
  public final void close() {
    try {
      channel.close();
    } catch (final Exception ignore) {
    }
    super.close();
  }
}
