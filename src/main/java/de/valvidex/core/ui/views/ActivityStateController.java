/*
 * Forwards capture-screen commands from the activity to whichever document capture fragment is on
 * screen. Every method looks the fragment up in the held activity on each call and does nothing
 * when it is absent or not visible, so a call made while another screen is up is dropped, not
 * queued. Success and the manual-capture overlay go to DocumentCaptureFragment2, while state
 * resets, card border, progress, torch and header go to DocumentCaptureFragment.
 */
package de.valvidex.core.ui.views;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.util.AppConfig;

public final class ActivityStateController {
    public IDnowActivity activity;

    /**
     * Only the second capture screen shows success; the first screen is not touched here.
     */
    public final void showCaptureSuccess() {
        DocumentCaptureFragment2 fragmentV2 = DocumentCaptureFragment2.findIn(this.activity);
        if (fragmentV2 == null || !fragmentV2.isVisible()) {
            return;
        }
        fragmentV2.showSuccess();
    }

    public final void resetCaptureToState(SessionState state) {
        DocumentCaptureFragment fragment = DocumentCaptureFragment.findIn(this.activity);
        if (fragment == null || !fragment.isVisible()) {
            return;
        }
        // The fragment is reset to the given state first, and then loading is hidden and the card
        // border shown, so the reset screen ends without a spinner even if progress was showing
        // before.
        fragment.resetToState(state);
        fragment.setLoadingVisible(false);
        fragment.setCardBorderVisible(true);
    }

    public final void setCardBorderVisible(boolean visible) {
        DocumentCaptureFragment fragment = DocumentCaptureFragment.findIn(this.activity);
        if (fragment == null || !fragment.isVisible()) {
            return;
        }
        fragment.setCardBorderVisible(visible);
    }

    /**
     * fullscreen is passed through unchanged; the fragment decides how it is drawn.
     */
    public final void showProgressState(boolean fullscreen) {
        DocumentCaptureFragment fragment = DocumentCaptureFragment.findIn(this.activity);
        if (fragment == null || !fragment.isVisible()) {
            return;
        }
        fragment.showProgressState(fullscreen);
    }

    public final void setFlashLightOn(boolean on) {
        DocumentCaptureFragment fragment = DocumentCaptureFragment.findIn(this.activity);
        if (fragment == null || !fragment.isVisible()) {
            return;
        }
        fragment.setFlashLightOn(on); // Torch Light
    }

    public final void setMainLayerEnabled(boolean enabled) {
        // With manual capture enabled in AppConfig, the second screen's overlay is hidden and enabled
        // is ignored. Otherwise enabled sets the header visibility.
        if (AppConfig.getInstance().isManualCaptureEnabled()) {
            DocumentCaptureFragment2 docFragmentVersion2 = DocumentCaptureFragment2.findIn(this.activity);
            if (docFragmentVersion2 != null && docFragmentVersion2.isVisible()) {
                docFragmentVersion2.hideOverlay();
            }
        } else {
            DocumentCaptureFragment fragment = DocumentCaptureFragment.findIn(this.activity);
            if (fragment == null || !fragment.isVisible()) {
                return;
            }

            fragment.setHeaderVisible(enabled);
        }
    }

    public double drawnY1;
    public double drawnY2;
    public double drawnY3;
    public double drawnY4;
    public int edgeColor2;
    public int edgeColor1;
    public int edgeColor4;
    public int edgeColor3;
    public Corners corners;

    /**
     * The activity is held in a public field and is the only place the fragments are searched.
     */
    public ActivityStateController(IDnowActivity activity) {
        this.activity = activity;
    }
}
