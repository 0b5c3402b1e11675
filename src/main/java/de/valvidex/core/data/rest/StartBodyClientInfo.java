/*
 * Record of the device, filled entirely through one constructor and sent with the start request.
 * It has no getters, so its field names are the keys the serialized body exposes, and renaming a
 * field changes the request.
 */
package de.valvidex.core.data.rest;

/**
 * Device description sent with the start request.
 */
public class StartBodyClientInfo {
    private String language;
    private String locale;
    /**
     * Screen sizes are stored as strings, so the caller converts the pixel counts before passing
     * them.
     */
    private String screenWidth;
    private String screenHeight;
    private String clientType;
    // The four reserved values are sent as the caller passes them (empty strings).
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    private boolean deviceWithFlash;
    private String deviceConnectionType;
    private String osVersion;
    private String deviceName;

    /**
     * Thirteen positional arguments, eleven of them strings: swapping two string arguments still
     * compiles and sends wrong values, so keep the order of the fields.
     */
    public StartBodyClientInfo(String language, String locale, String screenWidth, String screenHeight,
                               String clientType, String reserved1, String reserved2, String reserved3,
                               String reserved4, boolean deviceWithFlash, String deviceConnectionType,
                               String osVersion, String deviceName) {
        this.language = language;
        this.locale = locale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.clientType = clientType;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
        this.reserved4 = reserved4;
        this.deviceWithFlash = deviceWithFlash;
        this.deviceConnectionType = deviceConnectionType;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
    }
}
