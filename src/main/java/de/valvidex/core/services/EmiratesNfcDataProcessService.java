/*
 * Forwards the NFC data carried by an NfcDataEvent to the backend for processing, tagged with the
 * event's state and a new request id. The ResponseService base finish pairs the reply with that
 * state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.NfcDataEvent;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class EmiratesNfcDataProcessService extends ResponseService<EmiratesNfcDataProcessResponse> {
    @Override
    public void start(StateEvent event) {
        // start expects an NfcDataEvent whose payload is NfcDataEvent.Data; other types fail the
        // casts.
        NfcDataEvent nfcDataEvent = (NfcDataEvent) event;
        this.sessionState = nfcDataEvent.state;
        NfcDataEvent.Data data = (NfcDataEvent.Data) nfcDataEvent.payload;
        network.sendEmiratesNfcDataProcess(sessionState, network.nextRequestId(), data.value);
    }

    @Override
    public HandlerResult<EmiratesNfcDataProcessResponse> finish(WebSocketResponse s) {
        s.toString();
        return super.finish(s);
    }

    public EmiratesNfcDataProcessService(AiSocketListener listener) {
        super(listener);
    }
}
