package mojo;

import android.content.res.AssetFileDescriptor;

/**
 * Reads an uncompressed asset in place inside the APK, from the start of the asset to its end.
 * Platform.openAsset picks the implementation.
 */
public abstract class AssetStream {

  protected final AssetFileDescriptor asset;
  /**
   * Bytes of the asset consumed so far.
   */
  protected int position;

  AssetStream(final AssetFileDescriptor asset) {
    this.asset = asset;
  }

  public final int getLength() {
    return (int)asset.getLength();
  }

  /**
   * Reads up to count bytes into buffer at offset; returns the number read, or -1 at the end of the
   * asset or on an error.
   */
  public abstract int read(byte[] buffer, int offset, int count);

  public void close() {
    try {
      asset.close();
    } catch (final Exception ignore) {
    }
  }
}
