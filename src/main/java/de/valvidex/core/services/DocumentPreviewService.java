/*
 * Handles the document preview step. start records the session state, reads the confirmation flag
 * and additional document id from the event payload, and sends a document image confirmation with
 * the next request id. finish logs an analytics event and hands the reply to ResponseService,
 * typed as DocumentImageCaptureResponse.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.DocumentCaptureEvent;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

/**
 * Service for the document preview step. start expects a DocumentCaptureEvent and sends its
 * passed flag and additional document id.
 */
public final class DocumentPreviewService extends ResponseService<DocumentImageCaptureResponse> {

    private boolean passed = false;
    private int additionalDocumentId;

    public DocumentPreviewService(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        Analytics.logEvent("Document Preview started*");

        sessionState = data.state;
        // Both casts throw ClassCastException when data is not a DocumentCaptureEvent or its
        // payload is not DocumentCaptureEvent.Params. By then sessionState is already replaced,
        // but nothing has been sent.
        passed = ((DocumentCaptureEvent.Params) ((DocumentCaptureEvent) data).payload).passed;
        additionalDocumentId = ((DocumentCaptureEvent.Params) ((DocumentCaptureEvent) data).payload).additionalDocumentId;

        // The fields keep the values sent last until the next start overwrites them.
        network.sendDocumentImageConfirmation(network.nextRequestId(), sessionState, passed, additionalDocumentId);
    }

    @Override
    public final HandlerResult<DocumentImageCaptureResponse> finish(WebSocketResponse data) {
        Analytics.logEvent("Document Preview finished*");
        return super.finish(data);
    }
}
