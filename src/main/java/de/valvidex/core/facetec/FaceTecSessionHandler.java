/*
 * Each instance launches its session once, from its constructor, using the facetecSessionToken
 * stored in SessionConfigHolder at that moment, so the token must be set before construction.
 * Every callback the handler receives is also registered with FaceTecRequestCanceller, so a global
 * cancel reaches it as well.
 */
package de.valvidex.core.facetec;

import android.app.Activity;

import com.facetec.sdk.FaceTecFaceScanProcessor;
import com.facetec.sdk.FaceTecFaceScanResultCallback;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;

import de.valvidex.core.dto.SessionConfigHolder;

/**
 * Runs one FaceTec session, launched on construction with the session token the server sent. It
 * is the session's face scan processor: the scan goes to resultListener, and resultCallback is
 * kept until the server's answer is handed to it (proceedToNextStep) or the session is cancelled.
 */
public final class FaceTecSessionHandler implements FaceTecFaceScanProcessor {
    /**
     * Assigned after construction; a scan that arrives while it is still null is not passed on,
     * though its callback is still kept and registered.
     */
    public FaceTecResultListener resultListener;
    public FaceTecFaceScanResultCallback resultCallback;
    public boolean sessionStarted;

    public FaceTecSessionHandler(Activity activity) {
        FaceTecSessionActivity.createAndLaunchSession(activity, this,
                SessionConfigHolder.getInstance().facetecSessionToken);
    }

    @Override
    public void processSessionWhileFaceTecSDKWaits(FaceTecSessionResult sessionResult,
                                                  FaceTecFaceScanResultCallback faceScanResultCallback) {
        // A later scan replaces resultCallback, while the earlier callback stays registered with
        // the canceller.
        resultCallback = faceScanResultCallback;
        FaceTecRequestCanceller.add(faceScanResultCallback);
        if (resultListener != null) {
            resultListener.onSessionResult(sessionResult);
        }
    }

    /**
     * Ends the waiting session without a result. Does nothing before the first face scan.
     */
    public void cancelSession() {
        FaceTecFaceScanResultCallback callback = resultCallback;
        if (callback != null) {
            // Cleared before cancel, so a second call does nothing, and removed from the canceller
            // so that cancelAllRequests does not cancel it again.
            resultCallback = null;
            FaceTecRequestCanceller.remove(callback);
            callback.cancel();
        }
    }
}
