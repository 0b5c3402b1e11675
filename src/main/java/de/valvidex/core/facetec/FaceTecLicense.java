/*
 * Two mutable static fields shared by the whole process; both stay null until assigned, and the
 * last assignment wins.
 */
package de.valvidex.core.facetec;

/**
 * The FaceTec licence data the server sends with the resources. Empty production key text means
 * the SDK starts in development mode.
 */
public final class FaceTecLicense {
    public static String deviceKeyIdentifier;
    public static String productionKeyText;

    private FaceTecLicense() {
    }
}
