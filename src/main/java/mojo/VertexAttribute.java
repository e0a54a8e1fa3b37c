package mojo;

/**
 * One attribute of a vertex layout. kind: 0 position, 2 color, 4 or 5 texture coordinates (see
 * RenderState.applyVertexArrays); count: components; typeIndex: 0 byte, 1 unsigned byte, 2 short,
 * 3 unsigned short, 4 fixed, 5 float.
 */
public final class VertexAttribute {

  public final int kind;
  public final int count;
  public final int typeIndex;

  public VertexAttribute(final int kind, final int count, final int typeIndex) {
    this.kind = kind;
    this.count = count;
    this.typeIndex = typeIndex;
  }

}
