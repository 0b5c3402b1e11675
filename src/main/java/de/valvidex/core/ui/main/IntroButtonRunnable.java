/*
 * Reveals the intro screen's continue button with the entry animation; IntroFragment2 posts it one
 * second after its last step row appears.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvidex.render.AnimRes;

final class IntroButtonRunnable implements Runnable {

    final de.valvidex.core.ui.main.IntroFragment2 fragment;

    IntroButtonRunnable(de.valvidex.core.ui.main.IntroFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The post can fire after the fragment has detached, and returning here avoids loading an
        // animation without an activity.
        if (fragment.getActivity() == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), AnimRes.entryAnimation);
        fragment.continueButton.startAnimation(animation);
        fragment.continueButton.setVisibility(View.VISIBLE);
    }
}
