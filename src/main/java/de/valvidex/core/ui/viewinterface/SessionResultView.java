package de.valvidex.core.ui.viewinterface;

import de.valvidex.core.dto.SessionResult;

/**
 * View contract that receives a SessionResult and can display a status.
 */
public interface SessionResultView {

    void onSessionResult(SessionResult result);

    /**
     * Shows a status to the user with a title, a message and an animation resource.
     */
    void showStatus(String title, String message, int animationRes);

}
