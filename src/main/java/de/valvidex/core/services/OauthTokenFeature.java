/*
 * Requests an OAuth token from the server as one session step. start records the event's state and
 * sends the request under a fresh request id. finish returns ResponseService's result for the
 * reply unchanged.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class OauthTokenFeature extends ResponseService<GenerateOauthTokenResponse> {

    @Override
    public final void start(StateEvent stateEvent) {
        sessionState = stateEvent.state;
        network.sendGenerateOauthToken(sessionState, network.nextRequestId());
    }

    @Override
    public final HandlerResult<GenerateOauthTokenResponse> finish(WebSocketResponse wsResp) {
        wsResp.toString();
        return super.finish(wsResp);
    }

    public OauthTokenFeature(AiSocketListener network) {
        super(network);
    }
}
