package mojo;

/**
 * Interleaved vertex format: attributes in order, each at its byte offset within the stride.
 */
public final class VertexLayout {

  /**
   * Bytes per component, indexed by VertexAttribute.typeIndex.
   */
  private static final int[] typeSizes = new int[] {1, 1, 2, 2, 4, 4};

  /**
   * x, y then s, t, all GL_FIXED: four ints, 16 bytes per vertex.
   */
  public static final VertexLayout TEXTURED = new VertexLayout(new VertexAttribute[] {
    new VertexAttribute(0, 2, 4),
    new VertexAttribute(4, 2, 4)
  });

  private final VertexAttribute[] attributes;
  private final int[] offsets;
  private final int stride;

  /**
   * Offsets follow from the order and size of the attributes, without padding.
   */
  public VertexLayout(final VertexAttribute[] attributes) {
    this.attributes = attributes;
    offsets = new int[attributes.length];
    int offset = 0;
    for (int i = 0; i < attributes.length; i++) {
      offsets[i] = offset;
      offset += attributes[i].count * typeSizes[attributes[i].typeIndex];
    }
    stride = offset;
  }

  public final VertexAttribute[] getAttributes() {
    return attributes;
  }

  public final int[] getOffsets() {
    return offsets;
  }

  public final int getStride() {
    return stride;
  }

}
