// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecFaceScanProcessor (the SDK is not served):
// the app's side of a session, handed each face scan while the session screen waits.
package com.facetec.sdk;

public interface FaceTecFaceScanProcessor {
    void processSessionWhileFaceTecSDKWaits(FaceTecSessionResult sessionResult,
                                           FaceTecFaceScanResultCallback faceScanResultCallback);
}
