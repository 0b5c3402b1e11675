package de.valvidex.core.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;

/**
 * Holds the widgets of one AbortReasonFragment view so it can swap them for the thank-you state.
 */
final class SubmitClickListener implements View.OnClickListener {
    final AbortReasonFragment fragment;
    final ConstraintLayout layout;
    final LottieAnimationView closeAnimation;
    final TextView titleView;
    final TextView subtitleView;
    final TextView thankYouView;
    final IDnowPrimaryButton finishButton;
    @Override
    public final void onClick(View view) {
        // When a reason is mandatory, it is recorded and the screen turns into a thank-you page.
        // The listener is only notified later, by the Finish button.
        if (AppConfig.getInstance().isAbortReasonMandatory()) {
            Analytics.recordEvent("Abort_Reason Cancel identification button", fragment.reasonText);
            layout.setVisibility(View.GONE);
            closeAnimation.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            fragment.submitButton.setVisibility(View.GONE);
            thankYouView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);
        } else {
            // When a reason is not mandatory, submit can be pressed with no reason chosen; selectedReason is
            // then still empty and is passed on as it is.
            if (fragment.reasonSelected) Analytics.recordEvent("Abort_Reason Cancel identification button", fragment.reasonText);
            else Analytics.logEvent("Abort_Reason: Cancel without reason");
            // The screen is dismissed before the listener is called, as in the other close paths.
            AbortReasonFragment.dismiss((BaseActivity) fragment.getActivity());
            if (fragment.abortListener != null) {
                fragment.abortListener.onAbortWithReason(fragment.selectedReason);
            }
        }
    }

    SubmitClickListener(
            AbortReasonFragment fragment,
            ConstraintLayout layout,
            LottieAnimationView closeAnimation,
            TextView titleView,
            TextView subtitleView,
            TextView thankYouView,
            IDnowPrimaryButton finishButton) {
        this.fragment = fragment;
        this.layout = layout;
        this.closeAnimation = closeAnimation;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.thankYouView = thankYouView;
        this.finishButton = finishButton;
    }
}
