package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

public final class FinishDocumentService extends ResponseService<FinishDocumentComponentResponse> {

    public FinishDocumentService(AiSocketListener network) {
        super(network);
    }

    /**
     * Sends only the request id and state. The reply is handled as
     * FinishDocumentComponentResponse.
     */
    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;

        network.sendFinishDocumentComponent(network.nextRequestId(), sessionState);
    }
}
