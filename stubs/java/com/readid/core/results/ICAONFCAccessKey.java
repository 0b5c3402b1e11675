// Stand-in for ReadID's com.readid.core.results.ICAONFCAccessKey (not served): the access key of an
// ICAO document's chip, from its number, birth date and expiry date, kept as given.
package com.readid.core.results;

import com.readid.core.configuration.DocumentType;

public final class ICAONFCAccessKey implements NFCAccessKey {
    private final String documentNumber;
    private final String dateOfBirth;
    private final String dateOfExpiry;
    private final DocumentType documentType;

    public ICAONFCAccessKey(String documentNumber, String dateOfBirth, String dateOfExpiry,
                            DocumentType documentType) {
        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
        this.documentType = documentType;
    }
}
