/*
 * Part of the launcher (see Launcher): the host that Android and a GL driver would be. It builds
 * MainActivity with Robolectric, calls the activity's own renderer with the GL stand-in, sends
 * touches and keys through the activity's input path and works the open Android dialog. Tests use
 * it too, to drive the program as the launcher does.
 */
package launcher;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gl.GlStandIn;
import mojo.Application;
import net.brinevio.bukaDEMO.GameMain;
import net.brinevio.bukaDEMO.MainActivity;

public final class Host {

  public static final int VIEW_WIDTH = 800;
  public static final int VIEW_HEIGHT = 480;

  public MainActivity activity;
  private ActivityController<MainActivity> controller;
  private final GL11 gl = GlStandIn.create();
  private long lastFrame;

  /** Builds the activity and hands its renderer a surface. */
  public Host start() throws Exception {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    activity.display.onSurfaceCreated(gl, null);
    activity.display.onSurfaceChanged(gl, VIEW_WIDTH, VIEW_HEIGHT);
    frames(1);
    return this;
  }

  /** Frames come at a device's pace, one each 16 ms, so the game's clock and the server's answers keep up. */
  public void frames(final int count) throws Exception {
    for (int i = 0; i < count; i++) {
      final long due = lastFrame + 16;
      final long now = System.currentTimeMillis();
      if (due > now) {
        Thread.sleep(due - now);
      }
      lastFrame = System.currentTimeMillis();
      ShadowLooper.idleMainLooper();
      activity.display.onDrawFrame(gl);
    }
    ShadowLooper.idleMainLooper();
  }

  /** Runs frames until the current screen is of the given class, at most limit frames. */
  public <T> T until(final Class<T> type, final int limit) throws Exception {
    for (int i = 0; i < limit && !type.isInstance(screen()); i++) {
      frames(1);
    }
    return type.cast(screen());
  }

  public Object screen() throws Exception {
    return get(GameMain.instance, "currentScreen");
  }

  public void tap(final int x, final int y) throws Exception {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  public void drag(final int x1, final int y1, final int x2, final int y2) throws Exception {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    for (int i = 1; i <= 10; i++) {
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
  }

  /** Presses and releases an Android key code. */
  public void key(final int code) throws Exception {
    activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    frames(1);
    activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    frames(1);
  }

  /** Puts text into the open dialog's text field. */
  public void type(final String text) {
    find(dialogView(), EditText.class, null).setText(text);
  }

  /** Presses the open dialog's button with that label ("OK" or "Cancel"). */
  public void press(final String label) throws Exception {
    find(dialogView(), Button.class, label).performClick();
    frames(1);
  }

  /** The app goes to the background and comes back. */
  public void leave() throws Exception {
    controller.pause();
    frames(1);
    controller.resume();
    frames(1);
  }

  /** The activity is destroyed and started again; saved data stays. */
  public void restart() throws Exception {
    controller.pause().stop().destroy();
    start();
  }

  /** The texts of the open dialog, or null when none shows. */
  public String dialogText() {
    final Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) {
      return null;
    }
    final StringBuilder out = new StringBuilder();
    texts(dialog.getWindow().getDecorView(), out);
    return out.toString();
  }

  /** The next activity that the app started (an opened URL), or null. */
  public Intent nextStartedActivity() {
    return Shadows.shadowOf(activity).getNextStartedActivity();
  }

  /** What the current screen shows, as the launcher prints it. */
  public String describe() throws Exception {
    final StringBuilder out = new StringBuilder();
    ScreenPrinter.describe(screen(), out);
    return out.toString();
  }

  /** One touch event (MotionEvent.ACTION_DOWN, ACTION_MOVE, ACTION_UP) at logical x, y. */
  public void touch(final int action, final int x, final int y) throws Exception {
    // logical units to view pixels
    final float px = x * (float)VIEW_WIDTH / Application.screenWidth;
    final float py = y * (float)VIEW_HEIGHT / Application.screenHeight;
    final MotionEvent event = MotionEvent.obtain(0, 0, action, px, py, 0);
    activity.onTouchEvent(event);
    event.recycle();
    frames(1);
  }

  private static View dialogView() {
    return ShadowDialog.getLatestDialog().getWindow().getDecorView();
  }

  private static <T extends View> T find(final View view, final Class<T> type, final String text) {
    if (type.isInstance(view) && (text == null || text.equals(((TextView)view).getText().toString()))) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup)view;
      for (int i = 0; i < group.getChildCount(); i++) {
        final T found = find(group.getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void texts(final View view, final StringBuilder out) {
    if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
      out.append(" [").append(view instanceof Button ? "button " : "")
          .append(((TextView)view).getText()).append(']');
    }
    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup)view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts(group.getChildAt(i), out);
      }
    }
  }

  /** Reads a field that the game keeps to itself, for printing. */
  public static Object get(final Object object, final String name) throws Exception {
    for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
      try {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
      } catch (final NoSuchFieldException ignore) {
      }
    }
    return null;
  }
}
