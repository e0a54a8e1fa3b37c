/*
 * A 4x4 transform in 16.16 fixed point, where 65536 is 1.0, stored as sixteen public int fields
 * named by row and column. Setters build the identity, a y rotation, a translation or a
 * perspective projection; translate and scale post-multiply in place, and multiply writes the
 * product of two matrices into this one. Every arithmetic step goes through FixedMath, so
 * precision and range follow it.
 */
package mojo;

public final class Matrix {

  public int m00, m01, m02, m03,
             m10, m11, m12, m13,
             m20, m21, m22, m23,
             m30, m31, m32, m33;

  public Matrix() {
    // The other fields default to 0, so a new matrix is the identity.
    m00 = m11 = m22 = m33 = 65536;
  }

  public final void setIdentity() {
    m00 = 65536;
    m01 = 0;
    m02 = 0;
    m03 = 0;
    m10 = 0;
    m11 = 65536;
    m12 = 0;
    m13 = 0;
    m20 = 0;
    m21 = 0;
    m22 = 65536;
    m23 = 0;
    m30 = 0;
    m31 = 0;
    m32 = 0;
    m33 = 65536;
  }

  /**
   * Sets only the upper 3x3 to a rotation about the y axis; the translation column and bottom row
   * are kept. The angle is in 16.16 radians that FixedMath.cos and FixedMath.sin take.
   */
  public final void setRotation(final int angle) {
    final int c = FixedMath.cos(angle);
    final int s = FixedMath.sin(angle);
    m00 = c;
    m01 = 0;
    m02 = s;
    m10 = 0;
    m11 = 65536;
    m12 = 0;
    m20 = -s;
    m21 = 0;
    m22 = c;
  }

  public final void setTranslation(final int x, final int y, final int z) {
    // Overwrites only the translation column; rotation and scale stay.
    m03 = x;
    m13 = y;
    m23 = z;
  }

  public final void translate(final int x, final int y, final int z) {
    // Post-multiplies by a translation, so the offset is taken along the matrix's local axes: each
    // translation entry adds its upper 3x3 row times (x, y, z). With an identity upper part,
    // translate(65536, 0, 0) adds 65536, one unit, to m03.
    m03 = FixedMath.mul(m00, x) + FixedMath.mul(m01, y) + FixedMath.mul(m02, z) + m03;
    m13 = FixedMath.mul(m10, x) + FixedMath.mul(m11, y) + FixedMath.mul(m12, z) + m13;
    m23 = FixedMath.mul(m20, x) + FixedMath.mul(m21, y) + FixedMath.mul(m22, z) + m23;
  }

  public final void scale(final int x, final int y, final int z) {
    // Scales columns 0, 1 and 2 by x, y and z, that is, this times diag(x, y, z); the translation
    // column and bottom row are unchanged, so existing offsets are not scaled.
    m00 = FixedMath.mul(m00, x);
    m01 = FixedMath.mul(m01, y);
    m02 = FixedMath.mul(m02, z);
    m10 = FixedMath.mul(m10, x);
    m11 = FixedMath.mul(m11, y);
    m12 = FixedMath.mul(m12, z);
    m20 = FixedMath.mul(m20, x);
    m21 = FixedMath.mul(m21, y);
    m22 = FixedMath.mul(m22, z);
  }

