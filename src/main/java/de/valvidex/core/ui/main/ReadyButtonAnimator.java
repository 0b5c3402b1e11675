/*
 * Runnable that IntroFragment posts one second after its last intro item. It plays the appear
 * animation on the ready button and makes the button visible. It does nothing once the fragment
 * has no activity or no view, as after onDestroyView.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvidex.render.AnimRes;

final class ReadyButtonAnimator implements Runnable {

    final IntroFragment fragment;

    ReadyButtonAnimator(IntroFragment introFragment) {
        this.fragment = introFragment;
    }

    @Override
    public final void run() {
        if (this.fragment.getActivity() != null && this.fragment.getView() != null) {
            Animation animation = AnimationUtils.loadAnimation(this.fragment.requireContext(), AnimRes.appear);
            this.fragment.readyButton.startAnimation(animation);
            this.fragment.readyButton.setVisibility(View.VISIBLE);
        }
    }
}
