// Stand-in for ReadID's nl.innovalor.ocr.engine.mrz.MRZData (not served): a document's machine-readable
// zone as read, whose text is the full MRZ.
package nl.innovalor.ocr.engine.mrz;

import java.io.Serializable;

public final class MRZData implements Serializable {
    private final String mrz;

    public MRZData(String mrz) {
        this.mrz = mrz;
    }

    @Override
    public String toString() {
        return mrz;
    }
}
