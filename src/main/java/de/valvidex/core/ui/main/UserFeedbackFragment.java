/*
 * Shows a feedback screen with a title and message supplied by the caller, and offers three ways
 * out: retry, cancel identification, or close. show stores every argument in a Bundle and slides
 * the fragment in with enter and exit animations. onCreateView binds the views and click handlers,
 * onActivityCreated fills them from the Bundle and starts a timed analytics event, and
 * onDestroyView ends that event and drops the view references. Every action casts the host to
 * IDnowActivity and calls into it, so the fragment depends on being hosted by that activity.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.AnimRes;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

public class UserFeedbackFragment extends Fragment {

    private String message;
    private String title;
    private SessionState sessionState;
    private TextView titleView;
    private LottieAnimationView iconAnimation;
    private TextView messageView;
    private IDnowPrimaryButton cancelButton;
    private TextView retryView;
    private String cancelReason;
    private Boolean isUserConfirmation;

    public UserFeedbackFragment() {
    }

    /**
     * isUserConfirmation later selects which of the two retry paths onRetryClick takes, and
     * cancelReason is what the cancel button passes to finishWithError.
     */
    public static void show(BaseActivity activity, SessionState sessionState, String message, String title, String cancelReason, Boolean isUserConfirmation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", sessionState);
        bundle.putString("message", message);
        bundle.putString("title", title);
        bundle.putString("cancel_reason", cancelReason);
        bundle.putBoolean("is_user_confirmation", isUserConfirmation);
        FragmentNavigator.showFragmentAt(activity, UserFeedbackFragment.class,
                bundle, AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    /**
     * Close opens the cancel sheet and leaves the activity running. Cancel identification ends the
     * activity at once with the cancelReason read from the arguments.
     */
    private void exit(boolean showCloseSheet) {
        final IDnowActivity activity = (IDnowActivity) requireActivity();
        if (showCloseSheet) {
            activity.showCancelSheet();
        } else {
            activity.finishWithError(cancelReason);
        }
    }

    /**
     * Retry has two paths. In the confirmation case the fragment removes itself, turns tracking
     * back on, raises the card border, clears the collected OCR results, sends a negative
     * confirmation and hides the border, so OCR capture starts again from empty results. The other
     * path only calls resumeSegmentation and does not remove this fragment here.
     */
    private void onRetryClick(View view) {
        final IDnowActivity activity = (IDnowActivity) requireActivity();
        if (isUserConfirmation) {
            FragmentNavigator.removeFragment(activity, UserFeedbackFragment.class);
            activity.trackingSuspended = false;
            activity.idCardBorder.setElevation(1);
            activity.ocrResults.clear();
            activity.sendOcrConfirmation(false);
            activity.updateCardBorderVisibility(false);
            Analytics.logEvent("User_Confirmation_Retry button");
        } else {
            activity.resumeSegmentation();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments every field keeps its null default, so the title and message views are
        // set to null text.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            title = getArguments().getString("title");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
            cancelReason = getArguments().getString("cancel_reason");
            isUserConfirmation = getArguments().getBoolean("is_user_confirmation");
        }

        titleView.setText(title);
        messageView.setText(message);
        // Both labels come from localization keys, and each key is passed together with English
        // text.
        cancelButton.setText(Localization.lookup(
                "idnow.platform.cancel.identification",
                "Cancel Identification"));
        retryView.setText(Localization.lookup("idnow.platform.retry", "Retry"));
        iconAnimation.setImageResource(DrawableIds.feedbackIcon);
        // The timed event started here is ended in onDestroyView, so its duration matches the life
        // of this view rather than that of the fragment.
        Analytics.recordEvent("UserFeedback*", message);
        Analytics.logEvent("User_Feedback screen shown");
        Analytics.startEvent("TS_User feedback");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds.fragmentUserFeedback, parent, false);
        iconAnimation = view.findViewById(ResourceIds.feedbackIcon);
        cancelButton = view.findViewById(ResourceIds.cancelButton);
        titleView = view.findViewById(ResourceIds.feedbackTitle);
        messageView = view.findViewById(ResourceIds.feedbackMessage);
        retryView = view.findViewById(ResourceIds.retryButton);
        // Retry is a plain TextView rather than a themed button, so it takes the primary theme
        // color directly.
        retryView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));

        IDnowCommonUtils.applyTypeface(getContext(), retryView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "medium");
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");

        LottieAnimationView close = view.findViewById(ResourceIds.closeButton);
        // The close control is a Lottie view loaded through LottieHelper with an asset name and a
        // raw resource id. Its disabledState layer is tinted grey, and the content description
        // gives screen readers a label for it.
        LottieHelper.loadAnimation(close, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(close, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        close.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        // Retry uses a method reference and the other two use lambdas; all three only forward to
        // the private handlers below.
        retryView.setOnClickListener(this::onRetryClick);
        close.setOnClickListener((v) -> onCloseClick(v));
        cancelButton.setOnClickListener((v) -> onCancelIdentificationClick(v));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics.endEvent("TS_User feedback");
        // View references are cleared because the fragment instance can outlive its view. The
        // argument fields stay set, so a recreated view can be filled again.
        iconAnimation = null;
        cancelButton = null;
        titleView = null;
        messageView = null;
        retryView = null;
    }

    private void onCancelIdentificationClick(View v) {
        exit(false);
    }

    private void onCloseClick(View v) {
        exit(true);
    }
}
