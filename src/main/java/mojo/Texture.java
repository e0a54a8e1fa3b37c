package mojo;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture. width and height are the texture's own (power-of-two) size, not the size of the
 * image in it; see Image for the region.
 */
public final class Texture {

  public final TextureHandle handle = new TextureHandle();
  public int target;
  public int bindTarget;
  public int width;
  public int height;
  public int minFilter;
  public int magFilter;
  public int wrapS;
  public int wrapT;

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final void setWrapS(final int mode) {
    wrapS = mode;
    setParameter(GL10.GL_TEXTURE_WRAP_S, mode);
  }

  public final void setWrapT(final int mode) {
    wrapT = mode;
    setParameter(GL10.GL_TEXTURE_WRAP_T, mode);
  }

  /**
   * Binds on unit 1, like RenderState.createTexture, so that the binding cached for unit 0 stays
   * true.
   */
  private void setParameter(final int name, final int value) {
    GlHelper.setActiveTexture(GL10.GL_TEXTURE1);
    RenderState.gl.glBindTexture(bindTarget, handle.name);
    RenderState.gl.glTexParameteri(bindTarget, name, value);
  }

  /**
   * Deletes the GL texture and takes its bytes off RenderState.textureMemory.
   */
  final void delete() {
    RenderState.deleteTexture(handle.name);
    RenderState.textureMemory -= handle.sizeBytes;
    handle.name = 0;
    handle.sizeBytes = 0;
  }

}
