package mojo;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the application from the GL thread. Touches and keys arrive on the UI thread and are
 * queued; each frame delivers them first, then runs posted runnables and cleanups, then updates
 * and draws the application.
 */
public final class Display implements GLSurfaceView.Renderer {

  /**
   * The logical screen size (Application.screenWidth/screenHeight), set when the game starts.
   */
  public static int width;
  public static int height;
  /**
   * The view size in pixels.
   */
  public static int viewWidth;
  public static int viewHeight;
  /**
   * True when the logical size differs from the view size.
   */
  public static boolean scaled;
  /**
   * True while a dialog opened by Platform.showDialog is up; input to the game is dropped then.
   */
  public static boolean dialogShowing;
  public static Display instance;

  private static final int POINTER_PRESSED = 0;
  private static final int POINTER_DRAGGED = 1;
  private static final int POINTER_RELEASED = 2;
  private static final int KEY_PRESSED = 3;
  private static final int KEY_RELEASED = 4;

  private final GameActivity activity;
  private final Application game;
  private boolean initialized;
  private boolean started;
  /**
   * Queued input, three ints an event: type, then x and y or the game key code.
   */
  private int[] events = new int[48];
  private int eventCount;
  private int[] delivering = new int[48];

  Display(final GameActivity activity, final Application game) {
    this.activity = activity;
    this.game = game;
    // Until the surface reports its size, the screen's size stands in for it.
    final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    viewWidth = metrics.widthPixels;
    viewHeight = metrics.heightPixels;
    instance = this;
    dialogShowing = false;
  }

  /**
   * Loads the 2D orthographic projection over the logical screen.
   */
  public static void setOrtho() {
    RenderState.setOrtho(0, Application.screenWidth << 16, Application.screenHeight << 16, 0, 1 << 16, 1 << 16);
  }

  @Override
  public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
    if (!initialized) {
      initialized = true;
      Platform.init(gl);
    }
  }

  /**
   * The first call starts the game, which needs the view size.
   */
  @Override
  public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
    viewWidth = width;
    viewHeight = height;
    gl.glViewport(0, 0, width, height);
    if (!started) {
      started = true;
      game.start();
    }
    setOrtho();
  }

  @Override
  public final void onDrawFrame(final GL10 gl) {
    if (started) {
      deliverInput();
      Platform.runPostedRunnables();
      Platform.processCleanups();
      game.update();
      game.render();
    }
  }

  /**
   * Leaves the application: it is paused (its settings saved) and the activity finishes.
   */
  public final void exit() {
    game.pause();
    activity.finish();
  }

  /**
   * Called by Platform.setFlag when a platform flag is set; no flag acts on the display.
   */
  final void onFlagSet(final int flag) {
  }

  /**
   * Called by Platform.clearFlag when a platform flag is cleared; no flag acts on the display.
   */
  final void onFlagCleared(final int flag) {
  }

  /**
   * UI thread. Only the first pointer is followed.
   */
  final void onTouch(final MotionEvent event) {
    final int type;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        type = POINTER_PRESSED;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        type = POINTER_DRAGGED;
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        type = POINTER_RELEASED;
        break;
      }
      default: {
        return;
      }
    }
    queue(type, (int)event.getX(), (int)event.getY());
  }

  /**
   * UI thread. Android key codes become game key codes: back 20, menu 19, left 17, right 18; the
   * others pass unchanged.
   */
  final void onKey(final int keyCode, final boolean pressed) {
    final int key;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
        key = 20;
        break;
      }
      case KeyEvent.KEYCODE_MENU: {
        key = 19;
        break;
      }
      case KeyEvent.KEYCODE_DPAD_LEFT: {
        key = 17;
        break;
      }
      case KeyEvent.KEYCODE_DPAD_RIGHT: {
        key = 18;
        break;
      }
      default: {
        key = keyCode;
      }
    }
    queue(pressed ? KEY_PRESSED : KEY_RELEASED, key, 0);
  }

  private void queue(final int type, final int a, final int b) {
    if (dialogShowing) {
      return;
    }
    synchronized (this) {
      if (eventCount + 3 > events.length) {
        final int[] grown = new int[events.length * 2];
        System.arraycopy(events, 0, grown, 0, eventCount);
        events = grown;
      }
      events[eventCount] = type;
      events[eventCount + 1] = a;
      events[eventCount + 2] = b;
      eventCount += 3;
    }
  }

  /**
   * The queue is swapped out under the lock and delivered outside it; input that arrives
   * meanwhile waits for the next frame.
   */
  private void deliverInput() {
    final int[] batch;
    final int count;
    synchronized (this) {
      batch = events;
      count = eventCount;
      events = delivering;
      eventCount = 0;
      delivering = batch;
    }
    for (int i = 0; i < count; i += 3) {
      final int a = batch[i + 1];
      final int b = batch[i + 2];
      // View pixels to logical units.
      final int x = a * Application.scaleX >> 16;
      final int y = b * Application.scaleY >> 16;
      switch (batch[i]) {
        case POINTER_PRESSED: {
          game.onPointerPressed(x, y);
          break;
        }
        case POINTER_DRAGGED: {
          game.onPointerDragged(x, y);
          break;
        }
        case POINTER_RELEASED: {
          game.onPointerReleased(x, y);
          break;
        }
        case KEY_PRESSED: {
          game.onKeyPressed(a);
          break;
        }
        case KEY_RELEASED: {
          game.onKeyReleased(a);
          break;
        }
      }
    }
  }
}
