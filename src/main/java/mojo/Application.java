package mojo;

/**
 * The game run by GameActivity through Display. Everything is called on the game (GL) thread.
 */
public abstract class Application {

  /**
   * The logical screen size, set by start.
   */
  public static int screenWidth;
  public static int screenHeight;
  /**
   * 16.16 ratios: scale* turn view pixels into logical units, invScale* logical units into pixels.
   */
  public static int scaleX = 1 << 16;
  public static int scaleY = 1 << 16;
  public static int invScaleX = 1 << 16;
  public static int invScaleY = 1 << 16;

  /**
   * Publishes the logical size set by start as Display.width and Display.height.
   */
  public static void updateScale() {
    Display.width = screenWidth;
    Display.height = screenHeight;
  }

  /**
   * Runs once, when the view size is first known.
   */
  public abstract void start();

  public abstract void update();

  public abstract void render();

  /**
   * Runs when the application is left.
   */
  public abstract void pause();

  public abstract void onKeyPressed(int key);

  public abstract void onKeyReleased(int key);

  public abstract void onPointerPressed(int x, int y);

  public abstract void onPointerReleased(int x, int y);

  public abstract void onPointerDragged(int x, int y);

  public abstract void onPointerMoved(int x, int y);

  public abstract void setTarget(int x, int y, int z);

  public abstract void onMessage(int what, Object arg1, Object arg2);
}
