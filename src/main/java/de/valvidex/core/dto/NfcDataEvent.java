/*
 * Wraps the XML text as one string in an immutable Data payload; nothing here parses or checks it.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * Data read from an NFC chip, for the step that sends it: the card reader's XML result.
 */
public class NfcDataEvent extends StateEvent<NfcDataEvent.Data> {

    public NfcDataEvent(SessionState state, String value) {
        super(state, new Data(value));
    }

    public static class Data {
        public final String value;

        Data(String value) {
            this.value = value;
        }
    }
}
