/*
 * Runs the document instruction step. start logs an analytics event, keeps the requested state and
 * sends a document instruction request. finish logs a second event and hands the server response
 * to the ResponseService base, which returns the typed result.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

public final class DocumentInstructionHandler extends ResponseService<DocumentInstructionResponse> {
    @Override
    public final void start(StateEvent event) {
        Analytics.logEvent("Document Instruction started*");
        // Keeps the requested state for finish and the pending request; the document instruction
        // request itself carries the connection's next request id.
        this.sessionState = event.state;
        network.sendDocumentInstruction(network.nextRequestId(), sessionState);
    }

    @Override
    public final HandlerResult<DocumentInstructionResponse> finish(WebSocketResponse data) {
        Analytics.logEvent("Document Instruction finished*");
        // This override only adds the log event; building the result from the response is left to
        // the base class.
        return super.finish(data);
    }

    public DocumentInstructionHandler(AiSocketListener connection) {
        super(connection);
    }
}
