/*
 * Asks the server to begin NFC MRZ scanning as one session step. start records the event's state
 * and sends the request under a fresh request id. finish returns ResponseService's result for the
 * reply unchanged.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class NfcMrzScanningFeature extends ResponseService<NfcMrzScanningResponse> {

    @Override
    public final void start(StateEvent stateEvent) {
        sessionState = stateEvent.state;
        network.sendNfcMrzScanning(sessionState, network.nextRequestId());
    }

    @Override
    public final HandlerResult<NfcMrzScanningResponse> finish(WebSocketResponse wsResp) {
        wsResp.toString();
        return super.finish(wsResp);
    }

    public NfcMrzScanningFeature(AiSocketListener network) {
        super(network);
    }
}
