/*
 * Holds a key-to-translation table for the device language and looks strings up in it, falling
 * back to the key itself; until loadLocale builds a table, every lookup returns its key.
 */
package mojo;

import net.brinevio.bukaDEMO.ObjectHashMap;

final class Localizer {

  static String locale;
  private static ObjectHashMap strings;

  static String localize(final String key) {
    String result;
    if (strings == null) {
      result = key;
    } else {
      final Object entry = strings.get(key);
      if (entry == null) {
        result = key;
      } else {
        result = (String)entry;
      }
    }
    return result;
  }

  static void loadLocale() {
    // Builds the table from the nls asset and nls_ plus the language, whose strings pair by index;
    // English skips loading, and a missing asset or a length mismatch leaves locale at en with no
    // table.
    locale = "en"; // NON-NLS
    // A table loaded by an earlier start of the activity (same process) must not outlive a
    // change of language.
    strings = null;
    final String localeToLoad = Platform.getLanguage();
    if (!locale.equals(localeToLoad)) {
      final Asset baseTexts = Platform.readAsset("nls");
      if (baseTexts != null) {
        final Asset localizedTexts = Platform.readAsset("nls_" + localeToLoad);
        if (localizedTexts != null) {
          final String[] baseStrings = baseTexts.getStrings();
          final String[] localizedStrings = localizedTexts.getStrings();
          baseTexts.release();
          localizedTexts.release();
          if (baseStrings.length == localizedStrings.length) {
            strings = new ObjectHashMap(baseStrings.length);
            for (int i = 0; i < baseStrings.length; i++) {
              final String localized = localizedStrings[i];
              // Null or empty translations are left out, so localize returns the base key for
              // them.
              if (localized != null && localized.length() > 0) {
                strings.put(baseStrings[i], localized);
              }
            }
            locale = localeToLoad;
          }
        } else {
          baseTexts.release();
        }
      }
    }
  }

}
