/*
 * Starts the identification session when the intro screen's continue button is tapped, after
 * logging the tap.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;

final class IntroReadyClickListener implements View.OnClickListener {

    final de.valvidex.core.ui.main.IntroFragment2 fragment;

    IntroReadyClickListener(de.valvidex.core.ui.main.IntroFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        // Does nothing when the fragment is detached or the host is not an IDnowActivity, since
        // getActivity then returns null or another type.
        if (activity instanceof IDnowActivity) {
            Analytics.logEvent("Intro_Ready Button");
            ((IDnowActivity)activity).startIdentSession();
        }
    }
}
