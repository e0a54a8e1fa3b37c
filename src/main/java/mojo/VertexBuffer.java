package mojo;

import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex or index data for RenderState: a GL buffer object (BufferObject) or a client-side array
 * (FallbackBuffer). Offsets and capacities are in bytes unless named otherwise.
 */
public abstract class VertexBuffer {

  /**
   * type is GL_ARRAY_BUFFER or GL_ELEMENT_ARRAY_BUFFER; updateFrequency a usage hint such as
   * GL_STATIC_DRAW or GL_DYNAMIC_DRAW.
   */
  abstract void allocate(GL11 gl, int type, int capacity, int updateFrequency);

  abstract void bind(GL11 gl);

  /**
   * Copies count ints from data[offset] into the buffer, starting at int index start.
   */
  public abstract void upload(int[] data, int offset, int start, int count);

  abstract void drawIndexed(GL11 gl, int mode, int count, int type, int offset);

  abstract void setVertexPointer(GL11 gl, int size, int type, int stride, int offset);

  abstract void setColorPointer(GL11 gl, int size, int type, int stride, int offset);

  abstract void setTexCoordPointer(GL11 gl, int size, int type, int stride, int offset);

}
