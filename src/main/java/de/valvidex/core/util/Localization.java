/*
 * Resolves display text from one static translation map, which setTranslations replaces as a
 * whole. lookup falls back to a string given by the caller, while getLocalizedName falls back to
 * the last dot segment of the key. The key builders produce the dotted keys for document capture
 * texts.
 */
package de.valvidex.core.util;

import java.util.HashMap;
import java.util.Map;

public final class Localization {
    /**
     * Stores the reference as given. With a null or empty map, every lookup uses its fallback.
     */
    public static void setTranslations(Map<String, String> newTranslations) {
        translations = newTranslations;
    }

    public static String lookup(String key, String fallback) {
        if (translations != null && !translations.isEmpty()) {
            if (translations.containsKey(key)) {
                // A key that maps to null returns null here, not the fallback.
                return translations.get(key);
            }
        }

        return fallback;
    }

    public static final String[] supportedLanguages = new String[]{"en", "de", "fr", "it", "es", "pt"};

    private static Map<String, String> translations = new HashMap<>();

    public static String getLocalizedName(String key) {
        if (key == null) {
            return "";
        }

        if (translations != null && !translations.isEmpty()) {
            if (translations.containsKey(key)) {
                return translations.get(key);
            } else {
                // Without a translation the text after the last dot is used: "a.b.c" gives "c". A
                // key with no dot is returned whole, since lastIndexOf gives -1.
                return key.substring(key.lastIndexOf(".") + 1);
            }

        } else {
            return key.substring(key.lastIndexOf(".") + 1);
        }
    }

    public static String userInputHeaderKey(String oid) {
        // For example, "abc" gives idnow.platform.documentcapture.v2.abc.userInput.header; the
        // other builders differ only in the last two segments.
        return "idnow.platform.documentcapture.v2." + oid + ".userInput.header";
    }

    public static String instructionMessageKey(String oid) {
        return "idnow.platform.documentcapture.v2." + oid + ".instruction.message";
    }

    public static String captureMessageKey(String oid) {
        return "idnow.platform.documentcapture.v2." + oid + ".capture.message";
    }

    public static String captureHintKey(String oid) {
        return "idnow.platform.documentcapture.v2." + oid + ".capture.hint";
    }
}
