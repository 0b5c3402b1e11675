// Stand-in for ReadID's com.readid.core.configuration.Configuration (not served): the settings both
// steps share, kept as given; the step screen reports to its tracker.
package com.readid.core.configuration;

import com.readid.core.events.ReadIDTracker;

/**
 * Stores each setting as set; only the OAuth token and tracker, which the step screen uses, are
 * readable.
 */
public final class Configuration {
    private String baseUrl;
    private boolean showInstructions;
    private boolean showInstructionsAlways;
    private String oAuthToken;
    private long backgroundTimeout;
    private ReadIDTracker tracker;

    public void setBaseUrl(String value) {
        baseUrl = value;
    }

    public void setShowInstructionsEnabled(boolean value) {
        showInstructions = value;
    }

    public void setShowInstructionsAlwaysEnabled(boolean value) {
        showInstructionsAlways = value;
    }

    public void setOAuthToken(String value) {
        oAuthToken = value;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public void setBackgroundTimeout(long value) {
        backgroundTimeout = value;
    }

    public void setReadIDTracker(ReadIDTracker value) {
        tracker = value;
    }

    public ReadIDTracker getReadIDTracker() {
        return tracker;
    }
}
