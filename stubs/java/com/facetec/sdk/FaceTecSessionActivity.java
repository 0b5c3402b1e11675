// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecSessionActivity (the SDK is not served).
// The session screen is not drawn. A face scan comes from the camera, a device, so the running
// session takes it from a test or an example through onFaceScan, and hands it to the app's
// processor while it waits. The processor ends the wait: proceedToNextStep with the server's blob
// completes the session, cancel ends it unsuccessfully, Back cancels it as the user. The session
// ends with an activity result that getSessionResultFromActivityResult reads.
package com.facetec.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class FaceTecSessionActivity extends Activity {
    public static final int REQUEST_CODE = 1001;

    private static final String EXTRA_STATUS = "com.facetec.sdk.status";
    private static final String EXTRA_FACE_SCAN = "com.facetec.sdk.faceScan";
    private static final String EXTRA_AUDIT_TRAIL = "com.facetec.sdk.auditTrail";
    private static final String EXTRA_LOW_QUALITY_AUDIT_TRAIL = "com.facetec.sdk.lowQualityAuditTrail";

    private static FaceTecFaceScanProcessor pendingProcessor;
    private static String pendingSessionToken;

    private FaceTecFaceScanProcessor processor;
    private String sessionToken;
    private FaceTecSessionResult scan;
    private boolean ended;

    public static void createAndLaunchSession(Activity activity, FaceTecFaceScanProcessor processor,
                                              String sessionToken) {
        synchronized (FaceTecSessionActivity.class) {
            pendingProcessor = processor;
            pendingSessionToken = sessionToken;
        }
        activity.startActivityForResult(new Intent(activity, FaceTecSessionActivity.class), REQUEST_CODE);
    }

    public static FaceTecSessionResult getSessionResultFromActivityResult(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_STATUS) == null) {
            return null;
        }
        return new FaceTecSessionResult(FaceTecSessionStatus.valueOf(data.getStringExtra(EXTRA_STATUS)),
                data.getStringExtra(EXTRA_FACE_SCAN),
                data.getStringArrayExtra(EXTRA_AUDIT_TRAIL),
                data.getStringArrayExtra(EXTRA_LOW_QUALITY_AUDIT_TRAIL));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (FaceTecSessionActivity.class) {
            processor = pendingProcessor;
            sessionToken = pendingSessionToken;
            pendingProcessor = null;
            pendingSessionToken = null;
        }
        if (!FaceTecSDK.isInitialized() || processor == null || TextUtils.isEmpty(sessionToken)) {
            end(FaceTecSessionStatus.INITIALIZATION_NOT_COMPLETED);
        }
    }

    /**
     * The session token this session was launched with.
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * One face scan of the user, from the camera. The processor gets it while the session waits.
     */
    public void onFaceScan(String faceScanBase64, String[] auditTrailCompressedBase64,
                           String[] lowQualityAuditTrailCompressedBase64) {
        if (ended) {
            return;
        }
        scan = new FaceTecSessionResult(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, faceScanBase64,
                auditTrailCompressedBase64, lowQualityAuditTrailCompressedBase64);
        processor.processSessionWhileFaceTecSDKWaits(scan, new FaceTecFaceScanResultCallback() {
            @Override
            public boolean proceedToNextStep(final String scanResultBlob) {
                if (ended || TextUtils.isEmpty(scanResultBlob)) {
                    return false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        end(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY);
                    }
                });
                return true;
            }

            @Override
            public void cancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        end(FaceTecSessionStatus.SESSION_UNSUCCESSFUL);
                    }
                });
            }
        });
    }

    /**
     * Ends the session as timed out, as when the user does not finish the scan in time.
     */
    public void onTimeout() {
        end(FaceTecSessionStatus.TIMEOUT);
    }

    @Override
    public void onBackPressed() {
        end(FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON);
    }

    private void end(FaceTecSessionStatus status) {
        if (ended) {
            return;
        }
        ended = true;
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, status.name());
        if (scan != null) {
            data.putExtra(EXTRA_FACE_SCAN, scan.getFaceScanBase64());
            data.putExtra(EXTRA_AUDIT_TRAIL, scan.getAuditTrailCompressedBase64());
            data.putExtra(EXTRA_LOW_QUALITY_AUDIT_TRAIL, scan.getLowQualityAuditTrailCompressedBase64());
        }
        setResult(status == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
