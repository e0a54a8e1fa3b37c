package mojo;

import android.content.res.AssetFileDescriptor;

/**
 * The channel-based stream of Platform.openAsset.
 */
final class ChannelAssetStream extends AssetStream {

  ChannelAssetStream(final AssetFileDescriptor asset) {
  }
}
