package mojo;

/**
 * GL name of a texture and the bytes it was counted with in RenderState.textureMemory.
 */
public final class TextureHandle {

  public int name;
  public int sizeBytes;

}
