/*
 * Carries the user's manual choice of country code and document type as an immutable Data payload
 * for the given state. Neither value is checked here, so a null code or type reaches the step
 * unchanged.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;

/**
 * The country and document type the user picked by hand.
 */
public class DocumentTypeSelectedEvent extends StateEvent<DocumentTypeSelectedEvent.Data> {

    public DocumentTypeSelectedEvent(SessionState state, String countryCode, DocumentType documentType) {
        super(state, new Data(countryCode, documentType));
    }

    public static class Data {
        public final String countryCode;
        public final DocumentType documentType;

        Data(String countryCode, DocumentType documentType) {
            this.countryCode = countryCode;
            this.documentType = documentType;
        }
    }
}
