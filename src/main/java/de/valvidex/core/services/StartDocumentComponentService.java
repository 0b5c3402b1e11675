/*
 * Starts the additional document component on the backend and stores the document type from the
 * reply in the shared SessionConfigHolder for later steps.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

public final class StartDocumentComponentService
        extends ResponseService<StartDocumentComponentResponse> {
    @Override
    public void start(StateEvent s) {
        Analytics.logEvent("Start Document Component started*");
        sessionState = s.state;
        // This send takes the request id before the state, unlike the other senders in these
        // services.
        network.sendStartDocumentComponent(network.nextRequestId(), sessionState);
    }

    @Override
    public HandlerResult<StartDocumentComponentResponse> finish(WebSocketResponse s) {
        Analytics.logEvent("Start Document Component finished*");
        HandlerResult<StartDocumentComponentResponse> handlerResult = super.finish(s);
        StartDocumentComponentResponse response = handlerResult.response;
        // The reply's data is read directly, so the reply is expected to carry it; any earlier
        // documentType is replaced.
        SessionConfigHolder.getInstance().documentType = response.getData().getDocumentType();
        return handlerResult;
    }

    public StartDocumentComponentService(AiSocketListener listener) {
        super(listener);
    }
}
