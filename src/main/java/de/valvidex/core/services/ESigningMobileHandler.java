/*
 * Reads the phone prefix and the local number from the shared SessionConfigHolder at start time
 * and sends both in one request with a fresh id.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Sends the mobile number the user confirmed, as its dial prefix and the number without it.
 */
class ESigningMobileHandler extends ResponseService<EsigningInputMobileNumberResponse> {

    public ESigningMobileHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        SessionConfigHolder config = SessionConfigHolder.getInstance();
        // The values are read when start runs, so they must already be set in the holder; null
        // fields are passed through unchanged.
        network.sendEsigningInputMobileNumber(sessionState, network.nextRequestId(), config.phonePrefix,
                config.phoneNumberWithoutPrefix);
    }
}
