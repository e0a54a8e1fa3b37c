package mojo;

/**
 * A texture environment mode (GL_MODULATE, GL_REPLACE, ...) for RenderState.setTexEnv.
 */
public final class TexEnv {

  private final int mode;

  public TexEnv(final int mode) {
    this.mode = mode;
  }

  public final int getEnvMode() {
    return mode;
  }

}
