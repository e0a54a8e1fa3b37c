package mojo;

/**
 * 16.16 fixed-point arithmetic: 65536 stands for 1.0. Angles are 16.16 radians, with PI written
 * as 205888 (180 degrees), so 411776 is a full turn.
 */
public final class FixedMath {

  public static final int PI = 205888;

  /**
   * Turns a fixed-point angle into radians, scaled so that PI maps to Math.PI exactly.
   */
  private static double toRadians(final int angle) {
    return angle * (Math.PI / PI);
  }

  public static int mul(final int a, final int b) {
    return (int)((long)a * b >> 16);
  }

  /**
   * b must not be 0.
   */
  public static int div(final int a, final int b) {
    return (int)(((long)a << 16) / b);
  }

  public static int sin(final int angle) {
    return (int)Math.round(Math.sin(toRadians(angle)) * 65536.0);
  }

  public static int cos(final int angle) {
    return (int)Math.round(Math.cos(toRadians(angle)) * 65536.0);
  }

  /**
   * Angle of the vector (x, y) in -PI..PI, like Math.atan2(y, x).
   */
  public static int atan2(final int y, final int x) {
    return (int)Math.round(Math.atan2(y, x) * (PI / Math.PI));
  }

  /**
   * Length of the vector (x, y), in the units of its components.
   */
  public static int length(final int x, final int y) {
    return (int)Math.sqrt((double)x * x + (double)y * y);
  }

}
