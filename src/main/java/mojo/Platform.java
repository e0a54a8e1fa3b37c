/*
 * Static bridge between the engine and Android: init, given the GL context, caches the activity's
 * services, device id, language and APK path, creates the renderer, and loads localization and the
 * native library. The other methods serve assets, textures, private files and preferences,
 * dialogs, connections, digests and device details, mostly from those cached fields. Work from
 * other threads goes through runQueue, filled by postRunnable and drained by runPostedRunnables,
 * and objects registered for cleanup have their runnable run by processCleanups after they are
 * collected.
 */
package mojo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.brinevio.bukaDEMO.BitUtil;
import net.brinevio.bukaDEMO.Connection;
import net.brinevio.bukaDEMO.ConnectionListener;
import net.brinevio.bukaDEMO.ConnectionRequest;
import net.brinevio.bukaDEMO.ObjectList;
import net.brinevio.bukaDEMO.TextRenderer;

public final class Platform {

  public static String packageName;

  private static Renderer renderer;
  private static RenderState glState;
  private static String udid;
  private static String model;
  private static String osVersion;
  private static String operator;
  private static String language;

  private static String apkPath;
  private static AssetManager assets;
  private static SharedPreferences prefs;
  private static Vibrator vibrator;
  private static ConnectivityManager connectivity;

  /**
   * These are what getSetting returns for properties 0 and 1; Display keeps separate viewWidth and
   * viewHeight fields, which getViewWidth and getViewHeight return.
   */
  static int viewWidth = 100;
  static int viewHeight = 100;

  /**
   * Bit i set means flag i is on; setFlag and clearFlag report each change to Display.instance.
   */
  private static int flags;
  /**
   * A bit set filled in init: 6 turns on bits 1 and 2, and bit 0 is added when a vibrator service
   * exists.
   */
  private static int capabilities;
  private static MessageDigest md5Digest;
  private static BitmapFactory.Options decodeOptions;
  private static ImageLoader imageLoader;

  /**
   * Each PhantomReference made by registerCleanup is a key in cleanups, which keeps the reference
   * itself reachable until processCleanups polls it from refQueue and runs its runnable.
   */
  private static final ReferenceQueue refQueue = new ReferenceQueue();
  private static final HashMap cleanups = new HashMap();
  /**
   * Guarded by its own monitor; postRunnable adds to it, and runPostedRunnables runs and clears
   * it.
   */
  private static ObjectList runQueue = new ObjectList();

  /**
   * Indexed by image format; entries 1 to 4 give the GL format, and createTexture also uses the
   * index as bytes per pixel, so format 3 is GL_RGB at 3 bytes.
   */
  private static int[] textureFormats = new int[] {
    0, GL10.GL_LUMINANCE, GL10.GL_LUMINANCE_ALPHA,
    GL10.GL_RGB, GL10.GL_RGBA
  };

// ***** API *****

  public static int identityHash(final Object object) {
    return System.identityHashCode(object);
  }

  public static String getUdid() {
    return udid;
  }

  public static String localize(final String key) {
    return Localizer.localize(key);
  }

