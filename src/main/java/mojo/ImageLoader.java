package mojo;

import java.nio.ByteBuffer;

/**
 * PNG decoding in the native library "mojo" (src/main/c/mojo.c, through libpng). After a
 * successful load or decode the public fields describe the pixels: format is the bytes per pixel
 * (1 luminance, 2 luminance-alpha, 3 RGB, 4 RGBA), rows top to bottom, each a multiple of four
 * bytes long; data is a direct buffer in native memory, valid until release.
 */
public final class ImageLoader {

  /**
   * Set by Platform.init from the view size; BitmapDecoder passes it on to BitmapFactory.
   */
  public static boolean enableDither;

  public int width;
  public int height;
  public int format;
  public ByteBuffer data;

  /**
   * Caches the field IDs; call once after System.loadLibrary("mojo").
   */
  public static native void nativeInit();

  /**
   * Decodes length bytes at offset in the file at path. Returns this, or null on failure.
   */
  public native ImageLoader load(String path, int offset, int length);

  /**
   * Decodes length bytes of source from offset. Returns this, or null on failure.
   */
  public native ImageLoader decode(byte[] source, int offset, int length);

  /**
   * Frees the pixels and clears data.
   */
  public native void release();

}
