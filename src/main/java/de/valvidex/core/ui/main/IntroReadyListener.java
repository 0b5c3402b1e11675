/*
 * Handles taps on the intro ready button. When the fragment's activity is the expected flow
 * activity, it logs an analytics event and starts the session through that activity. While the
 * fragment is detached, getActivity returns null, the instanceof check fails and the tap does
 * nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;

final class IntroReadyListener implements View.OnClickListener {

    final IntroFragment fragment;

    IntroReadyListener(IntroFragment introFragment) {
        this.fragment = introFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity instanceof IDnowActivity) {
            Analytics.logEvent("Intro_Ready Button");
            ((IDnowActivity) activity).startIdentSession();
        }
    }
}
