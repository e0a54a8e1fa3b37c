package mojo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hosts the application in a full-screen GLSurfaceView rendered by a Display. A subclass sets
 * game before calling onCreate.
 */
public class GameActivity extends Activity {

  protected Application game;
  public Display display;
  public GLSurfaceView view;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHolder.activity = this;
    // Window features must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    display = new Display(this, game);
    view = new GLSurfaceView(this);
    view.setRenderer(display);
    setContentView(view);
  }

  /**
   * The application's pause runs on the game thread with the next frame, unless another activity's
   * display has taken over by then. An activity that finishes through Display.exit has been
   * paused there already.
   */
  @Override
  protected void onPause() {
    super.onPause();
    view.onPause();
    if (!isFinishing()) {
      Platform.postRunnable(new Runnable() {
        public void run() {
          if (Display.instance == display) {
            game.pause();
          }
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    view.onResume();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    display.onTouch(event);
    return true;
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (isVolumeKey(keyCode)) {
      return super.onKeyDown(keyCode, event);
    }
    display.onKey(keyCode, true);
    return true;
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    if (isVolumeKey(keyCode)) {
      return super.onKeyUp(keyCode, event);
    }
    display.onKey(keyCode, false);
    return true;
  }

  // Volume keys stay with the system, which sets the music volume (Platform.init).
  private static boolean isVolumeKey(final int keyCode) {
    return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
      || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
  }
}
