/*
 * Single-method callback, so a lambda can be assigned to FaceTecSessionHandler.resultListener.
 */
package de.valvidex.core.facetec;

import com.facetec.sdk.FaceTecSessionResult;

/**
 * Gets the face scan of a FaceTec session, while the session waits for the server's answer.
 */
public interface FaceTecResultListener {
    void onSessionResult(FaceTecSessionResult result);
}
