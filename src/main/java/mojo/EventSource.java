package mojo;

/**
 * An object with one listener that it tells of its events, itself given as the source.
 */
public class EventSource extends BaseObject implements Listener {

  protected Listener listener;

  public void setListener(final Listener listener) {
    this.listener = listener;
  }

  /**
   * Calls listener.handleEvent(what, this, data) when a listener is set.
   */
  protected void notifyListeners(final int what, final Object data) {
    if (listener != null) {
      listener.handleEvent(what, this, data);
    }
  }

  public void handleEvent(final int what, final Object source, final Object data) {
  }
}
