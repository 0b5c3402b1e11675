/*
 * Opens the host activity's cancel sheet when the intro screen's close button is tapped, logging
 * the tap first.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;

final class IntroCancelClickListener implements View.OnClickListener {

    final de.valvidex.core.ui.main.IntroFragment2 fragment;

    IntroCancelClickListener(de.valvidex.core.ui.main.IntroFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment returns null here, which fails the instanceof test, so taps after
        // detaching are ignored.
        if (activity instanceof IDnowActivity) {
            Analytics.logEvent("Intro_Cancel Button");
            ((IDnowActivity) activity).showCancelSheet();
        }
    }
}
