package mojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Options for BitmapFactory decodes of assets (Platform.decodeAsset): full-colour pixels at the
 * asset's own size, dithered where ImageLoader.enableDither says so.
 */
public final class BitmapDecoder {

  public static final BitmapDecoder optionsFactory = new BitmapDecoder();

  public final BitmapFactory.Options createOptions() {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inScaled = false;
    options.inDither = ImageLoader.enableDither;
    return options;
  }

}
