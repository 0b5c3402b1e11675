// Stand-in for ReadID's nl.innovalor.mrtd.model.ReadIDSession (not served): the session in which a
// chip's data was verified, by id.
package nl.innovalor.mrtd.model;

import java.io.Serializable;

public final class ReadIDSession implements Serializable {
    private final String sessionId;

    public ReadIDSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
