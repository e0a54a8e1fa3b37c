package net.brinevio.bukaDEMO;

import android.util.Base64;

/**
 * The text form of a save record kept in the preferences (Platform.readFile's fallback): Base64.
 */
public final class TextCodec {

    private TextCodec() {
    }

    /**
     * The bytes of a Base64 text, or null when it cannot be decoded (read as "nothing saved").
     */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The Base64 text of the bytes, on one line; decode gives the bytes back.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
