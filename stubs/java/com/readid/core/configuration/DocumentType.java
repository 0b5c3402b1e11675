// Stand-in for ReadID's com.readid.core.configuration.DocumentType (not served): the kind of document
// whose chip is read, one constant named like each of the SDK's own document types.
package com.readid.core.configuration;

public enum DocumentType {
    IDCARD,
    IDCARD_PAPER,
    PASSPORT,
    DRIVERS_LICENSE,
    DRIVERS_LICENSE_PAPER,
    RESIDENCE_PERMIT,
    RESIDENCE_PERMIT_PAPER
}
