package net.brinevio.bukaDEMO;

import mojo.TextBuffer;

/**
 * Query-string helpers: parameter lookup by name, and form-style encoding of text into a
 * TextBuffer.
 */
public class UrlUtils {
	/**
	 * Returns the first parameter that matches the supplied name.  The string "" is
	 * returned for matched parameters that have no value, null if no parameter matches.<br>
	 *
	 * @param name parameter name to match
	 * @param url url to parse
	 * @return the parameter value.
	*/

	public static String getParam(String url, String name) {

		int len2 = name.length();  //parameter name length
		int i = 0;  //search index
		int len = url.length();  //length of string to search

		// Names are matched only at index 0 and right after each '&'. The loop ends when indexOf
		// finds no further '&' and returns -1, so i becomes 0.
		do {
			// Search for "name"
			if (url.startsWith(name, i)) {
				// we just found "name"
				if (i + len2 == len) {
					// end of string - this parameter must have no value, assume
					// this means the parameter is present
					return "";
				}

				char ch = url.charAt(i + len2);

				if (ch == '&') {
					// parameter with no value - this means the parameter is present
					return "";
				}

				if (ch == '=') {
					// have a parameter, get value

					int posEnd;
					int index = i + len2 + 1;
					i = url.indexOf('&', index);

					if (i != -1) {
						posEnd = i;
					} else {
						posEnd = len;
					}

					if (index == posEnd) {
						// no value
						return "";
					}

					// have an assigned value, return it
					return url.substring(index, posEnd);
				}

				// The name matched only as a prefix, as with "id" in "idx=3". Skip it and carry on
				// from the next '&'.
				i += len2;  //just update our search position
			}

			// find next parameter
			i = url.indexOf('&', i) + 1;
		} while (i != 0);

		return null;
	}
	/**
	 * Spaces become '+', and letters, digits and "-_.*" are copied as-is. Every other char becomes
	 * percent escapes of its UTF-8 bytes. For example 'é' (0xE9) gives b1 0xC3 and b2 0xA9,
	 * written as "%C3%A9".
	 */
	public static void urlEncode(TextBuffer sb, String s) {
		int length = s.length();
		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				sb.append('+');
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
				(c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append(c);
			} else if (c > 0 && c <= 0x7F) {
				sb.append('%').appendHex(c);
			} else if (c == 0 || (c >= 0x80 && c <= 0x7FF)) {
				int b1 = 0xC0 | ((c >> 6) & 0x1F);
				int b2 = 0x80 | (c & 0x3F);
				sb.append('%').appendHex(b1);
				sb.append('%').appendHex(b2);
			} else if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(s.charAt(i + 1))) {
				// A surrogate pair is one code point, written as its four UTF-8 bytes.
				int codePoint = Character.toCodePoint(c, s.charAt(++i));
				sb.append('%').appendHex(0xF0 | (codePoint >> 18));
				sb.append('%').appendHex(0x80 | ((codePoint >> 12) & 0x3F));
				sb.append('%').appendHex(0x80 | ((codePoint >> 6) & 0x3F));
				sb.append('%').appendHex(0x80 | (codePoint & 0x3F));
			} else {
				int b1 = 0xE0 | ((c >> 12) & 0xF);
				int b2 = 0x80 | ((c >> 6) & 0x3F);
				int b3 = 0x80 | (c & 0x3F);
				sb.append('%').appendHex(b1);
				sb.append('%').appendHex(b2);
				sb.append('%').appendHex(b3);
			}
		}
	}
}
