// Stand-in for ReadID's com.readid.core.results.NFCChipSupport (not served): whether a document's chip can be read.
package com.readid.core.results;

public enum NFCChipSupport {
    SUPPORTED
}
