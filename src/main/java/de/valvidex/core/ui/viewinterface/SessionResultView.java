package de.valvidex.core.ui.viewinterface;

import de.valvidex.core.dto.SessionResult;

/**
 * View contract that receives a SessionResult and can display a status.
 */
public interface SessionResultView {

    void onSessionResult(SessionResult result);

    /**
     * Shows a status to the user with a title key, a message key and a display duration.
     */
    void showStatus(String titleKey, String messageKey, int displayDuration);

}
