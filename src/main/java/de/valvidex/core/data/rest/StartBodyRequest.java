/*
 * Built through setters instead of a constructor, so any part that is not set stays null; token
 * and clientInfo have no default.
 */
package de.valvidex.core.data.rest;

/**
 * Body of the start request. routedSession stays null, and is then left out of the JSON, unless
 * it is set.
 */
public class StartBodyRequest {
    private String token;
    private StartBodyClientInfo clientInfo;
    private Boolean routedSession;

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientInfo(StartBodyClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * A boxed Boolean, so "not set" (null) and false stay different.
     */
    public void setRoutedSession(Boolean routedSession) {
        this.routedSession = routedSession;
    }
}
