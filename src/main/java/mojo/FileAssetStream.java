package mojo;

import android.content.res.AssetFileDescriptor;

/**
 * The file-based stream of Platform.openAsset. The stream opened last is current, and
 * Platform.setOption flushes it.
 */
final class FileAssetStream extends AssetStream {

  static FileAssetStream current;

  FileAssetStream(final AssetFileDescriptor asset) {
    current = this;
  }

  /**
   * Nothing reads from the stream, so there is no read-ahead to drop.
   */
  final void flush() {
  }
}
