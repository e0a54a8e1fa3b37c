package mojo;

/**
 * 2D affine transform in 16.16 fixed point: x' = m00 * x + m01 * y + m03 and
 * y' = m10 * x + m11 * y + m13. Besides the matrix it keeps an origin, the point (in source units)
 * that the translation places: setTranslation(x, y) maps the origin to (x, y). The origin is 0, 0
 * until setOriginScale moves it, and every setter keeps m03 and m13 in step with it.
 */
public final class Transform {

  public int m00 = 65536, m01, m03;
  public int m10, m11 = 65536, m13;

  private int originX, originY;
  private int positionX, positionY;

  public final void copyFrom(final Transform t) {
    m00 = t.m00;
    m01 = t.m01;
    m03 = t.m03;
    m10 = t.m10;
    m11 = t.m11;
    m13 = t.m13;
    originX = t.originX;
    originY = t.originY;
    positionX = t.positionX;
    positionY = t.positionY;
  }

  /**
   * Resets to a rotation by angle about the origin, without scale or translation.
   */
  public final void set(final int angle) {
    originX = 0;
    originY = 0;
    positionX = 0;
    positionY = 0;
    setRotation(angle);
  }

  /**
   * Right-multiplies by t: t acts first, then this. The origin becomes 0, 0 and the translation
   * is the combined one.
   */
  public final void apply(final Transform t) {
    final int a = FixedMath.mul(m00, t.m00) + FixedMath.mul(m01, t.m10);
    final int b = FixedMath.mul(m00, t.m01) + FixedMath.mul(m01, t.m11);
    final int c = FixedMath.mul(m00, t.m03) + FixedMath.mul(m01, t.m13) + m03;
    final int d = FixedMath.mul(m10, t.m00) + FixedMath.mul(m11, t.m10);
    final int e = FixedMath.mul(m10, t.m01) + FixedMath.mul(m11, t.m11);
    final int f = FixedMath.mul(m10, t.m03) + FixedMath.mul(m11, t.m13) + m13;
    m00 = a;
    m01 = b;
    m10 = d;
    m11 = e;
    originX = 0;
    originY = 0;
    positionX = c;
    positionY = f;
    update();
  }

  public final void setScale(final int scale) {
    setScale(scale, scale);
  }

  public final void setScale(final int scaleX, final int scaleY) {
    m00 = scaleX;
    m01 = 0;
    m10 = 0;
    m11 = scaleY;
    update();
  }

  public final void setUniformScale(final int scale) {
    setScale(scale, scale);
  }

  /**
   * Rotation without scale; the angle is 16.16 radians (see FixedMath).
   */
  public final void setRotation(final int angle) {
    setRotationScale(angle, 65536);
  }

  public final void setRotationScale(final int angle, final int scale) {
    final int c = FixedMath.mul(FixedMath.cos(angle), scale);
    final int s = FixedMath.mul(FixedMath.sin(angle), scale);
    m00 = c;
    m01 = -s;
    m10 = s;
    m11 = c;
    update();
  }

  /**
   * Sets the origin (source units, 16.16) and the scale about it.
   */
  public final void setOriginScale(final int x, final int y, final int scaleX, final int scaleY) {
    originX = x;
    originY = y;
    setScale(scaleX, scaleY);
  }

  /**
   * Places the origin at (x, y).
   */
  public final void setTranslation(final int x, final int y) {
    positionX = x;
    positionY = y;
    update();
  }

  /**
   * Same as setTranslation: the origin set by setOriginScale is the centre that lands on (x, y).
   */
  public final void setCenter(final int x, final int y) {
    setTranslation(x, y);
  }

  private void update() {
    m03 = positionX - FixedMath.mul(m00, originX) - FixedMath.mul(m01, originY);
    m13 = positionY - FixedMath.mul(m10, originX) - FixedMath.mul(m11, originY);
  }

}
