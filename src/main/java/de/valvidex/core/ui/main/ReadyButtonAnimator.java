package de.valvidex.core.ui.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvidex.render.AnimRes;

/**
 * Fades in the ready button after the last intro item. Because it runs delayed, it rechecks that
 * the fragment still has an activity and a view.
 */
final class ReadyButtonAnimator implements Runnable {

    final IntroFragment this$0;

    ReadyButtonAnimator(IntroFragment introFragment) {
        this.this$0 = introFragment;
    }

    @Override
    public final void run() {
        if (this.this$0.getActivity() != null && this.this$0.getView() != null) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this.this$0.requireContext(), AnimRes.appear);
            this.this$0.readyButton.startAnimation(loadAnimation);
            this.this$0.readyButton.setVisibility(View.VISIBLE);
        }
    }
}
