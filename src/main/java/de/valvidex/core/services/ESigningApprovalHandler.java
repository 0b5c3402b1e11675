/*
 * Sends a get-approval-phrases request for the event's state with a fresh request id; the reply is
 * typed as EsigningGetApprovalPhrasesResponse.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Asks for the approval phrases and documents of the e-signing contract.
 */
class ESigningApprovalHandler extends ResponseService<EsigningGetApprovalPhrasesResponse> {

    public ESigningApprovalHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        // Recorded in the inherited field before the request goes out.
        sessionState = data.state;
        network.sendEsigningGetApprovalPhrases(sessionState, network.nextRequestId());
    }
}
