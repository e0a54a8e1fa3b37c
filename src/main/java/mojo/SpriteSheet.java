package mojo;

import net.brinevio.bukaDEMO.ModelLoader;
import net.brinevio.bukaDEMO.Resources;

/**
 * Frames of one image (a horizontal strip of square frames) and the sequences played from them.
 * Resource data, one value a line: image index, frame size in pixels, number of sequences, then
 * for each sequence its first frame, last frame and loop count (0 loops forever).
 */
public final class SpriteSheet extends Loadable {

  /**
   * The box of a frame around the sprite's origin, 16.16; the frame is centred on the origin.
   */
  public int left;
  public int top;
  public int right;
  public int bottom;

  private Image image;
  private int[] sequences;
  private int frame = -1;
  private int color = -1;
  private final Transform drawTransform = new Transform();

  public static SpriteSheet get(final int id) {
    return (SpriteSheet) Resources.get(id);
  }

  @Override
  public void load(final DataReader reader) {
    image = ModelLoader.load(reader.readInt());
    final int size = reader.readInt() << 16;
    left = -size / 2;
    top = -size / 2;
    right = left + size;
    bottom = top + size;
    sequences = new int[reader.readInt() * 3];
    for (int i = 0; i < sequences.length; i++) {
      sequences[i] = reader.readInt();
    }
  }

  public int getFirstFrame(final int sequence) {
    return sequences[sequence * 3];
  }

  public int getLastFrame(final int sequence) {
    return sequences[sequence * 3 + 1];
  }

  /**
   * How many times the sequence plays; 0 loops forever.
   */
  public int getLoopCount(final int sequence) {
    return sequences[sequence * 3 + 2];
  }

  /**
   * Selects the frame the next draw shows.
   */
  public void setFrame(final int frame) {
    this.frame = frame;
  }

  /**
   * Sets the ARGB colour the next frames are tinted with; -1 leaves them as they are.
   */
  public void setTint(final int color) {
    this.color = color;
  }

  /**
   * Draws the selected frame through the transform, centred on its origin.
   */
  public void draw(final Transform t) {
    final Transform d = drawTransform;
    d.copyFrom(t);
    // The image's top-left corner goes to (left, top) in the sprite's own space.
    d.m03 = FixedMath.mul(t.m00, left) + FixedMath.mul(t.m01, top) + t.m03;
    d.m13 = FixedMath.mul(t.m10, left) + FixedMath.mul(t.m11, top) + t.m13;
    image.setFrame(frame);
    image.setColor(color);
    image.draw(d);
  }

  /**
   * True if the frame box under the transform meets the rectangle (pixels).
   */
  public boolean isVisible(final Transform t, final int x, final int y, final int width, final int height) {
    final int cx = (left + right) / 2;
    final int cy = (top + bottom) / 2;
    final int dx = (right - left) / 2;
    final int dy = (bottom - top) / 2;
    final int tx = FixedMath.mul(t.m00, cx) + FixedMath.mul(t.m01, cy) + t.m03;
    final int ty = FixedMath.mul(t.m10, cx) + FixedMath.mul(t.m11, cy) + t.m13;
    final int sx = Math.abs(FixedMath.mul(t.m00, dx)) + Math.abs(FixedMath.mul(t.m01, dy));
    final int sy = Math.abs(FixedMath.mul(t.m10, dx)) + Math.abs(FixedMath.mul(t.m11, dy));
    return tx + sx >= x << 16 && tx - sx <= (x + width) << 16
        && ty + sy >= y << 16 && ty - sy <= (y + height) << 16;
  }
}
