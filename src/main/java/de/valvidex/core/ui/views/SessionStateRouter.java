package de.valvidex.core.ui.views;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.FaceCheckFragment;
import de.valvidex.core.ui.main.SelfieCaptureFragment;
import de.valvidex.core.util.AppConfig;

public final class SessionStateRouter {

    public BaseActivity host;

    /**
     * The new state comes first, as IDnowActivity passes it. Equal states pass a timeout of 0; a
     * change passes the configured turning-face waiting time. Without a face check screen, nothing
     * happens.
     */
    public final void onStateChanged(SessionState newState, SessionState oldState) {
        FaceCheckFragment faceCheckFragment = FaceCheckFragment.find(this.host);
        if (faceCheckFragment != null) {
            if (newState == oldState) {
                faceCheckFragment.showState(newState, 0);
            } else {
                faceCheckFragment.showState(newState, AppConfig.getInstance().getTurningFaceWaitingTime());
            }
        }
    }

    /**
     * Passes the state to the selfie or face check screen, or to the activity if that screen is not present.
     */
    public final void onSessionUpdate(SessionState state, String message, boolean dismiss, boolean simplified) {
        // Simplified updates go to the selfie screen and finish it with the state.
        if (simplified) {
            SelfieCaptureFragment selfieCaptureFragment = SelfieCaptureFragment.findIn(this.host);
            if (selfieCaptureFragment != null) {
                selfieCaptureFragment.finishWithResult(state);
            } else {
                // This fallback casts host to IDnowActivity, so the host must be one whenever the
                // target screen is absent.
                IDnowActivity idnowActivity = (IDnowActivity) this.host;
                idnowActivity.advanceToState(state);
            }
        } else {
            FaceCheckFragment checkFragment = FaceCheckFragment.find(this.host);
            if (checkFragment != null && checkFragment.isVisible()) {
                checkFragment.showSuccess(state, message, dismiss);
            } else {
                IDnowActivity idnowActivity = (IDnowActivity) this.host;
                idnowActivity.advanceToState(state);
            }
        }
    }

    public SessionStateRouter(BaseActivity host) {
        this.host = host;
    }
}
