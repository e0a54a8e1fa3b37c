package mojo;

/**
 * Integer rectangle: top-left corner and size.
 */
public final class Rect {

  public int x, y, width, height;

  public final void set(final int x, final int y, final int width, final int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * The left and top edges are inside, the right and bottom edges are not.
   */
  public final boolean contains(final int px, final int py) {
    return px >= x && py >= y && px < x + width && py < y + height;
  }

}
