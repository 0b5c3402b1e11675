/*
 * Shows the instruction screen that comes before the video selfie step. It places an animation
 * inside the overlay's oval and offers a start button whose enabled state follows network
 * connectivity. onCreateView binds the views and sizes the animation from the oval computed for
 * the screen size. onActivityCreated fills the text according to the session state and installs a
 * connection listener on the host activity, and onResume disables the button when offline. Start
 * hands the stored session state back to the activity through retryState, close opens the cancel
 * sheet, and dismiss and find remove or look up the fragment by class.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowFaceTecOverlay;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

/**
 * Acts as its own click listener for both the start and close buttons, and onClick tells them
 * apart by view id.
 */
public class VideoSelfieInstructionFragment extends Fragment implements View.OnClickListener {

    private TextView messageText;
    /**
     * Public, unlike the other views, and onDestroyView does not clear it, so the connection
     * listener's null checks only skip it before onCreateView has bound it.
     */
    public IDnowPrimaryButton primaryButton;
    private ConstraintLayout constraintLayout;
    private IDnowFaceTecOverlay faceTecOverlay;
    private LottieAnimationView selfieAnimation;
    private ConstraintLayout contentLayout;
    private LottieAnimationView statusAnimation;
    private TextView bodyText;
    /**
     * show only ever writes 0, and both onActivityCreated and onClick act only when the value is
     * 0.
     */
    private int fragmentType;
    private SessionState sessionState;
    /**
     * The oval rectangle in screen pixels, as returned by the overlay. When computeOvalRect
     * returns null, the animation keeps the size and margins from its layout.
     */
    private RectF overlayBounds;
    private ConstraintLayout.LayoutParams animationLayoutParams;

    public VideoSelfieInstructionFragment() {
    }

