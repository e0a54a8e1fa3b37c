/*
 * String helpers: two UTF-8 decoders for 1 to 3 byte sequences, one lenient that writes into a
 * caller buffer and one strict that returns a new String, plus literal substring replacement,
 * lowercase hex encoding, a blank test and delimiter splitting through Tokenizer.
 */
package net.brinevio.bukaDEMO;

public final class TextUtil
{
    /**
     * toHex uses only the first 16 entries.
     */
    private static final char HEX_DIGITS[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
    };

   /**
    * Writes chars from destination[offset] and returns the index after the last one written. Lead
    * bytes 0x80 to 0xBF and 0xF0 to 0xFF produce nothing, and continuation bytes are read without
    * regard to limit, so sequences must be complete.
    */
   static public int decodeUtf8Into(char[] destination, int offset, byte[] bytes, int index, int count) {
        int limit = index + count;
        int j = offset;
        while (index < limit) {
            int ch = bytes[index++] & 0xFF;
            switch (ch >>> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    destination[j++] = (char)ch;
                    break;
                case 12:
                case 13: {
                    // C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    destination[j++] = (char)(((ch & 0x1f) << 6) | (bytes[index++] & 0x3F));
                    break;
                }
                case 14: {
                    ch = ((ch & 0xF) << 12) | ((bytes[index++] & 0x3F) << 6);
                    destination[j++] = (char)(ch | ((bytes[index++] & 0x3F) << 0));
                    break;
                }
            }
        }
        return j;
    }

   /**
    * Replaces every non-overlapping match from left to right, so replace("aaa", "aa", "b") gives
    * "ba"; with no match it returns the source object itself.
    */
   static public String replace(String source, String target, String replacement) {
        int startPos = source.indexOf(target, 0);
        if (startPos == -1) {
            return source;
        }

        int targetLength = target.length();
        mojo.TextBuffer sb = new mojo.TextBuffer(source.length());

        int temp = 0;
        while (startPos != -1) {
            sb.append(source, temp, startPos);
            sb.append(replacement);
            temp = startPos + targetLength;
            startPos = source.indexOf(target, temp);
        }
        int length = source.length();
        // Appends the tail only when text remains after the last match.
        if (temp < length) {
            sb.append(source, temp, length);
        }
        return sb.toString();
    }

    static public String toHex(byte[] bytes)
    {
        char[] output = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; ++i) {
            byte it = bytes[i];
            // The masks undo sign extension: byte -1 shifts to -1, and & 0xF gives 15, so the pair
            // is "ff".
            output[(i * 2) + 0] = HEX_DIGITS[(it >> 4) & 0xF];
            output[(i * 2) + 1] = HEX_DIGITS[it & 0xF];
        }
        return new String(output);
    }

    /**
     * Decodes in two passes: the first counts one char per lead byte to size the array exactly,
     * and the second validates and fills it. Returns null for a lead byte outside the 1 to 3 byte
     * forms, a sequence cut off by the range, or a continuation byte not of the form 10xxxxxx.
     */
    static public String decodeUtf8(byte[] bytes, int offset, int length)
    {
        int limit = offset + length;

        int charCount = 0;
        int index = offset;
        while (index < limit) {
            ++charCount;
            int ch = bytes[index++] & 0xFF;
            switch (ch >>> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;
                case 12:
                case 13:
                    index += 1;
                    break;
                case 14:
                    index += 2;
                    break;
            }
        }

        char[] chars = new char[charCount];
        int j = 0;
        index = offset;
        while (index < limit) {
            int ch = bytes[index++] & 0xFF;
            switch (ch >>> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    chars[j++] = (char)ch;
                    break;
                case 12:
                case 13: {
                    // A cut-off sequence ends the decode with null instead of reading past limit.
                    if (index + 1 > limit) return null;
                    int b2 = bytes[index++];
                    if ((b2 & 0xC0) != 0x80) return null;
                    chars[j++] = (char)(((ch & 0x1f) << 6) | (b2 & 0x3F));
                    break;
                }
                case 14: {
                    if (index + 2 > limit) return null;
                    int b2 = bytes[index++];
                    int b3 = bytes[index++];
                    if ((b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80) return null;
                    ch = ((ch & 0xF) << 12) | ((b2 & 0x3F) << 6);
                    chars[j++] = (char)(ch | ((b3 & 0x3F) << 0));
                    break;
                }
                default:
                    return null;
            }
        }
        return new String(chars);
    }

    /**
     * True for null, for empty text, or for text whose chars are all at or below space.
     */
    public static boolean isBlank(String string)
    {
        if (string != null) {
            int nLen = string.length();
            for (int i = 0; i < nLen; i++) {
                if (string.charAt(i) > ' ') return false;
            }
        }
        return true;
    }

    /**
     * Any char in delimiter separates tokens; empty tokens are dropped, and counting first makes
     * the array fit exactly.
     */
    public static String[] split(String delimiter, String str)
    {
        Tokenizer tkn = new Tokenizer(str, delimiter);
        String[] arr = new String[tkn.countTokens()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = tkn.nextToken();
        }
        return arr;
    }
}
