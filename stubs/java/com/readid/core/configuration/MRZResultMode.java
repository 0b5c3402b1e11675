// Stand-in for ReadID's com.readid.core.configuration.MRZResultMode (not served).
package com.readid.core.configuration;

public enum MRZResultMode {
    NONE
}
