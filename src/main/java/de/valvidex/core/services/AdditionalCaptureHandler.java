/*
 * Looks up the captured image for the current state in the shared SessionConfigHolder and sends it
 * with a fresh request id; the reply is typed as AddDocumentImageCaptureResponse.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Sends the image captured for an additional document. The reply's id identifies the document in
 * the confirmation that follows.
 */
class AdditionalCaptureHandler extends ResponseService<AddDocumentImageCaptureResponse> {

    public AdditionalCaptureHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        // Kept in the inherited field even when no image is found and nothing is sent.
        sessionState = data.state;
        // Without a captured image, nothing is sent.
        byte[] image = SessionConfigHolder.getInstance().getCapturedImage(sessionState);
        if (image != null)
            network.sendAdditionalDocumentImageCapture(network.nextRequestId(), sessionState, image);
    }
}
