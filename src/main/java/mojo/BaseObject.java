package mojo;

/**
 * Base of the engine's objects; writeAttributes describes the object, and subclasses extend it.
 */
public class BaseObject {

  /**
   * Appends the simple class name; overrides call this first and append " name=value" pairs.
   */
  public void writeAttributes(final TextBuffer out) {
    final String name = getClass().getName();
    out.append(name, name.lastIndexOf('.') + 1, name.length());
  }
}
