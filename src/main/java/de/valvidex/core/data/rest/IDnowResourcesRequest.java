/*
 * Request body fixed once by the constructor from the session key and the language; its fields
 * have no getters.
 */
package de.valvidex.core.data.rest;

/**
 * Body of the resources request.
 */
public class IDnowResourcesRequest {
    private String sessionKey;
    private String language;

    public IDnowResourcesRequest(String sessionKey, String language) {
        this.sessionKey = sessionKey;
        this.language = language;
    }
}
