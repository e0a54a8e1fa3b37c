/*
 * Launcher: the host part that Android and a GL driver would play, and no more. Robolectric builds
 * MainActivity; this class then calls the activity's own renderer with the GL stand-in (surface
 * created, surface changed, frames), sends touches and keys through the activity's real input path,
 * types into and confirms open Android dialogs, and prints after each step the current screen's
 * class and the texts and buttons that it shows. It also starts the game-server stand-in on
 * 127.0.0.1 and points the game at it. It runs through Robolectric's JUnit runner but is not a test.
 *
 * Steps come from -Dsteps="frames 300; tap 40 300; ..." or a script file given by -Dscript=FILE
 * (one step a line, # comments). Coordinates are the game's logical units (320 high).
 *   frames N          run N frames
 *   tap X Y           press and release at X Y
 *   drag X1 Y1 X2 Y2  press at X1 Y1, move to X2 Y2 in 10 steps, release
 *   key K             press and release Android key code K (4 back, 21 left, 22 right)
 *   type TEXT         put TEXT into the open dialog's text field
 *   ok | cancel       press the open dialog's button
 *   leave             the app goes to the background (onPause) and comes back (onResume)
 *   restart           the activity is destroyed and started again (saved data is kept)
 *   server stop       stop the game-server stand-in
 * -Dlang=de starts the device in that language.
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gl.GlStandIn;
import mojo.Application;
import net.brinevio.bukaDEMO.MainActivity;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public final class Launcher {

  static final int VIEW_WIDTH = 800;
  static final int VIEW_HEIGHT = 480;

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private final GL11 gl = GlStandIn.create();
  private GameServer server;
  private long lastFrame;

  @Test
  public void run() throws Exception {
    final String lang = System.getProperty("lang");
    if (lang != null) {
      Locale.setDefault(new Locale(lang));
    }
    server = new GameServer();
    final int port = server.start(0);
    System.setProperty("bukademo.server", "http://127.0.0.1:" + port);
    final List<String> steps = new ArrayList<>();
    final String script = System.getProperty("script");
    if (script != null) {
      steps.addAll(Files.readAllLines(Paths.get(script)));
    }
    final String inline = System.getProperty("steps");
    if (inline != null) {
      for (final String step : inline.split(";")) {
        steps.add(step);
      }
    }
    start();
    print("start");
    for (final String line : steps) {
      final String step = line.trim();
      if (step.isEmpty() || step.startsWith("#")) {
        continue;
      }
      run(step.split("\\s+"), step);
      print(step);
      if (activity.isFinishing()) {
        System.out.println("== the app was left (activity finishing)");
        break;
      }
    }
    server.stop();
  }

  private void start() throws Exception {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    activity.display.onSurfaceCreated(gl, null);
    activity.display.onSurfaceChanged(gl, VIEW_WIDTH, VIEW_HEIGHT);
    frames(1);
  }

  private void run(final String[] w, final String step) throws Exception {
    switch (w[0]) {
      case "frames":
        frames(Integer.parseInt(w[1]));
        break;
      case "tap":
        touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
        touch(MotionEvent.ACTION_UP, w[1], w[2]);
        break;
      case "drag": {
        final int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]);
        final int x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
        touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
        for (int i = 1; i <= 10; i++) {
          touch(MotionEvent.ACTION_MOVE, String.valueOf(x1 + (x2 - x1) * i / 10), String.valueOf(y1 + (y2 - y1) * i / 10));
        }
        touch(MotionEvent.ACTION_UP, w[3], w[4]);
        break;
      }
      case "key": {
        final int code = Integer.parseInt(w[1]);
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(1);
        break;
      }
      case "type":
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)
            .setText(step.substring(5));
        break;
      case "ok":
      case "cancel": {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), Button.class, w[0].equals("ok") ? "OK" : "Cancel").performClick();
        frames(1);
        break;
      }
      case "leave":
        controller.pause();
        frames(1);
        controller.resume();
        frames(1);
        break;
      case "restart":
        controller.pause().stop().destroy();
        start();
        break;
      case "server":
        server.stop();
        break;
      default:
        throw new IllegalArgumentException("unknown step: " + step);
    }
  }

  /** Frames come at a device's pace, one each 16 ms, so the game's clock and the server's answers keep up. */
  private void frames(final int count) throws Exception {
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

  private void touch(final int action, final String x, final String y) throws Exception {
    // logical units to view pixels
    final float px = Integer.parseInt(x) * (float)VIEW_WIDTH / Application.screenWidth;
    final float py = Integer.parseInt(y) * (float)VIEW_HEIGHT / Application.screenHeight;
    final MotionEvent event = MotionEvent.obtain(0, 0, action, px, py, 0);
    activity.onTouchEvent(event);
    event.recycle();
    frames(1);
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

  private void print(final String step) throws Exception {
    final Object screen = get(net.brinevio.bukaDEMO.GameMain.instance, "currentScreen");
    final StringBuilder out = new StringBuilder();
    out.append("== ").append(step).append(" -> ")
        .append(screen == null ? "no screen" : screen.getClass().getSimpleName())
        .append("  (draw calls so far: ").append(GlStandIn.draws).append(")\n");
    ScreenPrinter.describe(screen, out);
    final Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      out.append("   dialog:");
      texts(dialog.getWindow().getDecorView(), out);
      out.append('\n');
    }
    Intent intent;
    while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
      out.append("   started intent: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
    }
    System.out.print(out);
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

  static Object get(final Object object, final String name) throws Exception {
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
