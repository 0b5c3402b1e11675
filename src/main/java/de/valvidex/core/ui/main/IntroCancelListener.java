/*
 * Handles taps on the intro close control. When the fragment's activity is the expected flow
 * activity, it logs an analytics event and asks that activity to show its cancel sheet. When the
 * fragment is detached or hosted elsewhere, the instanceof check fails and the tap does nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;

final class IntroCancelListener implements View.OnClickListener {

    final IntroFragment fragment;

    IntroCancelListener(IntroFragment introFragment) {
        this.fragment = introFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity instanceof IDnowActivity) {
            Analytics.logEvent("Intro_Cancel Button");
            ((IDnowActivity) activity).showCancelSheet();
        }
    }
}
