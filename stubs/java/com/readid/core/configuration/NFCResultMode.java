// Stand-in for ReadID's com.readid.core.configuration.NFCResultMode (not served).
package com.readid.core.configuration;

public enum NFCResultMode {
    NONE
}
