/*
 * Holds one static setting and looks up a ReadID enum constant by name at runtime, with no
 * compile-time reference to that class.
 */
package de.valvidex.core.nfc;

import java.util.Locale;

/**
 * ReadID settings from the server resources, and the mapping of the server's document type onto
 * ReadID's, which is reached by reflection like the rest of ReadID.
 */
public final class ReadIdNfcConfig {
    /**
     * A mutable static shared by all callers; it holds whatever value was assigned last.
     */
    public static String baseUrl;

    private ReadIdNfcConfig() {
    }

    /**
     * The com.readid.core.configuration.DocumentType constant named like the given type, case
     * ignored. Throws when ReadID is absent or has no such constant.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object toReadIdDocumentType(String documentType) throws ClassNotFoundException {
        Class type = Class.forName("com.readid.core.configuration.DocumentType");
        // Locale.ROOT keeps upper-casing independent of the device language; for example, "
        // passport " looks up a constant named PASSPORT. A null argument throws
        // NullPointerException.
        return Enum.valueOf(type, documentType.trim().toUpperCase(Locale.ROOT));
    }
}
