/*
 * A mutable static field with no default, so it stays null until something assigns it.
 */
package de.valvidex.core.facetec;

/**
 * The public encryption key the FaceTec SDK is initialized with. The server does not send it; it
 * is not set here.
 */
public final class FaceTecConfig {
    public static String publicKey;

    private FaceTecConfig() {
    }
}
