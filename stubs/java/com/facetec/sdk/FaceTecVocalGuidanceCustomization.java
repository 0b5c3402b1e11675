// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecVocalGuidanceCustomization (the SDK is not
// served).
package com.facetec.sdk;

public final class FaceTecVocalGuidanceCustomization {
    public VocalGuidanceMode mode = VocalGuidanceMode.MINIMAL_VOCAL_GUIDANCE;

    public enum VocalGuidanceMode {
        NO_VOCAL_GUIDANCE, MINIMAL_VOCAL_GUIDANCE, FULL_VOCAL_GUIDANCE
    }
}
