package mojo;

/**
 * What Platform.showDialog shows: a title, an optional message (null for none) and the text that
 * the input field starts with.
 */
public final class DialogRequest {

  public final String title;
  public final String message;
  public final String text;

  public DialogRequest(final String title, final String message, final String text) {
    this.title = title;
    this.message = message;
    this.text = text;
  }
}
