// Stand-in for ReadID's com.readid.core.results.NFCAccessKey (not served): what opens a document's chip.
package com.readid.core.results;

import java.io.Serializable;

public interface NFCAccessKey extends Serializable {
}
