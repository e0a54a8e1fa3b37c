/*
 * Starts the app and follows it through the splash to the hub, checking that the splash image is
 * loaded and drawn, that the hub lists its five entries, that nested posted runnables run, and
 * that the hub's back button finishes the activity.
 */
package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gl.GlStandIn;
import launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startsThroughTheSplashToTheHubAndLeavesByItsBackButton() throws Exception {
    final Host host = new Host().start();
    final SplashScreen splash = host.until(SplashScreen.class, 30);
    assertEquals(2, Host.get(splash, "phase"));
    assertTrue(((mojo.Image)Host.get(splash, "image")).isReady());
    // the loaded image is drawn
    final int draws = GlStandIn.draws;
    host.frames(1);
    assertTrue(GlStandIn.draws > draws);

    host.until(HubScreen.class, 700);
    assertNotNull(GameService.instance);
    final String hub = host.describe();
    for (final String entry : new String[] {"Play", "Results", "Online", "More Games", "Help"}) {
      assertTrue(hub, hub.contains('"' + entry + '"'));
    }
    assertTrue(GlStandIn.draws > 0);

    // A runnable posted by a posted runnable runs too, on this frame or a later one.
    final boolean[] ran = new boolean[1];
    mojo.Platform.postRunnable(() -> mojo.Platform.postRunnable(() -> ran[0] = true));
    // Three frames leave room for the inner runnable to run on a later frame than the outer one.
    host.frames(3);
    assertTrue(ran[0]);

    // The back button sits in the bottom left corner; the 20 frames let the tap take effect before
    // finishing is checked.
    host.tap(28, 292);
    host.frames(20);
    assertTrue(host.activity.isFinishing());
  }
}
