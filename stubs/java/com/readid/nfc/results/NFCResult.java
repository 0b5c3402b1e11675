// Stand-in for ReadID's com.readid.nfc.results.NFCResult (not served): what the NFC step read.
package com.readid.nfc.results;

import java.io.Serializable;

import nl.innovalor.mrtd.model.ReadIDSession;

public final class NFCResult implements Serializable {
    private final ReadIDSession readIDSession;

    public NFCResult(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    public ReadIDSession getReadIDSession() {
        return readIDSession;
    }
}
