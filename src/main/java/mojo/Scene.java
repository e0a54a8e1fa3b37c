package mojo;

/**
 * A screen of the application. The application calls loadAssets before the scene fades in,
 * onLeave when it starts to go and unload when it is gone; update runs every frame while it is
 * current. Input arrives in logical coordinates. Screen declares the other calls (onEnter,
 * render, the pointer and key presses) itself.
 */
public class Scene extends Loadable implements Listener {

  protected Application application;

  public void attach(final Application application) {
    this.application = application;
  }

  /**
   * Hands the message to the attached application's onMessage.
   */
  public void postMessage(final int what, final Object arg) {
    application.onMessage(what, arg, null);
  }

  protected String localize(final String key) {
    return Platform.localize(key);
  }

  public void loadAssets() {
  }

  public void onLeave() {
  }

  public void unload() {
  }

  public void update() {
    tick();
  }

  public void tick() {
  }

  /**
   * Reached from onKeyReleased.
   */
  public void onKey(final int keyCode) {
  }

  public void onKeyReleased(final int keyCode) {
    onKey(keyCode);
  }

  public void onMotion(final int dx, final int dy, final int dz) {
  }

  public void handleEvent(final int what, final Object source, final Object data) {
  }
}
