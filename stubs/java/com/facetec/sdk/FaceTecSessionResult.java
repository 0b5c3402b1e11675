// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecSessionResult (the SDK is not served): the
// outcome of one face scan session with the scan data.
package com.facetec.sdk;

/**
 * Holds a session's status, face scan and audit trail arrays as given; each getter returns the
 * stored reference unchanged.
 */
public final class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    private final String faceScanBase64;
    private final String[] auditTrailCompressedBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScanBase64,
                                String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64) {
        this.status = status;
        this.faceScanBase64 = faceScanBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
    }

    public FaceTecSessionStatus getStatus() {
        return status;
    }

    public String getFaceScanBase64() {
        return faceScanBase64;
    }

    public String[] getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64;
    }

    public String[] getLowQualityAuditTrailCompressedBase64() {
        return lowQualityAuditTrailCompressedBase64;
    }
}
