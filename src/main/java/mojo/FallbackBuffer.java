package mojo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex data in a direct java.nio buffer on the client side, for GL implementations whose
 * buffer objects are not trusted. GL reads the pointers' addresses when they are set, so moving
 * the buffer's position afterwards does not disturb them.
 */
final class FallbackBuffer extends VertexBuffer {

  private int type;
  private ByteBuffer bytes;
  private IntBuffer ints;

  @Override
  final void allocate(final GL11 gl, final int type, final int capacity, final int updateFrequency) {
    this.type = type;
    bytes = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    ints = bytes.asIntBuffer();
  }

  /**
   * Unbinds any buffer object of this type, so the client-side pointers are used.
   */
  @Override
  final void bind(final GL11 gl) {
    gl.glBindBuffer(type, 0);
  }

  @Override
  public final void upload(final int[] data, final int offset, final int start, final int count) {
    ints.position(start);
    ints.put(data, offset, count);
  }

  @Override
  final void drawIndexed(final GL11 gl, final int mode, final int count, final int type, final int offset) {
    gl.glDrawElements(mode, count, type, at(offset));
  }

  @Override
  final void setVertexPointer(final GL11 gl, final int size, final int type, final int stride, final int offset) {
    gl.glVertexPointer(size, type, stride, at(offset));
  }

  @Override
  final void setColorPointer(final GL11 gl, final int size, final int type, final int stride, final int offset) {
    gl.glColorPointer(size, type, stride, at(offset));
  }

  @Override
  final void setTexCoordPointer(final GL11 gl, final int size, final int type, final int stride, final int offset) {
    gl.glTexCoordPointer(size, type, stride, at(offset));
  }

  private ByteBuffer at(final int offset) {
    bytes.position(offset);
    return bytes;
  }

}
