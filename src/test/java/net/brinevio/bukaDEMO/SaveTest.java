package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Host;
import mojo.DataReader;
import mojo.Platform;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

  private final Host host = new Host();

  private static DataReader reader(final String text) {
    final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    return new DataReader(bytes, 0, bytes.length);
  }

  /** What a new process holds before the splash has read anything back. */
  private static void forget() {
    GameData.primary.load(reader("0\n".repeat(11)));
    GameData.secondary.load(reader("0\n".repeat(11)));
    GameMain.flags = 2;
    Platform.setOption(0, 100);
    Platform.setOption(1, 100);
  }

  @After
  public void leaveNothingSaved() {
    forget();
  }

  private void startToHub() throws Exception {
    host.until(HubScreen.class, 600);
  }

  @Test
  public void roundEndAndLeavingSaveWhatTheSplashReadsBack() throws Exception {
    host.start();
    startToHub();
    GameService.instance.restoreOptions(reader("Ann\n"));
    GameMain.flags = 0;
    Platform.setOption(0, 640);
    Platform.setOption(1, 360);
    GameData.primary.currentScore = 600;
    GameData.primary.endRound();
    final GameData arcade = GameData.secondary;
    arcade.bestScore = 900;
    arcade.currentScore = 300;
    arcade.crashes = 1;
    arcade.crashesExtra = 4;
    arcade.endRound();
    // played on after the round's end: only leaving the app saves this
    GameData.primary.playTime = 185;
    host.leave();
    forget();

    host.restart();
    startToHub();
    // records 12 and 14 fill the objects in place: progress is still the primary data
    assertSame(GameData.primary, Game.progress);
    assertEquals(600, GameData.primary.currentScore);
    assertEquals(185, GameData.primary.playTime);
    assertEquals(900, GameData.secondary.bestScore);
    assertEquals(300, GameData.secondary.currentScore);
    assertEquals(5, GameData.secondary.crashes);
    assertEquals(0, GameData.secondary.crashesExtra);
    // record 0: flags (bit 2 is stored inverted) and the view size
    assertEquals(0, GameMain.flags);
    assertEquals(640, Platform.getSetting(0));
    assertEquals(360, Platform.getSetting(1));
    // record 4: the user name, handed to the new GameService
    assertEquals("Ann", GameService.instance.getUserName());
  }

  @Test
  public void aMissingFileIsReadFromThePreferences() throws Exception {
    host.start();
    SaveStore.open("game");
    final byte[] saved = ("game\n1500\n" + "0\n".repeat(10)).getBytes(StandardCharsets.UTF_8);
    host.activity.getPreferences(Context.MODE_PRIVATE).edit()
        .putString("12", Base64.encodeToString(saved, Base64.DEFAULT))
        .commit();

    assertArrayEquals(saved, Platform.readFile(12));
    assertEquals(1500, ((GameData)SaveStore.load(12)).bestScore);
    // nothing at all reads as nothing saved
    assertNull(Platform.readFile(3));
    // once the file exists it wins over the preferences
    Platform.saveBytes(12, new byte[] {'x', '\n'});
    assertArrayEquals(new byte[] {'x', '\n'}, Platform.readFile(12));
  }
}
