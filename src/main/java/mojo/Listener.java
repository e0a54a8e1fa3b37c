package mojo;

/**
 * Receives events: what is the event code, source the object that sends it, data its argument.
 */
public interface Listener {

  void handleEvent(int what, Object source, Object data);
}
