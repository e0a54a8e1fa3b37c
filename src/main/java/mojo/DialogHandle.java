package mojo;

/**
 * An open text-input dialog. Its listener hears handleEvent(0, dialog, null) for OK and
 * handleEvent(1, dialog, null) for Cancel, on the game thread.
 */
public interface DialogHandle {

  /**
   * The text in the input field; after OK or Cancel, the text it held then.
   */
  String getText();

  void setListener(Listener listener);
}