  public final void multiply(final Matrix m1, final Matrix m2) {
    // All sixteen sums go into locals before any field is written, so this may be m1 or m2 without
    // corrupting the product; the result is m1 times m2, with m2 applied first to a column vector.
    final int s00 = FixedMath.mul(m1.m00, m2.m00) + FixedMath.mul(m1.m01, m2.m10) + FixedMath.mul(m1.m02, m2.m20) + FixedMath.mul(m1.m03, m2.m30);
    final int s01 = FixedMath.mul(m1.m00, m2.m01) + FixedMath.mul(m1.m01, m2.m11) + FixedMath.mul(m1.m02, m2.m21) + FixedMath.mul(m1.m03, m2.m31);
    final int s02 = FixedMath.mul(m1.m00, m2.m02) + FixedMath.mul(m1.m01, m2.m12) + FixedMath.mul(m1.m02, m2.m22) + FixedMath.mul(m1.m03, m2.m32);
    final int s03 = FixedMath.mul(m1.m00, m2.m03) + FixedMath.mul(m1.m01, m2.m13) + FixedMath.mul(m1.m02, m2.m23) + FixedMath.mul(m1.m03, m2.m33);
    final int s10 = FixedMath.mul(m1.m10, m2.m00) + FixedMath.mul(m1.m11, m2.m10) + FixedMath.mul(m1.m12, m2.m20) + FixedMath.mul(m1.m13, m2.m30);
    final int s11 = FixedMath.mul(m1.m10, m2.m01) + FixedMath.mul(m1.m11, m2.m11) + FixedMath.mul(m1.m12, m2.m21) + FixedMath.mul(m1.m13, m2.m31);
    final int s12 = FixedMath.mul(m1.m10, m2.m02) + FixedMath.mul(m1.m11, m2.m12) + FixedMath.mul(m1.m12, m2.m22) + FixedMath.mul(m1.m13, m2.m32);
    final int s13 = FixedMath.mul(m1.m10, m2.m03) + FixedMath.mul(m1.m11, m2.m13) + FixedMath.mul(m1.m12, m2.m23) + FixedMath.mul(m1.m13, m2.m33);
    final int s20 = FixedMath.mul(m1.m20, m2.m00) + FixedMath.mul(m1.m21, m2.m10) + FixedMath.mul(m1.m22, m2.m20) + FixedMath.mul(m1.m23, m2.m30);
    final int s21 = FixedMath.mul(m1.m20, m2.m01) + FixedMath.mul(m1.m21, m2.m11) + FixedMath.mul(m1.m22, m2.m21) + FixedMath.mul(m1.m23, m2.m31);
    final int s22 = FixedMath.mul(m1.m20, m2.m02) + FixedMath.mul(m1.m21, m2.m12) + FixedMath.mul(m1.m22, m2.m22) + FixedMath.mul(m1.m23, m2.m32);
    final int s23 = FixedMath.mul(m1.m20, m2.m03) + FixedMath.mul(m1.m21, m2.m13) + FixedMath.mul(m1.m22, m2.m23) + FixedMath.mul(m1.m23, m2.m33);
    final int s30 = FixedMath.mul(m1.m30, m2.m00) + FixedMath.mul(m1.m31, m2.m10) + FixedMath.mul(m1.m32, m2.m20) + FixedMath.mul(m1.m33, m2.m30);
    final int s31 = FixedMath.mul(m1.m30, m2.m01) + FixedMath.mul(m1.m31, m2.m11) + FixedMath.mul(m1.m32, m2.m21) + FixedMath.mul(m1.m33, m2.m31);
    final int s32 = FixedMath.mul(m1.m30, m2.m02) + FixedMath.mul(m1.m31, m2.m12) + FixedMath.mul(m1.m32, m2.m22) + FixedMath.mul(m1.m33, m2.m32);
    final int s33 = FixedMath.mul(m1.m30, m2.m03) + FixedMath.mul(m1.m31, m2.m13) + FixedMath.mul(m1.m32, m2.m23) + FixedMath.mul(m1.m33, m2.m33);
    m00 = s00; m01 = s01; m02 = s02; m03 = s03;
    m10 = s10; m11 = s11; m12 = s12; m13 = s13;
    m20 = s20; m21 = s21; m22 = s22; m23 = s23;
    m30 = s30; m31 = s31; m32 = s32; m33 = s33;
  }

