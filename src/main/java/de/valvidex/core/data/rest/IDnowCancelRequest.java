/*
 * Carries one reason string, fixed by the constructor and without a getter.
 */
package de.valvidex.core.data.rest;

/**
 * Body of the cancel request.
 */
public class IDnowCancelRequest {
    private String reason;

    public IDnowCancelRequest(String reason) {
        this.reason = reason;
    }
}
