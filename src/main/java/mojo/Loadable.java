package mojo;

/**
 * An object that Resources creates by class name and then fills from its resource data.
 */
public class Loadable extends BaseObject {

  /**
   * Reads the object's data; the reader stands after the line naming the class.
   */
  public void load(final DataReader reader) {
  }

  /**
   * Entries separated by '|'; empty entries are kept.
   */
  protected static String[] splitStrings(final String text) {
    return text.split("\\|", -1);
  }

  protected static String[] splitLines(final String text) {
    return text.split("\n", -1);
  }
}
