package mojo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Sound output. Platform.init creates the engine; init(), during the splash, opens the sound pool.
 * Sounds are copied from the assets into the cache directory and loaded from there, since
 * compressed assets cannot be opened as file descriptors.
 */
public final class SoundEngine {

  static SoundPool sounds;
  private static Context context;
  /**
   * The most recent streams, so stopAll can stop them; stopping a finished stream does nothing.
   */
  private static final int[] streams = new int[16];
  private static int nextStream;

  public SoundEngine() {
    context = ActivityHolder.activity.getApplicationContext();
  }

  public static void init() {
    if (sounds == null) {
      final AudioAttributes attributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();
      sounds = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
    }
  }

  /**
   * Returns the sound id, or 0 when the pool is not open or the asset cannot be read.
   */
  public static int loadSound(final String asset) {
    if (sounds == null) {
      return 0;
    }
    // Copied on every load, so a copy left by an older version of the asset is not used.
    final File file = new File(context.getCacheDir(), "snd_" + asset.replace('/', '_')); // NON-NLS
    try {
      final InputStream in = context.getAssets().open(asset);
      final FileOutputStream out = new FileOutputStream(file);
      final byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      out.close();
      in.close();
    } catch (final Exception e) {
      file.delete();
      Platform.log("sound " + asset + ": " + e); // NON-NLS
      return 0;
    }
    return sounds.load(file.getPath(), 1);
  }

  public static void playSound(final int soundId) {
    if (sounds != null && soundId != 0) {
      final int stream = sounds.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
      if (stream != 0) {
        streams[nextStream] = stream;
        nextStream = (nextStream + 1) % streams.length;
      }
    }
  }

  public static void stopAll() {
    if (sounds != null) {
      for (int i = 0; i < streams.length; i++) {
        if (streams[i] != 0) {
          sounds.stop(streams[i]);
          streams[i] = 0;
        }
      }
    }
  }
}
