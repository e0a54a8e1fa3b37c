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
    return split(text, '|');
  }

  protected static String[] splitLines(final String text) {
    return split(text, '\n');
  }

  private static String[] split(final String text, final char separator) {
    int count = 1;
    for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, i + 1)) {
      count++;
    }
    final String[] result = new String[count];
    int start = 0;
    for (int i = 0; i < count - 1; i++) {
      final int end = text.indexOf(separator, start);
      result[i] = text.substring(start, end);
      start = end + 1;
    }
    result[count - 1] = text.substring(start);
    return result;
  }
}
