/*
 * The code is read from the shared SessionConfigHolder at the moment start runs, so it has to be
 * stored there first. The reply goes back through the ResponseService base with the recorded
 * state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Sends the OTP held in the shared session config through sendEsigningEnterOtp for the event's state.
 */
class EsigningEnterOtpService extends ResponseService<EsigningEnterOtpResponse> {
    @Override
    public void start(StateEvent event) {
        this.sessionState = event.state;
        // A new request id is drawn for each send, so repeated starts send separate requests.
        network.sendEsigningEnterOtp(sessionState, network.nextRequestId(), SessionConfigHolder.getInstance().verificationCode);
    }

    @Override
    public HandlerResult<EsigningEnterOtpResponse> finish(WebSocketResponse s) {
        s.toString();
        return super.finish(s);
    }

    public EsigningEnterOtpService(AiSocketListener listener) {
        super(listener);
    }
}
