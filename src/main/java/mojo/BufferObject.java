/*
 * Keeps vertex data in a GL buffer object. allocate must run first: it creates the buffer name and
 * an int staging copy. upload copies ints through that copy into the buffer, and the draw and
 * pointer calls pass byte offsets into whichever buffer is bound.
 */
package mojo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex data held by GL in a buffer object; pointers are byte offsets into it.
 */
final class BufferObject extends VertexBuffer {

  /**
   * Shared scratch array for glGenBuffers; only names[0] is read, right after the call.
   */
  private static final int[] names = new int[1];

  private GL11 gl;
  private int type;
  private int name;
  /**
   * Staging copy for glBufferSubData, as large as the buffer.
   */
  private IntBuffer staging;

  @Override
  final void allocate(final GL11 gl, final int type, final int capacity, final int updateFrequency) {
    this.gl = gl;
    this.type = type;
    gl.glGenBuffers(1, names, 0);
    name = names[0];
    gl.glBindBuffer(type, name);
    gl.glBufferData(type, capacity, null, updateFrequency);
    // capacity is in bytes, so staging holds capacity / 4 ints.
    staging = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder()).asIntBuffer();
  }

  @Override
  final void bind(final GL11 gl) {
    gl.glBindBuffer(type, name);
  }

  @Override
  public final void upload(final int[] data, final int offset, final int start, final int count) {
    // clear, put and flip leave the data to send between position 0 and count.
    staging.clear();
    staging.put(data, offset, count);
    staging.flip();
    gl.glBindBuffer(type, name);
    // start and count are in ints and are converted to bytes; start 6 with count 12 writes bytes
    // 24 to 71.
    gl.glBufferSubData(type, start * 4, count * 4, staging);
  }

  @Override
  final void drawIndexed(final GL11 gl, final int mode, final int count, final int type, final int offset) {
    gl.glDrawElements(mode, count, type, offset);
  }

  @Override
  final void setVertexPointer(final GL11 gl, final int size, final int type, final int stride, final int offset) {
    gl.glVertexPointer(size, type, stride, offset);
  }

  @Override
  final void setColorPointer(final GL11 gl, final int size, final int type, final int stride, final int offset) {
    gl.glColorPointer(size, type, stride, offset);
  }

  @Override
  final void setTexCoordPointer(final GL11 gl, final int size, final int type, final int stride, final int offset) {
    gl.glTexCoordPointer(size, type, stride, offset);
  }

}
