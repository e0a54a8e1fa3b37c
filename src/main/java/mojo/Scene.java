package mojo;

/**
 * A screen of the application. The application calls loadAssets before the scene fades in,
 * onEnter once it is in, onLeave when it starts to go and unload when it is gone; update and
 * render run every frame while it is current. Input arrives in logical coordinates.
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

  public void onEnter() {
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

  public void render() {
  }

  /**
   * Reached from onKeyReleased.
   */
  public void onKey(final int keyCode) {
  }

  public void onKeyPressed(final int keyCode) {
  }

  public void onKeyReleased(final int keyCode) {
    onKey(keyCode);
  }

  public void onPointerPressed(final int x, final int y) {
  }

  public void onPointerDragged(final int x, final int y) {
  }

  public void onPointerReleased(final int x, final int y) {
  }

  public void onPointerMoved(final int x, final int y) {
  }

  public void onMotion(final int dx, final int dy, final int dz) {
  }

  public void handleEvent(final int what, final Object source, final Object data) {
  }
}