  public final void setFrustum(final int width, final int height, final int n, final int f) {
    // Builds a perspective projection with scales n/width and n/height and m32 = -1, so clip w
    // becomes -z; m22 and m23 send z=-n to depth -1 and z=-f to +1. m23 divides f by f-n before
    // multiplying by n, rather than forming n times f first.
    final int fn = f - n;
    m00 = FixedMath.div(n, width);
    m01 = 0;
    m02 = 0;
    m03 = 0;
    m10 = 0;
    m11 = FixedMath.div(n, height);
    m12 = 0;
    m13 = 0;
    m20 = 0;
    m21 = 0;
    m22 = -FixedMath.div(f + n, fn);
    m23 = -2 * FixedMath.mul(n, FixedMath.div(f, fn));
    m30 = 0;
    m31 = 0;
    m32 = -65536;
    m33 = 0;
  }

  public final void normalize(final int width, final int height, final int flags) {
    // Rows 0 and 2 are multiplied by 65536, one in 16.16, and row 1 by -65536, which flips the
    // sign of the y row; row 3 is not touched.
    m00 = FixedMath.mul(m00, 65536);
    m01 = FixedMath.mul(m01, 65536);
    m02 = FixedMath.mul(m02, 65536);
    m03 = FixedMath.mul(m03, 65536);
    m10 = FixedMath.mul(m10, -65536);
    m11 = FixedMath.mul(m11, -65536);
    m12 = FixedMath.mul(m12, -65536);
    m13 = FixedMath.mul(m13, -65536);
    m20 = FixedMath.mul(m20, 65536);
    m21 = FixedMath.mul(m21, 65536);
    m22 = FixedMath.mul(m22, 65536);
    m23 = FixedMath.mul(m23, 65536);
  }

  @Override
  public final boolean equals(final Object object) {
    // The cast requires object to be a Matrix or null; any other type throws ClassCastException
    // instead of returning false.
    final Matrix m = (Matrix)object;
    return m != null &&
        m00 == m.m00 &&
        m01 == m.m01 &&
        m02 == m.m02 &&
        m03 == m.m03 &&
        m10 == m.m10 &&
        m11 == m.m11 &&
        m12 == m.m12 &&
        m13 == m.m13 &&
        m20 == m.m20 &&
        m21 == m.m21 &&
        m22 == m.m22 &&
        m23 == m.m23 &&
        m30 == m.m30 &&
        m31 == m.m31 &&
        m32 == m.m32 &&
        m33 == m.m33;
  }

  @Override
  public final int hashCode() {
    // Each int widens to a long, so b >> 32 is 0 for a non-negative value and -1 for a negative
    // one, and each term is the field itself or its bitwise complement; for example, m00 = 65536
    // contributes 65536 and m32 = -65536 contributes 65535. Matrices that are equal under equals
    // therefore hash equally.
    final long b00 = m00;
    final long b01 = m01;
    final long b02 = m02;
    final long b03 = m03;
    final long b10 = m10;
    final long b11 = m11;
    final long b12 = m12;
    final long b13 = m13;
    final long b20 = m20;
    final long b21 = m21;
    final long b22 = m22;
    final long b23 = m23;
    final long b30 = m30;
    final long b31 = m31;
    final long b32 = m32;
    final long b33 = m33;
    return (int)(b00 ^ b00 >> 32) ^
           (int)(b01 ^ b01 >> 32) ^
           (int)(b02 ^ b02 >> 32) ^
           (int)(b03 ^ b03 >> 32) ^
           (int)(b10 ^ b10 >> 32) ^
           (int)(b11 ^ b11 >> 32) ^
           (int)(b12 ^ b12 >> 32) ^
           (int)(b13 ^ b13 >> 32) ^
           (int)(b20 ^ b20 >> 32) ^
           (int)(b21 ^ b21 >> 32) ^
           (int)(b22 ^ b22 >> 32) ^
           (int)(b23 ^ b23 >> 32) ^
           (int)(b30 ^ b30 >> 32) ^
           (int)(b31 ^ b31 >> 32) ^
           (int)(b32 ^ b32 >> 32) ^
           (int)(b33 ^ b33 >> 32);
  }

}