  // uploads the image into a power-of-two sized texture
  private static Image createTexture(final ImageLoader loader) {
    // The full power-of-two texture is allocated with null data, then the image is copied into its
    // top-left corner; a 100x60 RGBA image (format 4) gets a 128x64 texture costing 128*64*4 =
    // 32768 bytes, while the returned Image covers only the 100x60 region.
    final int imageWidth = loader.width;
    final int imageHeight = loader.height;
    final int imageFormat = loader.format;
    final ByteBuffer imageData = loader.data;
    final int textureWidth = BitUtil.nextPowerOfTwo(imageWidth);
    final int textureHeight = BitUtil.nextPowerOfTwo(imageHeight);
    final GL11 gl = RenderState.gl;
    gl.glGenTextures(1, RenderState.textureNameBuffer, 0);
    final int textureId = RenderState.textureNameBuffer[0];
    // Selects texture unit 1 through the GlHelper cache before binding; that unit stays active
    // afterwards.
    GlHelper.setActiveTexture(GL10.GL_TEXTURE1);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    final int imagePixelFormat = textureFormats[imageFormat];
    gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, imagePixelFormat, textureWidth, textureHeight,
      0, imagePixelFormat, GL10.GL_UNSIGNED_BYTE, null);
    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, imageWidth, imageHeight, imagePixelFormat,
      GL10.GL_UNSIGNED_BYTE, imageData);
    // glTexSubImage2D has already copied the pixels into GL, so the loader's buffer can be
    // released.
    loader.release();
    final int textureByteSize = textureWidth * textureHeight * imageFormat;
    // The running total counts the padded texture size, not the image size.
    RenderState.textureMemory += textureByteSize;
    final Texture texture = new Texture();
    texture.handle.name = textureId;
    texture.handle.sizeBytes = textureByteSize;
    texture.target = GL10.GL_TEXTURE_2D;
    texture.width = textureWidth;
    texture.height = textureHeight;
    texture.bindTarget = GL10.GL_TEXTURE_2D;
    texture.minFilter = GL10.GL_LINEAR;
    texture.magFilter = GL10.GL_LINEAR;
    texture.wrapS = GL10.GL_CLAMP_TO_EDGE;
    texture.wrapT = GL10.GL_CLAMP_TO_EDGE;
    final Image region = new Image();
    region.x = 0;
    region.y = 0;
    region.width = imageWidth;
    region.height = imageHeight;
    region.texture = texture;
    return region;
  }

  public static Image loadTextureBytes(final byte[] source, final int sourcePos, final int length) {
    Image result;
    // Uses the single shared imageLoader; returns null when decode returns null, otherwise the
    // uploaded texture region.
    if (imageLoader.decode(source, sourcePos, length) == null) {
      result = null;
    } else {
      result = createTexture(imageLoader);
    }
    return result;
  }

  public static Image loadTextureAsset(final String name) {
    Image result = null;
    int offset;
    int size;
    try {
      // openFd gives the asset's byte range inside the APK, which imageLoader then reads straight
      // from apkPath; any failure here, such as an asset that Android stores compressed, returns
      // null.
      final AssetFileDescriptor asset = assets.openFd(name);
      size = (int)asset.getLength();
      offset = (int)asset.getStartOffset();
      asset.close();
    } catch (final Exception e) {
      return result;
    }
    if (imageLoader.load(apkPath, offset, size) == null) {
      result = null;
    } else {
      result = createTexture(imageLoader);
    }
    return result;
  }

  public static AssetStream openAsset(final int implementation, final String name) {
    AssetStream result = null;
    final AssetFileDescriptor asset = openAssetFd(name);
    if (asset != null) {
      // 0 picks FileAssetStream and 1 picks ChannelAssetStream; any other value, or a missing
      // asset, gives null.
      if (implementation == 0) {
        result = new FileAssetStream(asset);
      } else if (implementation == 1) {
        result = new ChannelAssetStream(asset);
      }
    }
    return result;
  }

  public static String getModel() {
    // Read once and kept for the process, as in getOsVersion and getOperator.
    if (model == null) {
      model = Build.MODEL;
    }
    return model;
  }

  public static String getOsVersion() {
    if (osVersion == null) {
      final StringBuilder sb = new StringBuilder();
      sb.append("Android ").append(Build.VERSION.RELEASE);
      osVersion = sb.toString();
    }
    return osVersion;
  }

  public static String getOperator() {
    if (operator == null) {
      final TelephonyManager service = (TelephonyManager)ActivityHolder.activity.getSystemService(Context.TELEPHONY_SERVICE);
      if (service != null) {
        // Tries the network operator name, then the SIM operator name, and stores "none" when both
        // are empty or no telephony service exists; the result is cached, so a later change of
        // network is not seen.
        operator = service.getNetworkOperatorName();
        if (operator == null || operator.length() == 0) {
          operator = service.getSimOperatorName();
        }
      }
      if (operator == null || operator.length() == 0) {
        operator = "none";
      }
    }
    return operator;
  }

  public static String getLanguage() {
    return language;
  }

  public static int getSetting(final int property) {
    int result;
    // Property 0 is the view width and 1 the view height; any other property returns 100.
    switch (property) {
      case 0: {
        result = viewWidth;
        break;
      }
      case 1: {
        result = viewHeight;
        break;
      }
      default: {
        result = 100;
      }
    }
    return result;
  }

  public static void setOption(final int property, final int value) {
    switch (property) {
      case 0: {
        // Setting the width also flushes FileAssetStream.current if one is set; property 1 only
        // stores the height, and any other property is ignored.
        viewWidth = value;
        if (FileAssetStream.current != null) {
          FileAssetStream.current.flush();
        }
        break;
      }
      case 1: {
        viewHeight = value;
        break;
      }
    }
  }

  public static DialogHandle showDialog(final DialogRequest request) {
    final Dialog dialog = new Dialog(ActivityHolder.activity, android.R.style.Theme);
    final Window window = dialog.getWindow();
    // requestFeature has to come before setContentView, as Android requires, giving an untitled
    // full-screen dialog with no window background.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    window.setBackgroundDrawable(null);
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    final DialogPanel panel = new DialogPanel(dialog, request);
    dialog.setContentView(panel.createView());
    dialog.show();
    // Set after show; DismissListener clears it again when the dialog is dismissed.
    Display.dialogShowing = true;
    dialog.setOnDismissListener(new DismissListener());
    return panel;
  }

  public static HttpConnection openConnection(final String url, final String method, final String contentType, final int timeout, final int tryCount) {
    return HttpConnections.open(url, method, contentType, timeout);
  }

  public static Connection createConnection(final ConnectionRequest request, final ConnectionListener listener) {
    return new ConnectionImpl(request, listener);
  }

  public static byte[] md5(final byte[] source, final int sourcePos, final int length) {
    // One MessageDigest is created lazily and reused; digest() resets it, so each call hashes only
    // the given range. Returns null if MD5 is unavailable.
    if (md5Digest == null) {
      try {
        md5Digest = MessageDigest.getInstance("MD5"); // NON-NLS
      } catch (final Exception ignore) {
        return null;
      }
    }
    md5Digest.update(source, sourcePos, length);
    return md5Digest.digest();
  }

  public static void saveBytes(final int id, final byte[] data) {
    // File names are the decimal id: id 42 writes "42.tmp" and then renames it to "42", and if
    // that rename fails the old file is deleted and the rename is tried again. A failed write
    // leaves any existing file untouched.
    final String fileName = String.valueOf(id);
    final String tempFileName = fileName + ".tmp";
    if (writeFile(tempFileName, data)) {
      final File path = ActivityHolder.activity.getFileStreamPath(fileName);
      final File tempPath = ActivityHolder.activity.getFileStreamPath(tempFileName);
      if (!tempPath.renameTo(path)) {
        path.delete();
        tempPath.renameTo(path);
      }
    }
  }

  private static boolean writeFile(final String name, final byte[] bytes) {
    final int size = bytes.length;
    FileOutputStream out = null;
    boolean result;
    try {
      // MODE_PRIVATE replaces any existing file; on any exception the stream is closed if it was
      // opened, and false is returned.
      out = ActivityHolder.activity.openFileOutput(name, Context.MODE_PRIVATE);
      out.write(bytes, 0, size);
      out.close();
      result = true;
    } catch (final Exception ignore) {
      if (out != null) {
        try {
          out.close();
        } catch (final Exception ignored) {}
      }
      result = false;
    }
    return result;
  }

  public static Asset readAsset(final String name) {
    Asset result = null;
    try {
      final InputStream in = assets.open(name, AssetManager.ACCESS_BUFFER);
      // The buffer is sized from available(); if the stream ends sooner, the rest stays zero but
      // Asset still gets the full size. Any exception returns null.
      final int size = in.available();
      final byte[] buffer = new byte[size];
      int position = 0;
      int remaining = size;
      while (remaining > 0) {
        final int read = in.read(buffer, position, remaining);
        if (read == -1) {
          break;
        }
        remaining -= read;
        position += read;
      }
      in.close();
      return new Asset(buffer, 0, size);
    } catch (final Exception ignore) {}
    return result;
  }

  /**
   * Checks the private file first, then a Base64 string in preferences under the same
   * numeric key; returns null if neither exists.
   */
  public static byte[] readFile(final int id) {
    byte[] result = readFileBytes(id);
    // fall back to reading shared preferences
    if (result == null) {
      final String value = prefs.getString(String.valueOf(id), null);
      if (value == null) {
        result = null;
      } else {
        result = Base64.decode(value, Base64.DEFAULT);
      }
    }
    return result;
  }

  private static byte[] readFileBytes(final int id) {
    byte[] result;
    try {
      final String fileName = String.valueOf(id);
      final File path = ActivityHolder.activity.getFileStreamPath(fileName);
      if (path.exists()) {
        final FileInputStream in = ActivityHolder.activity.openFileInput(fileName);
        // The size comes from the file length, and a short read leaves trailing zeros in the
        // buffer. A missing file or any exception yields null.
        final int size = (int)path.length();
        final byte[] buffer = new byte[size];
        int position = 0;
        int remaining = size;
        while (remaining > 0) {
          final int read = in.read(buffer, position, remaining);
          if (read == -1) {
            break;
          }
          remaining -= read;
          position += read;
        }
        in.close();
        result = buffer;
      } else {
        result = null;
      }
    } catch (final Exception ignore) {
      result = null;
    }
    return result;
  }

  public static void copyBytes(final byte[] source, final int sourcePos, final byte[] dest, final int destPos, final int length) {
    // System.arraycopy handles overlapping ranges in the same array as if through a temporary
    // copy, and bad indices throw IndexOutOfBoundsException, as in the three copies below.
    System.arraycopy(source, sourcePos, dest, destPos, length);
  }

  public static void copyChars(final char[] source, final int sourcePos, final char[] dest, final int destPos, final int length) {
    System.arraycopy(source, sourcePos, dest, destPos, length);
  }

  public static void copyInts(final int[] source, final int sourcePos, final int[] dest, final int destPos, final int length) {
    System.arraycopy(source, sourcePos, dest, destPos, length);
  }

  public static void copyObjects(final Object[] source, final int sourcePos, final Object[] dest, final int destPos, final int length) {
    System.arraycopy(source, sourcePos, dest, destPos, length);
  }

  public static void setFlag(final int flag) {
    // flag is a bit index, so 3 sets bit value 8, and the shift takes the index mod 32;
    // Display.instance is told only when the bit actually changes, and clearFlag follows the same
    // rule.
    final int newFlags = flags | 1 << flag;
    if (flags != newFlags) {
      flags = newFlags;
      Display.instance.onFlagSet(flag);
    }
  }

  public static void clearFlag(final int flag) {
    final int newFlags = flags & ~(1 << flag);
    if (flags != newFlags) {
      flags = newFlags;
      Display.instance.onFlagCleared(flag);
    }
  }

  public static boolean hasFlag(final int flag) {
    return (flags & 1 << flag) != 0;
  }

  public static boolean hasCapability(final int capability) {
    return (capabilities & 1 << capability) != 0;
  }

  public static void registerCleanup(final Object object, final Runnable cleanup) {
    // The runnable must not hold a strong reference to object, or object never becomes phantom
    // reachable and the cleanup never runs.
    final PhantomReference ref = new PhantomReference(object, refQueue);
    cleanups.put(ref, cleanup);
  }

  public static void postRunnable(final Runnable runnable) {
    synchronized (runQueue) {
      runQueue.add(runnable);
    }
  }

  public static void log(final String message) {
    System.out.println(message);
  }

  public static long getTimeMillis() {
    return System.currentTimeMillis();
  }

  public static void vibrate(final int millis) {
    // Does nothing when init found no vibrator service.
    if (vibrator != null) {
      vibrator.vibrate(millis);
    }
  }

  public static void openUrl(final String url) {
    final Uri uri = Uri.parse(url);
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    ActivityHolder.activity.startActivity(intent);
  }

  public static void gc() {
    System.gc();
  }

  public static void fail(final String message) {
    // Always throws, so callers never continue past it.
    throw new Error(message);
  }

  public static Renderer getRenderer() {
    return renderer;
  }

  public static RenderState getGlState() {
    return glState;
  }

  public static int getViewWidth() {
    // Returns Display's dimensions, not this class's viewWidth field that setOption writes.
    return Display.viewWidth;
  }

  public static int getViewHeight() {
    return Display.viewHeight;
  }

  public static TextRenderer createTextRenderer(final String text) {
    return new TextRendererImpl(text);
  }

  public static void exit() {
    Display.instance.exit();
  }

