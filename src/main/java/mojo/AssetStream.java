package mojo;

/**
 * An uncompressed asset opened in place inside the APK; Platform.openAsset picks the
 * implementation. Nothing reads from the streams, so they hold nothing.
 */
public abstract class AssetStream {
}
