/*
 * Forwards taps on the fragment's flashlight view to the hosting activity, passing the view's
 * current on/off flag so the activity can switch recording on or off.
 */
package de.valvidex.core.ui.main;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;

final class FlashLightClickListener implements IDnowLottieFlashLight.OnFlashLightClickListener {

    final DocumentCaptureFragment fragment;

    @Override
    public final void onFlashLightClick() {
        IDnowActivity activity = (IDnowActivity) fragment.getActivity();
        boolean on = fragment.flashLight.flashlightOn;
        activity.setRecordingActive(on);
    }

    FlashLightClickListener(DocumentCaptureFragment fragment) {
        this.fragment = fragment;
    }
}
