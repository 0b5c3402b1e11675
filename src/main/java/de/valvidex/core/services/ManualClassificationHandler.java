/*
 * Sends the user's manual document choice and, when the reply arrives, ensures the DataCenter
 * holds a front frame pair. start reads the country and type from the event payload. finish checks
 * sessionStore.primaryPair and, only when it is empty, builds a pair from the two frames stored at
 * the timestamp of the SegmentationService's current request, then passes the reply to the
 * inherited finish.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.CameraSettings;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.FrameInfo;
import de.valvidex.core.data.FramePair;
import de.valvidex.core.dto.DocumentTypeSelectedEvent;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Sends the country and document type the user chose when automatic classification did not decide.
 * On finish, when classification stored no front pair, it stores the frames of the last
 * segmentation match as that pair, as ClassificationService does, so the OCR step that follows
 * has a pair to send for.
 */
class ManualClassificationHandler extends ResponseService<WebSocketResponse<?>> {
    /**
     * Shared frame store; finish reads frames from it and may write primaryPair into it.
     */
    private DataCenter sessionStore;
    /**
     * Source of the frame info for the last segmentation match, read only in finish.
     */
    private SegmentationService processor;

    public ManualClassificationHandler(AiSocketListener network, DataCenter sessionStore,
                                       SegmentationService processor) {
        super(network);
        this.sessionStore = sessionStore;
        this.processor = processor;
    }

    /**
     * The event must be a DocumentTypeSelectedEvent, or the casts throw ClassCastException. No
     * orientation is chosen, so none is sent.
     */
    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        DocumentTypeSelectedEvent.Data selection =
                (DocumentTypeSelectedEvent.Data) ((DocumentTypeSelectedEvent) data).payload;
        // A fresh request id is taken on every start call.
        network.sendManualClassification(sessionState, network.nextRequestId(), selection.countryCode,
                selection.documentType, null);
    }

    @Override
    public final HandlerResult<WebSocketResponse<?>> finish(WebSocketResponse wsResp) {
        // A pair already stored by automatic classification is kept and never overwritten here.
        if (sessionStore.primaryPair == null) {
            // If getCurrentRequest returns null, reading its timestamp throws
            // NullPointerException.
            FrameInfo documentState = processor.getCurrentRequest();
            // Both frames are looked up by the same timestamp, and the pair gets a newly
            // constructed CameraSettings.
            sessionStore.primaryPair = new FramePair(new CameraSettings(),
                    sessionStore.getFrame(documentState.timestamp),
                    sessionStore.getSecondFrame(documentState.timestamp));
        }
        // The inherited finish runs only after the pair is in place, so later steps see it.
        return super.finish(wsResp);
    }
}
