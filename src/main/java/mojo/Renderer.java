package mojo;

import javax.microedition.khronos.opengles.GL11;

import net.brinevio.bukaDEMO.Tokenizer;

/**
 * 2D drawing over RenderState in logical units (the projection Display.setOrtho loads): a current
 * color, a translation added to every position given here, a clip rectangle through the scissor
 * test, filled rectangles, lines and textured quads for Images. Every quad goes through one small
 * vertex buffer in the VertexLayout.TEXTURED format.
 */
public final class Renderer {

  private final RenderState state;
  private final VertexBuffer buffer;
  /**
   * Four vertices of x, y, s, t in 16.16.
   */
  private final int[] vertices = new int[16];

  /**
   * 0xAARRGGBB; fills, lines and TextRenderer text are drawn in it. Images draw in their own
   * color (Image.setColor).
   */
  int color = 0xFFFFFFFF;
  private int translateX;
  private int translateY;

  public Renderer(final RenderState state) {
    this.state = state;
    buffer = state.createVertexBuffer(vertices.length * 4, GL11.GL_DYNAMIC_DRAW);
  }

  public final void setColor(final int argb) {
    color = argb;
  }

  public final void fillRect(int x, int y, final int width, final int height) {
    x += translateX;
    y += translateY;
    state.resetModelView();
    Tokenizer.putFixedRect(vertices, 0, 4, x, y, x + width, y + height);
    draw(null, color, GL11.GL_TRIANGLE_STRIP, 4);
  }

  /**
   * The line runs through the pixel centres of both end points.
   */
  public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
    vertices[0] = (x1 + translateX << 16) + 32768;
    vertices[1] = (y1 + translateY << 16) + 32768;
    vertices[4] = (x2 + translateX << 16) + 32768;
    vertices[5] = (y2 + translateY << 16) + 32768;
    state.resetModelView();
    draw(null, color, GL11.GL_LINES, 2);
  }

  /**
   * Limits drawing to the rectangle (translated like everything else) until resetClip. The
   * scissor box is in view pixels, counted from the bottom of the view.
   */
  public final void setClip(int x, int y, final int width, final int height) {
    x += translateX;
    y += translateY;
    final int left = x * Application.invScaleX >> 16;
    final int right = (x + width) * Application.invScaleX >> 16;
    final int top = y * Application.invScaleY >> 16;
    final int bottom = (y + height) * Application.invScaleY >> 16;
    state.setScissor(left, Platform.getViewHeight() - bottom, Math.max(0, right - left), Math.max(0, bottom - top));
    state.setScissorEnabled(true);
  }

  public final void resetClip() {
    state.setScissorEnabled(false);
  }

  public final void translate(final int dx, final int dy) {
    translateX += dx;
    translateY += dy;
  }

  public final int getTranslateX() {
    return translateX;
  }

  public final int getTranslateY() {
    return translateY;
  }

  /**
   * Binds the texture on unit 0, as every textured draw does for its own texture.
   */
  public final void useTexture(final Texture texture) {
    state.bindTexture(0, texture);
  }

  /**
   * Draws the part of the image at sx, sy (relative to the image or its current frame) of the
   * given size, anchored at x, y. transform: 0 as is, 1 mirrored vertically, 2 mirrored
   * horizontally, 3 both (turned by 180 degrees).
   */
  public final void drawRegion(final Image image, final int sx, final int sy, final int width, final int height,
      final int transform, final int x, final int y, final int anchor) {
    drawTexture(image.texture, image.getOffsetX() + sx, image.getOffsetY() + sy, width, height, transform,
        x + translateX, y + translateY, anchor, image.color);
  }

  /**
   * Draws texture pixels u, v, width, height at x, y, which is not translated here. Anchor bits:
   * 16 horizontal centre, 8 right, 32 vertical centre, 64 bottom; otherwise left and top.
   */
  final void drawTexture(final Texture texture, final int u, final int v, final int width, final int height,
      final int transform, int x, int y, final int anchor, final int argb) {
    if ((anchor & 16) != 0) {
      x -= width / 2;
    } else if ((anchor & 8) != 0) {
      x -= width;
    }
    if ((anchor & 32) != 0) {
      y -= height / 2;
    } else if ((anchor & 64) != 0) {
      y -= height;
    }
    state.resetModelView();
    drawQuad(texture, u, v, width, height, transform, x, y, argb);
  }

  /**
   * Draws under the current modelview matrix, which the caller has set.
   */
  final void drawQuad(final Texture texture, final int u, final int v, final int width, final int height,
      final int transform, final int x, final int y, final int argb) {
    Tokenizer.putFixedRect(vertices, 0, 4, x, y, x + width, y + height);
    Tokenizer.putTexCoordQuad(vertices, 2, 4, texture.width, texture.height, u, v, width, height);
    if ((transform & 2) != 0) {
      swap(2, 6);
      swap(10, 14);
    }
    if ((transform & 1) != 0) {
      swap(3, 11);
      swap(7, 15);
    }
    draw(texture, argb, GL11.GL_TRIANGLE_STRIP, 4);
  }

  private void swap(final int i, final int j) {
    final int value = vertices[i];
    vertices[i] = vertices[j];
    vertices[j] = value;
  }

  /**
   * A null texture turns texturing off; the texture coordinates are then unused.
   */
  private void draw(final Texture texture, final int argb, final int primitive, final int count) {
    buffer.upload(vertices, 0, 0, count * 4);
    state.setVertexSource(buffer, 0, VertexLayout.TEXTURED);
    state.bindTexture(0, texture);
    state.setColor(argb);
    state.drawArrays(primitive, 0, count);
  }

}
