package mojo;

/**
 * A picture in a texture: the region x, y, width, height (pixels) of texture. With a frame set,
 * the image is read as a horizontal strip of square frames, height by height, and stands for
 * frame i alone.
 */
public final class Image {

  public int x;
  public int y;
  public int width;
  public int height;
  public Texture texture;

  /**
   * -1 for the whole image.
   */
  private int frame = -1;
  /**
   * 0xAARRGGBB that the texture is modulated with.
   */
  int color = 0xFFFFFFFF;

  public final int getWidth() {
    return frame < 0 ? width : height;
  }

  public final int getHeight() {
    return height;
  }

  public final Texture getTexture() {
    return texture;
  }

  /**
   * Left edge of the current frame in the texture, in pixels.
   */
  public final int getOffsetX() {
    return frame < 0 ? x : x + frame * height;
  }

  public final int getOffsetY() {
    return y;
  }

  /**
   * True while the image holds a texture, that is, until dispose.
   */
  public final boolean isReady() {
    return texture != null;
  }

  /**
   * Deletes the texture. ModelLoader.load loads a disposed image again.
   */
  public final void dispose() {
    if (texture != null) {
      texture.delete();
      texture = null;
    }
  }

  public final void setFrame(final int frame) {
    this.frame = frame;
  }

  public final void setColor(final int color) {
    this.color = color;
  }

  /**
   * Draws at x, y in logical units, which the Renderer's translation is not added to. Anchor
   * bits as in Renderer.drawTexture.
   */
  public final void draw(final int x, final int y, final int anchor) {
    Platform.getRenderer().drawTexture(texture, getOffsetX(), getOffsetY(), getWidth(), height, 0, x, y, anchor, color);
  }

  /**
   * Draws the image, its top left corner at 0, 0, through the 2D transform, with the alpha set by
   * RenderState.setAlpha.
   */
  public final void draw(final Transform transform) {
    final RenderState state = Platform.getGlState();
    state.setTransform(transform);
    final int alpha = (color >>> 24) * state.alpha / 255;
    Platform.getRenderer().drawQuad(texture, getOffsetX(), getOffsetY(), getWidth(), height, 0, 0, 0, alpha << 24 | color & 0xFFFFFF);
  }

  /**
   * Draws the image, its top left corner at 0, 0 and one pixel per unit, through the 3D matrix,
   * which becomes the modelview matrix.
   */
  public final void draw(final Matrix matrix) {
    Platform.getGlState().setMatrix(matrix);
    Platform.getRenderer().drawQuad(texture, getOffsetX(), getOffsetY(), getWidth(), height, 0, 0, 0, color);
  }

}
