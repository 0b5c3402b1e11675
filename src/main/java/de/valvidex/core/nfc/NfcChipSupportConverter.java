/*
 * Accepts any enum and returns its declared constant name rather than its toString value, passing
 * null through unchanged.
 */
package de.valvidex.core.nfc;

/**
 * Turns ReadID's NFCChipSupport value into the text the analytics events carry.
 */
public final class NfcChipSupportConverter {
    private NfcChipSupportConverter() {
    }

    public static String convert(Enum<?> chipSupport) {
        return chipSupport == null ? null : chipSupport.name();
    }
}
