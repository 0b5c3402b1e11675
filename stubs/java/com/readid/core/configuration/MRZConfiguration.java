// Stand-in for ReadID's com.readid.core.configuration.MRZConfiguration (not served): the MRZ step's
// settings, kept as given.
package com.readid.core.configuration;

public final class MRZConfiguration {
    private boolean manualInput;
    private MRZResultMode resultMode;

    public void setManualInputEnabled(boolean value) {
        manualInput = value;
    }

    public void setMRZResultMode(MRZResultMode value) {
        resultMode = value;
    }
}
