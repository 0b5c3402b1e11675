// Stand-in for ReadID's com.readid.core.configuration.NFCConfiguration (not served): the NFC step's
// settings, kept as given.
package com.readid.core.configuration;

import com.readid.core.results.NFCAccessKey;

/**
 * Stores each setting as set; with no getters, none of them affects the step.
 */
public final class NFCConfiguration {
    private boolean showVerificationResult;
    private boolean showSecurityResult;
    private NFCAccessKey accessKey;
    private NFCResultMode resultMode;
    private int skipButtonAttempts;

    public void setShowVerificationResultEnabled(boolean value) {
        showVerificationResult = value;
    }

    public void setShowSecurityResultEnabled(boolean value) {
        showSecurityResult = value;
    }

    public void setNFCAccessKey(NFCAccessKey value) {
        accessKey = value;
    }

    public void setNFCResultMode(NFCResultMode value) {
        resultMode = value;
    }

    public void setSkipButtonAttempts(int value) {
        skipButtonAttempts = value;
    }
}
