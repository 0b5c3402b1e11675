// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecFaceScanResultCallback (the SDK is not
// served): how the processor ends the waiting session, either with the server's scan result blob
// or by cancelling.
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    /**
     * Hands the server's scan result blob to the session. Returns false when the session has
     * already ended or the blob is empty.
     */
    boolean proceedToNextStep(String scanResultBlob);

    void cancel();
}
