package mojo;

/**
 * Base of the engine's objects; toString() is built from writeAttributes, which subclasses extend.
 */
public class BaseObject {

  /**
   * Appends the simple class name; overrides call this first and append " name=value" pairs.
   */
  public void writeAttributes(final TextBuffer out) {
    final String name = getClass().getName();
    out.append(name, name.lastIndexOf('.') + 1, name.length());
  }

  @Override
  public String toString() {
    final TextBuffer out = new TextBuffer();
    writeAttributes(out);
    return out.toString();
  }
}
