/*
 * Shows a timed feedback overlay with a localized message and, if a title key is given, a title
 * above it, then asks the host activity to resume capture once the given delay has passed. The
 * static show method packs the session state, keys and duration into the argument bundle, displays
 * the fragment with enter and exit animations, and sets the shared feedbackShown flag. dismiss
 * removes the fragment and clears that flag. onCreateView binds and themes the views first.
 * onActivityCreated then reads the arguments, lays out the message block for the titled or
 * title-less case, logs the message and schedules the resume.
 */
package de.valvidex.core.ui.main;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

public class FeedbackFragment extends Fragment
{
    private TextView subtitleText;
    private TextView messageText;
    private int duration;
    private String messageKey;
    private String titleKey;
    private SessionState sessionState;
    private ConstraintLayout contentLayout;
    private ConstraintLayout messageLayout;
    /**
     * This flag is static, so every instance shares it. show sets it and dismiss clears it. The
     * delayed resume in onActivityCreated acts only while it is still set, so a dismiss before the
     * delay ends keeps capture from being resumed.
     */
    static boolean feedbackShown = false;

    public static void dismiss(BaseActivity activity)
    {
        FragmentNavigator.removeFragment(activity, FeedbackFragment.class);
        feedbackShown = false;
    }

    public static void show(BaseActivity activity, SessionState sessionState, String messageKey, String titleKey, int duration)
    {
        Bundle args = new Bundle();
        args.putSerializable("session_state", sessionState);
        args.putString("message_key", messageKey);
        args.putString("title_key", titleKey);
        args.putInt("duration", duration);
        FragmentNavigator.showFragmentAt(activity, FeedbackFragment.class, args, AnimRes.feedbackEnter, AnimRes.feedbackExit);
        feedbackShown = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Reads back the four values that show wrote, so the bundle keys here must match the keys
        // used there.
        messageKey = getArguments().getString("message_key");
        duration = getArguments().getInt("duration");
        titleKey = getArguments().getString("title_key");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        ConstraintSet constraintSet = new ConstraintSet();

        // For head-turn states the message layout is repositioned here and applied at once, so
        // reassigning constraintSet below does not undo it.
        if (sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION || sessionState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION)
        {
            // Clones the content layout's current constraints and moves the message block to a
            // vertical bias of 0.6, which places it 60 percent of the way down its free vertical
            // space.
            constraintSet.clone(contentLayout);
            constraintSet.setVerticalBias(ResourceIds.feedbackMessageLayout, 0.6f);
            constraintSet.applyTo(contentLayout);
        }

        String message = Localization.getLocalizedName(messageKey);
        // With no title, the message goes into the title view and is restyled to regular,
        // replacing the bold set in onCreateView. The subtitle view is hidden.
        if (TextUtils.isEmpty(titleKey))
        {
            messageText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
            IDnowCommonUtils.setFont(getContext(), messageText, "regular");
            messageText.setText(message);
            subtitleText.setVisibility(View.GONE);
            constraintSet = new ConstraintSet();
            // Pinning the title view's top and bottom to the message layout's top and bottom
            // centres the single line vertically inside the block.
            constraintSet.clone(messageLayout);
            constraintSet.connect(ResourceIds.feedbackTitle, ConstraintSet.TOP, ResourceIds.feedbackMessageLayout, ConstraintSet.TOP);
            constraintSet.connect(ResourceIds.feedbackTitle, ConstraintSet.BOTTOM, ResourceIds.feedbackMessageLayout, ConstraintSet.BOTTOM);
            constraintSet.applyTo(messageLayout);
        }
        else {
            // With a title, the title view shows the localized title and the subtitle view shows
            // the message. The block's height is then set as a share of the content layout, chosen
            // from the screen's aspect ratio.
            messageText.setText(Localization.getLocalizedName(titleKey));
            subtitleText.setText(message);
            constraintSet.clone(contentLayout);
            double ratio = IDnowCommonUtils.getAspectRatio(getActivity());
            // The height share is 0.25 for ratios in [1.6, 1.8) and 0.2 otherwise, so 1.78 gives 0.25
            // and 2.0 gives 0.2.
            float heightPercent = ratio >= 1.6 && ratio < 1.8 ? 0.25f : 0.2f;
            constraintSet.constrainPercentHeight(ResourceIds.feedbackMessageLayout, heightPercent);
            constraintSet.applyTo(contentLayout);
        }

        // Logs the localized text rather than its key.
        Analytics.logValue("UserFeedback*", message);

        // After duration milliseconds the host is asked to resume capture. This happens only if
        // the host is the expected activity type and no dismiss has cleared feedbackShown in the
        // meantime.
        subtitleText.postDelayed(new Runnable() {
            public final void run() {
                final FragmentActivity activity = FeedbackFragment.this.getActivity();
                if ((activity instanceof IDnowActivity) && feedbackShown) {
                    ((IDnowActivity) activity).resumeCapture();
                }
            }
        }, duration);

        Analytics.logMessage("User_Feedback screen shown");
        // Starts the timer that onDestroyView stops, so it measures from setup until the view is
        // torn down.
        Analytics.startTimer("TS_User feedback");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // onActivityCreated runs after this method and depends on every field bound here being
        // set.
        View view = inflater.inflate(LayoutIds.fragmentFeedback, container, false);
        ImageView successImage = view.findViewById(ResourceIds.feedbackIcon);
        successImage.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.WHITE), PorterDuff.Mode.SRC_IN);
        messageText = view.findViewById(ResourceIds.feedbackTitle);
        subtitleText = view.findViewById(ResourceIds.feedbackMessage);
        messageText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        subtitleText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        IDnowCommonUtils.setFont(getContext(), messageText, "bold");
        IDnowCommonUtils.setFont(getContext(), subtitleText, "regular");
        contentLayout = view.findViewById(ResourceIds.feedbackContent);
        messageLayout = view.findViewById(ResourceIds.feedbackMessageLayout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics.stopTimer("TS_User feedback");
    }
}
