/*
 * Read-only answer; email and mobile are plain strings, unchecked here, and may be null when not
 * filled.
 */
package de.valvidex.core.data.rest;

/**
 * Answer to the start request. The session key is used by every later call and as the WebSocket
 * token.
 */
public class IDnowStartResponse {
    private String sessionKey;
    private String email;
    private String mobile;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
