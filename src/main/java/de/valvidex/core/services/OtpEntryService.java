package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.OtpEvent;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

public final class OtpEntryService extends ResponseService<EnterOtpResponse> {

    private OtpAuthOperation operation;
    private String otpCode;

    /**
     * Requires an OtpEvent whose payload is OtpEvent.Params. Other event types throw
     * ClassCastException. The operation and code are forwarded unchanged with the next request
     * id.
     */
    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        operation = ((OtpEvent.Params) ((OtpEvent) data).payload).operation;
        otpCode = ((OtpEvent.Params) ((OtpEvent) data).payload).otpCode;

        network.sendOtpAuth(sessionState, network.nextRequestId(), operation, otpCode);
    }

    public OtpEntryService(AiSocketListener network) {
        super(network);
    }

    @Override
    public final HandlerResult<EnterOtpResponse> finish(WebSocketResponse data) {
        return super.finish(data);
    }
}