// ***** Helpers *****

  static void init(final GL10 gl) {
    // RenderState is created and initialised before the Renderer that is built on it.
    glState = new RenderState();
    glState.init(gl);
    renderer = new Renderer(glState);
    new SoundEngine();
    final Activity activity = ActivityHolder.activity;
    udid = Settings.System.getString(ActivityHolder.activity.getContentResolver(), "net.brinevio.udid"); // NON-NLS
    // This one constant counts as no id, and a missing or blank id is replaced by a random UUID
    // stored back in system settings, so later starts reuse it.
    if ("9774d56d682e549c".equals(udid)) { // NON-NLS
      udid = null;
    }
    if (udid == null || udid.trim().length() == 0) {
      udid = UUID.randomUUID().toString();
      Settings.System.putString(ActivityHolder.activity.getContentResolver(), "net.brinevio.udid", udid); // NON-NLS
    }
    // language has to be set before Localizer.loadLocale below, which reads it through
    // getLanguage.
    language = Locale.getDefault().getLanguage();
    assets = activity.getAssets();
    activity.getResources();
    prefs = activity.getPreferences(Context.MODE_PRIVATE);
    final PackageManager packageManager = activity.getPackageManager();
    packageName = activity.getPackageName();
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      // apkPath stays null if the lookup throws; loadTextureAsset reads images from this path.
      apkPath = packageManager.getApplicationInfo(packageName, 0).sourceDir;
    } catch (final Exception ignore) {
    }
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    activity.getSystemService(Context.AUDIO_SERVICE);
    connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
    capabilities = 6;
    if (vibrator != null) {
      capabilities |= 1;
    }
    Localizer.loadLocale();
    // The native library is loaded first so that ImageLoader's native methods can resolve in
    // nativeInit.
    System.loadLibrary("mojo"); // NON-NLS
    ImageLoader.nativeInit();
    // Dithering is on only when both Display dimensions are below 800, so a 480x800 view turns it
    // off.
    ImageLoader.enableDither = Math.max(Display.viewWidth, Display.viewHeight) < 800;
    imageLoader = new ImageLoader();
  }

  private static AssetFileDescriptor openAssetFd(final String name) {
    AssetFileDescriptor result = null;
    try {
      // Returns null instead of throwing when the asset is missing or cannot be opened as a
      // descriptor.
      result = assets.openFd(name);
    } catch (final Exception ignore) {
    }
    return result;
  }

  static void processCleanups() {
    while (true) {
      // poll does not block, so the loop ends once no more collected objects are queued; each
      // runnable is removed from cleanups before it runs, and its reference is cleared afterwards.
      final Reference ref = refQueue.poll();
      if (ref == null) {
        break;
      }
      final Runnable cleanup = (Runnable)cleanups.remove(ref);
      cleanup.run();
      ref.clear();
    }
  }

  static void runPostedRunnables() {
    // isEmpty is read without the lock as a cheap check, so an item posted meanwhile waits for the
    // next call. Runnables run while the lock is held, so other threads that post block until the
    // batch finishes; what a runnable posts runs in the same batch.
    if (!runQueue.isEmpty()) {
      synchronized (runQueue) {
        for (int i = 0; i < runQueue.size(); i++) {
          ((Runnable)runQueue.get(i)).run();
        }
        runQueue.clear();
      }
    }
  }

  static Bitmap decodeAsset(final String name) {
    InputStream in = null;
    try {
      in = assets.open(name, AssetManager.ACCESS_BUFFER);
      // The options come from BitmapDecoder.optionsFactory once and are reused for every later
      // decode.
      if (decodeOptions == null) {
        decodeOptions = BitmapDecoder.optionsFactory.createOptions();
      }
      // Returns null on any exception; the finally block closes the stream on both paths.
      return BitmapFactory.decodeStream(in, null, decodeOptions);
    } catch (final Exception ignore) {
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (final Exception ignored) {
        }
      }
    }
  }

  public static boolean isNetworkConnected() {
    // False when there is no active network or when it is not connected.
    final NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

}
