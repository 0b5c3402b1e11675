/*
 * Two plain strings with getters only; either stays null when never filled.
 */
package de.valvidex.core.data.rest;

/**
 * Analytics settings of a client: the app key and the server to report to.
 */
public class IDnowCustomLogData {
    private String appKey;
    private String serverURL;

    public String getAppKey() {
        return appKey;
    }

    public String getServerURL() {
        return serverURL;
    }
}
