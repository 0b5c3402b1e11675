/*
 * Packs the preview verdict and the image id into an immutable Params payload for the given state.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * The user's answer to the preview of an additional document image: whether it passed, and the id
 * the server gave the image.
 */
public class DocumentCaptureEvent extends StateEvent<DocumentCaptureEvent.Params> {

    public DocumentCaptureEvent(SessionState state, int additionalDocumentId, boolean passed) {
        // Params takes the flag before the id, the opposite order to this constructor, so the two
        // are swapped here; keep that in mind when changing either signature.
        super(state, new Params(passed, additionalDocumentId));
    }

    public static class Params {
        /** Whether the image passed the user's check. */
        public final boolean passed;
        /** The id of the additional document image. */
        public final int additionalDocumentId;

        Params(boolean passed, int additionalDocumentId) {
            this.passed = passed;
            this.additionalDocumentId = additionalDocumentId;
        }
    }
}
