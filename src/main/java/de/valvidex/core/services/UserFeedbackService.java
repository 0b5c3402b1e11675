/*
 * Records the event's state and logs start and finish, but sends nothing in start. finish passes
 * the reply through the ResponseService base, paired with that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

public final class UserFeedbackService extends ResponseService<UserFeedbackResponse> {
    @Override
    public void start(StateEvent s) {
        Analytics.logEvent("User Feedback started*");
        // Stored for finish to report.
        sessionState = s.state;
    }

    @Override
    public HandlerResult<UserFeedbackResponse> finish(WebSocketResponse webSocketResponse) {
        Analytics.logEvent("User Feedback finished*");
        return super.finish(webSocketResponse);
    }

    public UserFeedbackService(AiSocketListener listener) {
        super(listener);
    }
}
