/*
 * Launcher: starts the program as a device would, through Host (Robolectric builds MainActivity,
 * the GL stand-in takes the draws), with the game-server stand-in on 127.0.0.1, and prints after
 * each step the current screen's class and the texts and buttons that it shows. It runs through
 * Robolectric's JUnit runner but is not a test.
 *
 * Steps come from -Dsteps="frames 450; tap 267 62; ..." or a script file given by -Dscript=FILE
 * (one step a line, # comments). Coordinates are the game's logical units (320 high, 534 wide).
 *   frames N          run N frames (one each 16 ms)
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

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gl.GlStandIn;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public final class Launcher {

  private final Host host = new Host();
  private GameServer server;

  @Test
  public void run() throws Exception {
    final String lang = System.getProperty("lang");
    if (lang != null) {
      Locale.setDefault(new Locale(lang));
    }
    server = new GameServer();
    System.setProperty("bukademo.server", "http://127.0.0.1:" + server.start(0));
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
    host.start();
    print("start");
    for (final String line : steps) {
      final String step = line.trim();
      if (step.isEmpty() || step.startsWith("#")) {
        continue;
      }
      run(step.split("\\s+"), step);
      print(step);
      if (host.activity.isFinishing()) {
        System.out.println("== the app was left (activity finishing)");
        break;
      }
    }
    server.stop();
  }

  private void run(final String[] w, final String step) throws Exception {
    switch (w[0]) {
      case "frames":
        host.frames(Integer.parseInt(w[1]));
        break;
      case "tap":
        host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
        break;
      case "drag":
        host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
        break;
      case "key":
        host.key(Integer.parseInt(w[1]));
        break;
      case "type":
        host.type(step.substring(5));
        break;
      case "ok":
        host.press("OK");
        break;
      case "cancel":
        host.press("Cancel");
        break;
      case "leave":
        host.leave();
        break;
      case "restart":
        host.restart();
        break;
      case "server":
        server.stop();
        break;
      default:
        throw new IllegalArgumentException("unknown step: " + step);
    }
  }

  private void print(final String step) throws Exception {
    final Object screen = host.screen();
    final StringBuilder out = new StringBuilder();
    out.append("== ").append(step).append(" -> ")
        .append(screen == null ? "no screen" : screen.getClass().getSimpleName())
        .append("  (draw calls so far: ").append(GlStandIn.draws).append(")\n")
        .append(host.describe());
    final String dialog = host.dialogText();
    if (dialog != null) {
      out.append("   dialog:").append(dialog).append('\n');
    }
    Intent intent;
    while ((intent = host.nextStartedActivity()) != null) {
      out.append("   started intent: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
    }
    System.out.print(out);
  }
}
