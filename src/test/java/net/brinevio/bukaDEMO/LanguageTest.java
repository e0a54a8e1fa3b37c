/*
 * Checks that the game's texts follow the device locale. Each test sets the default Locale before
 * starting or restarting the launcher's Host, and restoreLocale puts the device's own locale back
 * after every test so the next one starts from it. The first test reads the hub and help screens
 * through Host.describe; the second calls Platform.localize directly, using an extra asset table
 * built at run time for the language "xx".
 */
package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.Host;
import mojo.Platform;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

  private final Host host = new Host();
  private final Locale deviceLocale = Locale.getDefault();

  @After
  public void restoreLocale() {
    Locale.setDefault(deviceLocale);
  }

  @Test
  public void aGermanDeviceShowsTheHubAndHelpInGerman() throws Exception {
    // Set before host.start, since the second test shows that a new locale takes effect only
    // through a start or restart.
    Locale.setDefault(Locale.GERMAN);
    host.start();
    host.until(HubScreen.class, 600);
    final String hub = host.describe();
    for (final String label : new String[] {"Spielen", "Ergebnisse", "Online", "Weitere Spiele", "Hilfe"}) {
      assertTrue(hub, hub.contains('"' + label + '"'));
    }
    // This tap opens the hub's Help entry; the ItemListScreen that follows is expected to list the
    // German help items.
    host.tap(267, 254);
    host.until(ItemListScreen.class, 100);
    final String help = host.describe();
    for (final String label : new String[] {"Hilfe", "Buka-Webseite", "Datenschutz"}) {
      assertTrue(help, help.contains('"' + label + '"'));
    }
  }

  /** nls_xx: the German table less its last entry, in an extra asset package. */
  private static void addShortTable() throws Exception {
    final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
    final ByteArrayOutputStream german = new ByteArrayOutputStream();
    try (InputStream in = assets.open("nls_de")) {
      in.transferTo(german);
    }
    // trim drops the final newline, so lastIndexOf finds the break before the last entry; for
    // "a\nb\nc\n" it gives 3, and substring(0, 4) keeps "a\nb\n".
    final String text = german.toString("UTF-8").trim();
    final File apk = new File(Files.createTempDirectory("nls").toFile(), "nls_xx.apk");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
      out.putNextEntry(new ZipEntry("assets/nls_xx"));
      out.write(text.substring(0, text.lastIndexOf('\n') + 1).getBytes("UTF-8"));
      out.closeEntry();
    }
    // Called through reflection; it adds the zip as another asset source, so "nls_xx" can be
    // opened like the packaged tables.
    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
  }

  @Test
  public void aShortOrMissingTableLeavesEnglish() throws Exception {
    Locale.setDefault(Locale.GERMAN);
    host.start();
    assertEquals("Spielen", Platform.localize("Play"));

    addShortTable();
    Locale.setDefault(new Locale("xx"));
    host.restart();
    // Even entries the short table does hold are expected in English: a table shorter than the
    // German one is not used at all.
    assertEquals("Play", Platform.localize("Play"));
    assertEquals("More Games", Platform.localize("More Games"));

    Locale.setDefault(Locale.FRENCH);
    host.restart();
    assertEquals("Play", Platform.localize("Play"));
  }
}
