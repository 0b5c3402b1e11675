package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;

final class IntroReadyListener implements View.OnClickListener {

    final IntroFragment this$0;

    IntroReadyListener(IntroFragment introFragment) {
        this.this$0 = introFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = this.this$0.getActivity();
        // Ignored when detached or hosted by another activity type. Otherwise it logs the tap and
        // starts the ident session.
        if (activity instanceof IDnowActivity) {
            Analytics.logEvent("Intro_Ready Button");
            ((IDnowActivity) activity).startIdentSession();
        }
    }
}
