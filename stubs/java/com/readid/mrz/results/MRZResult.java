// Stand-in for ReadID's com.readid.mrz.results.MRZResult (not served): what the MRZ step read.
package com.readid.mrz.results;

import com.readid.core.results.NFCAccessKey;
import com.readid.core.results.NFCChipSupport;

import java.io.Serializable;

import nl.innovalor.ocr.engine.mrz.MRZData;

/**
 * Holds MRZ data, chip access key and chip support that ReadIDActivity.onMRZRead passes in.
 */
public final class MRZResult implements Serializable {
    private final MRZData mrzData;
    private final NFCAccessKey nfcAccessKey;
    private final NFCChipSupport nfcChipSupport;

    public MRZResult(MRZData mrzData, NFCAccessKey nfcAccessKey, NFCChipSupport nfcChipSupport) {
        this.mrzData = mrzData;
        this.nfcAccessKey = nfcAccessKey;
        this.nfcChipSupport = nfcChipSupport;
    }

    public MRZData getMRZData() {
        return mrzData;
    }

    public NFCAccessKey getNfcAccessKey() {
        return nfcAccessKey;
    }

    public NFCChipSupport getNFCChipSupport() {
        return nfcChipSupport;
    }
}
