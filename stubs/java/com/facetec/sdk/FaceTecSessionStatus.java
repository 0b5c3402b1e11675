// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecSessionStatus (the SDK is not served).
package com.facetec.sdk;

public enum FaceTecSessionStatus {
    SESSION_COMPLETED_SUCCESSFULLY,
    SESSION_UNSUCCESSFUL,
    USER_CANCELLED,
    USER_CANCELLED_VIA_HARDWARE_BUTTON,
    TIMEOUT,
    INITIALIZATION_NOT_COMPLETED
}
