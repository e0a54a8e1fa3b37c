package net.brinevio.bukaDEMO;

import android.util.Base64;

/**
 * The text form of a save record kept in the preferences (Platform.readFile's fallback): Base64.
 */
public final class TextCodec {

    private TextCodec() {
    }

    /**
     * The bytes of a Base64 text.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
