package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
    host.until(GameOverScreen.class, 600);
  }

  @Test
  public void resultsOfARoundSurviveLeavingAndARestart() throws Exception {
    host.start();
    startToHub();
    final GameData data = GameData.primary;
    data.bestScore = 4321;
    data.playTime = 185;
    data.baddiesSmashed = 12;
    data.journeyStage = 5;
    data.bukasLost = 3;
    host.leave();
    forget();

    host.restart();
    startToHub();
    host.tap(267, 110);
    host.until(ResultScreen.class, 100);
    final String shown = host.describe();
    for (final String value : new String[] {"\"4321\"", "\"3m\"", "\"12\"", "\"50%\"", "\"3\""}) {
      assertTrue(shown, shown.contains(value));
    }
  }

  @Test
  public void roundEndRecordsAndSettingsAreReadBackByTheSplash() throws Exception {
    host.start();
    startToHub();
    GameService.instance.send(reader("Ann\n"));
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
    forget();

    host.restart();
    startToHub();
    // records 12 and 14 fill the objects in place: progress is still the primary data
    assertSame(GameData.primary, Game.progress);
    assertEquals(600, GameData.primary.currentScore);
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
        .putString("12", TextCodec.encode(saved))
        .putString("14", "not base64 %%")
        .commit();

    assertArrayEquals(saved, Platform.readFile(12));
    assertEquals(1500, ((GameData)SaveStore.load(12)).bestScore);
    // undecodable text and nothing at all both read as nothing saved
    assertNull(Platform.readFile(14));
    assertNull(Platform.readFile(3));
    // once the file exists it wins over the preferences
    Platform.saveBytes(12, new byte[] {'x', '\n'});
    assertArrayEquals(new byte[] {'x', '\n'}, Platform.readFile(12));
  }
}
