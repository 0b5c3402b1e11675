/*
 * Sends the e-signing consent screen and OTP SMS request for the event's state with a new request
 * id. The ResponseService base finish pairs the reply with the state stored in start.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class EsigningConsentService
        extends ResponseService<EsigningConsentScreenAndSendOtpSmsResponse> {
    @Override
    public void start(StateEvent event) {
        // The state is set before sending so the base finish can report it.
        this.sessionState = event.state;
        network.sendEsigningConsentScreenAndSendOtpSms(sessionState, network.nextRequestId());
    }

    @Override
    public HandlerResult<EsigningConsentScreenAndSendOtpSmsResponse> finish(WebSocketResponse s) {
        s.toString();
        return super.finish(s);
    }

    public EsigningConsentService(AiSocketListener listener) {
        super(listener);
    }
}