    public static void show(BaseActivity activity, SessionState sessionState) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 0);
        bundle.putSerializable("session_state",sessionState);
        FragmentNavigator.showFragment(activity, VideoSelfieInstructionFragment.class, bundle);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentType = getArguments().getInt("fragment_type");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        if (fragmentType == 0) {
            // session_state must be non-null, because a switch on a null enum throws. Both cases
            // set the same text and animation and differ only in the button's starting state.
            // SHOW_FACETEC_INSTRUCTION starts disabled until the FaceTec SDK's initialization (or
            // onConnected) enables it. Any other state leaves the text and animation unset.
            switch (sessionState){
                case FACETEC_LIVENESS:
                    messageText.setText(Localization.getLocalizedName("idnow.platform.facetec.instruction.message"));
                    primaryButton.setText(Localization.getLocalizedName("idnow.platform.facetec.instruction.startButton"));
                    LottieHelper.loadAnimation(selfieAnimation, "animation_selfie.json", RawResources.animationSelfie);
                    selfieAnimation.setVisibility(View.VISIBLE);
                    primaryButton.setEnabled(true);
                    break;
                case SHOW_FACETEC_INSTRUCTION:
                    messageText.setText(Localization.getLocalizedName("idnow.platform.facetec.instruction.message"));
                    primaryButton.setText(Localization.getLocalizedName("idnow.platform.facetec.instruction.startButton"));
                    LottieHelper.loadAnimation(selfieAnimation, "animation_selfie.json", RawResources.animationSelfie);
                    selfieAnimation.setVisibility(View.VISIBLE);
                    primaryButton.setEnabled(false);
                    break;
            }
        }
        // Assigning the listener replaces any listener the activity already held. onConnected
        // enables start, while onDisconnected disables it and also shows the network error dialog.
        final Activity activity = getActivity();
        ((IDnowActivity) activity).connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                if (primaryButton != null) {
                    primaryButton.setEnabled(true);
                }
            }

            @Override
            public void onDisconnected() {
                if (primaryButton != null) {
                    primaryButton.setEnabled(false);
                }
                ((IDnowActivity) activity).showErrorDialog(activity.getString(StringIds.networkErrorMessage));
            }
        };
        // This timed event ends in onDestroy, not onDestroyView, so it spans the fragment's whole
        // life rather than only its view.
        Analytics.logEvent("Video_selfie_pre_Instruction screen shown");
        Analytics.startEvent("TS_Video Selfie instruction screen");
    }

    @Override
    public void onClick(View view) {
        final IDnowActivity activity = (IDnowActivity) getActivity();
        // Start does something only for type 0: it logs the tap and asks the activity to retry the
        // session state read from the arguments.
        if (view.getId() == ResourceIds.startButton) {
            if (fragmentType == 0) {
                Analytics.logEvent("Video_selfie_Start button");
                activity.retryState(sessionState);
            }
        } else if (view.getId() == ResourceIds.closeButton) {
            Analytics.logEvent("Video_selfie_Cancel button");
            activity.showCancelSheet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds.fragmentVideoSelfieInstruction, parent, false);
        messageText = view.findViewById(ResourceIds.instructionMessage);
        primaryButton = view.findViewById(ResourceIds.startButton);
        contentLayout = view.findViewById(ResourceIds.contentLayout);
        statusAnimation = view.findViewById(ResourceIds.statusAnimation);
        bodyText = view.findViewById(ResourceIds.bodyText);
        constraintLayout = view.findViewById(ResourceIds.rootLayout);

        LottieAnimationView close = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(close, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(close, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        close.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        selfieAnimation = view.findViewById(ResourceIds.selfieAnimation);
        faceTecOverlay = view.findViewById(ResourceIds.faceTecOverlay);

        // The LayoutParams object is changed in place and then passed back through
        // setLayoutParams, so the new margin and height take effect.
        animationLayoutParams = (ConstraintLayout.LayoutParams) selfieAnimation.getLayoutParams();
        // The full display size is passed to the overlay so the computed oval matches what the
        // overlay draws on this screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        float screenWidth = screen.x;
        float screenHeight = screen.y;
        overlayBounds = faceTecOverlay.computeOvalRect(screenWidth, screenHeight);
        // Place the selfie animation below the top of the overlay oval
        if (overlayBounds != null) {
            int topMargin = (int) overlayBounds.top;
            int width = (int) overlayBounds.width();
            // For example, take an oval with top 300 px and height 600 px, where dpToPx gives 40
            // px for 20 dp and 70 px for 35 dp. The animation then gets a top margin of 340 px and
            // a height of 670 px. An oval whose top is 0 or less leaves the layout untouched.
            if (topMargin > 0) {
                animationLayoutParams.topMargin = topMargin + IDnowCommonUtils.dpToPx(getContext(), 20);
                animationLayoutParams.height = (int) overlayBounds.height() + IDnowCommonUtils.dpToPx(getContext(), 35);
                selfieAnimation.setLayoutParams(animationLayoutParams);
            }
        }

        // Adjust the layout on screens with a lower aspect ratio
        if (IDnowCommonUtils.getScreenAspectRatio(getActivity()) < 1.8) {
            // The ConstraintSet is cloned from the live layout, so applying it changes only the
            // vertical bias. A ratio of 1.78 takes this branch and moves the instruction content
            // toward the bottom with a bias of 0.9, while a ratio of 2.0 keeps the layout's own
            // bias.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.setVerticalBias(ResourceIds.instructionContent, 0.9f);
            set.applyTo(constraintLayout);
        }

        close.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        // The content layout starts hidden, and no code in this class shows it again.
        contentLayout.setVisibility(View.GONE);

        IDnowCommonUtils.applyTypeface(getContext(), messageText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), bodyText, "regular");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.endEvent("TS_Video Selfie instruction screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only views that the listener and onResume never touch are cleared; primaryButton and
        // messageText stay referenced.
        constraintLayout = null;
        faceTecOverlay = null;
        selfieAnimation = null;
        contentLayout = null;
        statusAnimation = null;
        bodyText = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is only ever disabled here. It is enabled again either by onConnected or by
        // the session-state setup in onActivityCreated.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            primaryButton.setEnabled(false);
        }
    }

    /**
     * Removal and lookup both go by class, and find casts whatever FragmentNavigator returns to
     * this type.
     */
    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, VideoSelfieInstructionFragment.class);
    }

    public static VideoSelfieInstructionFragment find(BaseActivity activity) {
        return (VideoSelfieInstructionFragment) FragmentNavigator.findFragment(activity, VideoSelfieInstructionFragment.class);
    }

}
