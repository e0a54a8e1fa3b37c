/*
 * Maps image format indices 0 to 4 to GL constants and bit depths, builds an orthographic
 * projection into a float array, and caches the active texture unit so repeated selections skip
 * the GL call.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;

public final class GlHelper {

  private static int activeTexture;

  private static int[] pixelTypes = new int[] {
    GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE,
    GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE
  };
  private static int[] pixelFormats = new int[] {
    GL10.GL_ALPHA, GL10.GL_LUMINANCE, GL10.GL_LUMINANCE_ALPHA,
    GL10.GL_RGB, GL10.GL_RGBA
  };
  private static int[] bitDepths = new int[] {
    8, 8, 16, 24, 32
  };
  private static int[] internalFormats = new int[] {
    GL10.GL_ALPHA, GL10.GL_LUMINANCE, GL10.GL_LUMINANCE_ALPHA,
    GL10.GL_RGB, GL10.GL_RGBA
  };

  /**
   * Any type outside 0 to 4 throws ArrayIndexOutOfBoundsException, as in the three getters below.
   */
  static int getBitDepth(final int type) {
    return bitDepths[type];
  }

  static int getPixelType(final int type) {
    return pixelTypes[type];
  }

  static int getPixelFormat(final int type) {
    return pixelFormats[type];
  }

  static int getInternalFormat(final int type) {
    return internalFormats[type];
  }

  /**
   * Writes column-major, with the translation in matrix[12..14]: with l=0 and r=320,
   * matrix[0]=2/320 and matrix[12]=-1, so x=0 maps to -1 and x=320 maps to 1. A zero extent on any
   * axis throws before anything is written.
   */
  public static void setOrtho(final float[] matrix, final float l, final float r, final float b, final float t, final float n, final float f) {
    final float dx = r - l;
    final float dy = t - b;
    final float dz = f - n;
    if (dx == 0 || dy == 0 || dz == 0) {
      throw new IllegalArgumentException();
    }
    matrix[0] = 2 / dx;
    matrix[4] = 0;
    matrix[8] = 0;
    matrix[12] = -(r + l) / dx;
    matrix[1] = 0;
    matrix[5] = 2 / dy;
    matrix[9] = 0;
    matrix[13] = -(t + b) / dy;
    matrix[2] = 0;
    matrix[6] = 0;
    matrix[10] = -2 / dz;
    matrix[14] = -(f + n) / dz;
    matrix[3] = 0;
    matrix[7] = 0;
    matrix[11] = 0;
    matrix[15] = 1;
  }

  static void setActiveTexture(final int texture) {
    // Calls GL only when the unit differs from the cached one; a unit changed through
    // RenderState.gl directly would leave the cache stale.
    if (activeTexture != texture) {
      activeTexture = texture;
      RenderState.gl.glActiveTexture(texture);
    }
  }

}
