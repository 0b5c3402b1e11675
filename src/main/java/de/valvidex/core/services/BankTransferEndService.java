/*
 * Sends the bank transfer end request for the event's state, with the bankTransferFinished value
 * read from the shared SessionConfigHolder. The ResponseService base then pairs the reply with
 * that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class BankTransferEndService extends ResponseService<BankTransferEndResponse> {
    @Override
    public void start(StateEvent event) {
        // This is set before the send because the base finish reports this field with the reply.
        this.sessionState = event.state;
        // The flag is read when start runs, so it has to be stored in the session config before
        // that.
        network.sendBankTransferEnd(sessionState, network.nextRequestId(), SessionConfigHolder.getInstance().bankTransferFinished);
    }

    @Override
    public HandlerResult<BankTransferEndResponse> finish(WebSocketResponse s) {
        s.toString();
        return super.finish(s);
    }

    public BankTransferEndService(AiSocketListener listener) {
        super(listener);
    }
}
