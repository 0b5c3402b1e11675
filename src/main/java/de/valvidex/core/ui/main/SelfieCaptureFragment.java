/*
 * Drives a selfie and liveness capture screen whose layout is chosen by an integer type and a
 * session state from the argument bundle. onCreateView binds the views and sizes the face, eye-dot
 * and success graphics around an oval computed from the display size. onActivityCreated then reads
 * the arguments, applies the matching screen through applyFragmentState, and installs a connection
 * listener that enables or disables the buttons. Clicks can retry the state, take a picture,
 * confirm a preview by sending an event, relaunch in manual capture, or open the cancel sheet. The
 * head-turn and success screens run chains of three-second delayed steps that check the view or
 * activity still exists before acting.
 */
package de.valvidex.core.ui.main;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.RenderScriptImageOps;
import de.valvidex.core.dto.FrontalEvent;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowSelfieOverlay;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

public class SelfieCaptureFragment extends Fragment implements View.OnClickListener
{
    public static String TAG = "SelfieCaptureFragment";
    public IDnowLottieImageButton captureButton;
    public ConstraintLayout rootLayout;
    private LottieAnimationView faceAnimation;
    LottieAnimationView eyesFocusAnimation;
    TextView messageText;
    TextView instructionText;
    /**
     * Session state from the arguments. It picks the instruction screen for type 0, the arrow
     * direction for type 4 and the success text for type 3, and it is passed along in every event
     * and host call.
     */
    SessionState sessionState;
    private IDnowPrimaryButton primaryButton;
    private IDnowGhostButton secondaryButton;
    private ImageView previewImage;
    private ConstraintLayout loadingLayout;
    private FrameLayout successContainer;
    /**
     * Screen type from the arguments, one of 0 to 4 as handled in applyFragmentState.
     * finishWithResult overwrites it with 3, and onClick reads it to decide what the primary
     * button does.
     */
    private int fragmentType;
    private TextView titleText;
    private ImageView successImage;
    private ConstraintLayout instructionLayout;
    private IDnowSelfieOverlay selfieOverlay;
    private LottieAnimationView arrowAnimation;
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView stopSignalAnimation;
    private LottieAnimationView checkmarkAnimation;
    private TextView successText;
    private TextView stopText;
    /**
     * Oval bounds computed from the display size in onCreateView. applySessionState positions the
     * face animation from these bounds.
     */
    private RectF overlayRect;
    /**
     * The face animation's own layout params object, which is edited in place and reapplied each
     * time the animation is repositioned.
     */
    private ConstraintLayout.LayoutParams faceLayoutParams;

    /**
     * Host activity cast in onActivityCreated. It is the object that receives the connection
     * listener.
     */
    private IDnowActivity activity;
    private FrameLayout stopSignalContainer;

    /**
     * Runs two delayed steps on the main thread. After 3 seconds it shows the given instruction
     * and places a stop signal beside the arrow. Another 3 seconds later, 6 seconds after the
     * call, it hides the instruction and eye dot, shows loading and a waiting message, and sends a
     * state event for the current session state. Both steps do nothing once getView returns null.
     */
    private void showInstructionText(final String instructionText)
    {
        this.instructionText.postDelayed(new Runnable() {
            public final void run() {
                if(getView() != null)
                {
                    SelfieCaptureFragment.this.instructionText.setText(instructionText);

                    messageText.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getView() != null)
                            {
                                SelfieCaptureFragment.this.instructionText.setVisibility(View.GONE);
                                eyesFocusAnimation.setVisibility(View.GONE);
                                showLoading();
                                messageText.setText(Localization.getLocalizedName("idnow.platform.liveness.v4.waiting.verify.message"));
                                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(sessionState, null));
                            }
                        }
                    }, 3000);

                    // The signal is placed only when it is not already visible, so a signal that
                    // is already shown is not re-laid or reloaded.
                    if (sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION) {
                        if (stopSignalContainer.getVisibility() != View.VISIBLE)
                        {
                            ConstraintSet set = new ConstraintSet();
                            set.clone(rootLayout);
                            // For the look-left state, the container's end is tied to the arrow's
                            // start with a dpToPx(20) margin, and a bias of 1 pushes the container
                            // hard against the arrow's left side.
                            set.connect(ResourceIds.stopSignalContainer, ConstraintSet.END, ResourceIds.arrowAnimation, ConstraintSet.START,
                                    IDnowCommonUtils.dpToPx(getContext(), 20));
                            set.setHorizontalBias(ResourceIds.stopSignalContainer, 1f);
                            set.applyTo(rootLayout);
                            stopSignalContainer.setVisibility(View.VISIBLE);
                            LottieHelper.loadAnimationSimple(stopSignalAnimation, "stop_signal.json", RawResources.stopSignal);
                        }
                    }
                    else {
                        if (stopSignalContainer.getVisibility() != View.VISIBLE)
                        {
                            ConstraintSet set = new ConstraintSet();
                            set.clone(rootLayout);
                            // The mirror of the look-left case: the container starts after the
                            // arrow's end, and a bias of 0 keeps it against the arrow's right
                            // side.
                            set.connect(ResourceIds.stopSignalContainer, ConstraintSet.START, ResourceIds.arrowAnimation, ConstraintSet.END,
                                    IDnowCommonUtils.dpToPx(getContext(), 20));
                            set.setHorizontalBias(ResourceIds.stopSignalContainer, 0f);
                            set.applyTo(rootLayout);
                            stopSignalContainer.setVisibility(View.VISIBLE);
                            LottieHelper.loadAnimation(stopSignalAnimation, "stop_signal.json", RawResources.stopSignal);
                        }
                    }
                }
            }
        }, 3000);
    }

    // Keeps the arrow and stop hints in step with the instruction animation's progress
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // The animated value is treated as a fraction. Scaling by 100 and truncating gives a
            // whole percent, so 0.355 becomes 35.
            int progress = (int) ((float) animation.getAnimatedValue() * 100);

            // Progress below 30 shows a right arrow with the right-turn message. From 30 to 39 a
            // stop signal appears right of the arrow. From 51 to 80 a left arrow shows with the
            // left-turn message and the stop signal is hidden. From 81 to 89 a stop signal appears
            // left of the arrow. Values 40 to 50 and 90 upward reach the last branch, which hides
            // both, so the next band sees them hidden and loads its own arrow.
            if (progress < 30) {
                // The visibility check loads the arrow once on entering the band rather than on
                // every animation frame.
                if (arrowAnimation != null && arrowAnimation.getVisibility() != View.VISIBLE) {
                    LottieHelper.loadAnimation(arrowAnimation, "arrow_right.json", RawResources.arrowRight);
                    arrowAnimation.setVisibility(View.VISIBLE);
                }

                messageText.setText(Localization.getLocalizedName("idnow.platform.liveness.v4.instruction.right.message"));
            } else if (progress < 40) {
                if (stopSignalContainer.getVisibility() != View.VISIBLE)
                {
                    ConstraintSet set = new ConstraintSet();
                    set.clone(rootLayout);
                    set.connect(ResourceIds.stopSignalContainer, ConstraintSet.START, ResourceIds.arrowAnimation, ConstraintSet.END,
                            IDnowCommonUtils.dpToPx(getContext(), 20));
                    set.setHorizontalBias(ResourceIds.stopSignalContainer, 0f);
                    set.applyTo(rootLayout);
                    stopSignalContainer.setVisibility(View.VISIBLE);
                    LottieHelper.loadAnimation(stopSignalAnimation, "stop_signal.json", RawResources.stopSignal);
                }
            } else if (progress > 50 && progress <= 80) {
                if (arrowAnimation != null && arrowAnimation.getVisibility() != View.VISIBLE) {
                    LottieHelper.loadAnimation(arrowAnimation, "arrow_left.json", RawResources.arrowLeft);
                    arrowAnimation.setVisibility(View.VISIBLE);
                }

                messageText.setText(Localization.getLocalizedName("idnow.platform.liveness.v4.instruction.left.message"));
                stopSignalContainer.setVisibility(View.INVISIBLE);
            } else if (progress > 80 && progress < 90) {
                if (stopSignalContainer.getVisibility() != View.VISIBLE)
                {
                    ConstraintSet set = new ConstraintSet();
                    set.clone(rootLayout);
                    set.connect(ResourceIds.stopSignalContainer, ConstraintSet.END, ResourceIds.arrowAnimation, ConstraintSet.START,
                            IDnowCommonUtils.dpToPx(getContext(), 20));
                    set.setHorizontalBias(ResourceIds.stopSignalContainer, 1f);
                    set.applyTo(rootLayout);
                    stopSignalContainer.setVisibility(View.VISIBLE);
                    LottieHelper.loadAnimationSimple(stopSignalAnimation, "stop_signal.json", RawResources.stopSignal);
                }
            } else {
                arrowAnimation.setVisibility(View.INVISIBLE);
                stopSignalContainer.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void applyFragmentState()
    {
        // Each type sets up one screen. A value outside 0 to 4 matches no case and changes
        // nothing.
        switch (fragmentType)
        {
            // Type 0 hands off to applySessionState, which handles only the liveness and
            // face-comparison instruction states.
            case 0:
                applySessionState(sessionState);
                break;

            // Type 1 is manual capture. The enabled capture button is the only button shown, and
            // the primary button is set to INVISIBLE so it still takes up its space in the layout.
            case 1:
                titleText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.capture.title"));
                messageText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.capture.message"));
                primaryButton.setVisibility(View.INVISIBLE);
                secondaryButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                captureButton.enable();
                faceAnimation.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                LottieHelper.loadAnimationSimple(captureButton, "animation_capture.json", RawResources.capture);
                break;

            // Type 2 previews the last stored frame and shows confirm and redo buttons.
            case 2:
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                titleText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.preview.title"));
                messageText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.preview.message"));
                primaryButton.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.preview.yesButton"));
                secondaryButton.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.preview.redoButton"));
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.GONE);
                faceAnimation.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);

                // Builds an image from the shared last frame's raw data and size, encodes it with
                // quality 100, and hands the bytes to a decode task that fills the preview. A null
                // lastFrame would throw at this point.
                Frame frame = SessionConfigHolder.getInstance().lastFrame;
                RenderScriptImageOps imageOps = new RenderScriptImageOps(requireContext());
                byte[] jpgBytes = imageOps.toBytes(imageOps.createFrame(frame.data, frame.width, frame.height), 100);

                new LottieHelper.BitmapDecodeTask(previewImage).execute(jpgBytes);
                break;

            // Type 3 is the success screen: loading and instructions are hidden, the checkmark
            // plays and the success image is tinted with the success colour. The text comes from
            // the sessionState field, not from any argument of finishWithResult. Face comparison
            // gets its own message, and every other state gets the liveness message with Success!
            // as the fallback.
            case 3:
                hideLoading();
                instructionLayout.setVisibility(View.GONE);
                checkmarkAnimation.setVisibility(View.VISIBLE);
                LottieHelper.loadAnimation(checkmarkAnimation, "animation_checkmark.json", RawResources.checkmark);
                successText.setVisibility(View.VISIBLE);
                successContainer.setVisibility(View.VISIBLE);
                successImage.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR),
                        PorterDuff.Mode.SRC_IN);

                if (sessionState == SessionState.FACE_COMPARISON)
                {
                    successText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.success.message"));
                }
                else {
                    successText.setText(Localization.lookup("idnow.platform.liveness.v4.success.message",
                            "Success!"));
                }
                break;

            // Type 4 is the head-turn step. It hides the title, face animation and buttons, shows
            // the eye dot, focus instruction and arrow, and pins the message text to the bottom of
            // the root layout before the direction-specific steps start.
            case 4:
                titleText.setVisibility(View.GONE);
                faceAnimation.setVisibility(View.GONE);
                primaryButton.setVisibility(View.INVISIBLE);
                secondaryButton.setVisibility(View.GONE);
                eyesFocusAnimation.setVisibility(View.VISIBLE);
                instructionText.setVisibility(View.VISIBLE);
                instructionText.setText(Localization.lookup("idnow.platform.liveness.v4.popup.eyes.focus.message",
                        "keep both eyes on blue dot"));
                arrowAnimation.setVisibility(View.VISIBLE);

                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                set.connect(ResourceIds.messageText, ConstraintSet.BOTTOM, ResourceIds.rootLayout, ConstraintSet.BOTTOM);
                set.applyTo(rootLayout);

                showHeadTurnInstruction();
                break;
        }
    }

    private void showHeadTurnInstruction()
    {
        // Only the look-left and look-right states set a message, start the delayed instruction
        // chain and load an arrow. Any other state leaves these untouched.
        switch (sessionState)
        {
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                messageText.setText(Localization.getLocalizedName("idnow.platform.liveness.v4.instruction.left.message"));
                showInstructionText(Localization.lookup("idnow.platform.liveness.v4.popup.face.left.message",
                        "Turn head left and stop"));
                LottieHelper.loadAnimation(arrowAnimation, "arrow_left.json", RawResources.arrowLeft);
                break;

            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                messageText.setText(Localization.getLocalizedName("idnow.platform.liveness.v4.instruction.right.message"));

                showInstructionText(Localization.lookup("idnow.platform.liveness.v4.popup.face.right.message",
                        "Turn head right and stop"));
                LottieHelper.loadAnimation(arrowAnimation, "arrow_right.json", RawResources.arrowRight);
                break;
        }
    }

    /**
     * Shows the loading overlay and reloads its animation. It is called from the instruction chain
     * and from the capture and confirm clicks.
     */
    final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.loading);
    }

    public final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the fragment without cancelling any pending delayed steps. Those steps check getView
     * or getActivity before they touch anything.
     */
    public static void dismiss(BaseActivity activity)
    {
        FragmentNavigator.removeFragment(activity, SelfieCaptureFragment.class);
    }

    public static SelfieCaptureFragment findIn(BaseActivity activity) {
        return (SelfieCaptureFragment) FragmentNavigator
                .findFragment(activity, SelfieCaptureFragment.class);
    }

    public static SelfieCaptureFragment find(BaseActivity activity) {
        return findIn(activity);
    }

    /**
     * Builds an instance with the same arguments that launch uses but does not show it, so the
     * caller has to add it.
     */
    public static SelfieCaptureFragment newInstance(int fragmentType, SessionState sessionState)
    {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        SelfieCaptureFragment fragment = new SelfieCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a new fragment of this class with the given type and state. onClick uses it with type
     * 1 to switch to manual capture.
     */
    public static void launch(BaseActivity activity, int fragmentType, SessionState sessionState)
    {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        FragmentNavigator.showFragment(activity, SelfieCaptureFragment.class, args);
    }

    private void applySessionState(SessionState sessionState)
    {
        // Only these two states change the views. Any other state leaves them as onCreateView set
        // them.
        switch (sessionState)
        {
            case SHOW_LIVENESS_INSTRUCTION:
            {
                // Overrides the placement from onCreateView with a margin 8 converted dp above the
                // oval's top and a width 40 wider. If the top is 300 and dpToPx(8) returns 24, the
                // margin is 276.
                faceLayoutParams.topMargin = (int) (overlayRect.top - IDnowCommonUtils.dpToPx(getContext(), 8));
                faceLayoutParams.width = (int) (overlayRect.width() + IDnowCommonUtils.dpToPx(getContext(), 40));
                faceAnimation.setLayoutParams(faceLayoutParams);

                LottieHelper.loadAnimation(faceAnimation, "animation_liveness_instruction.json", RawResources.livenessInstruction);
                titleText.setVisibility(View.GONE);
                primaryButton.setText(Localization.getLocalizedName("idnow.platform.liveness.v4.instruction.button"));
                secondaryButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                eyesFocusAnimation.setVisibility(View.VISIBLE);
                faceAnimation.setRepeatCount(LottieDrawable.INFINITE);
                faceAnimation.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                // Only this state attaches the progress listener, which drives the arrow and stop
                // hints while the looping animation plays.
                faceAnimation.addAnimatorUpdateListener(updateListener);
                break;
            }

            case SHOW_FACE_COMPARISON_INSTRUCTION:
            {
                // Face comparison places the animation exactly at the oval's top and makes it only
                // 20 converted dp wider.
                faceLayoutParams.topMargin = (int) (overlayRect.top);
                faceLayoutParams.width = (int) (overlayRect.width() + IDnowCommonUtils.dpToPx(getContext(), 20));
                faceAnimation.setLayoutParams(faceLayoutParams);
                titleText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.instruction.title"));
                messageText.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.instruction.message"));
                primaryButton.setText(Localization.getLocalizedName("idnow.platform.selfie.manual.instruction.okButton"));
                secondaryButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                LottieHelper.loadAnimation(faceAnimation, "animation_selfie.json", RawResources.selfie);
                faceAnimation.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                break;
            }

        }
    }

    /**
     * Switches to the success screen at once. After 3 seconds it removes this fragment and asks
     * the host to advance to the passed state, skipping that step if the activity or view is gone
     * by then.
     */
    public final void finishWithResult(SessionState sessionState) {
        fragmentType = 3;
        applyFragmentState();

        successContainer.postDelayed(new Runnable() {
            public final void run() {
                // The activity is captured before dismiss so that the advance call can still reach
                // it after the fragment has been removed.
                final FragmentActivity activity = SelfieCaptureFragment.this.getActivity();
                if (activity != null && SelfieCaptureFragment.this.getView() != null) {
                    dismiss((BaseActivity) SelfieCaptureFragment.this.getActivity());
                    if (activity instanceof IDnowActivity) {
                        ((IDnowActivity) activity).advanceToState(sessionState);
                    }
                }

            }
        }, 3000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values come from the bundle that launch or newInstance wrote. The views they style
        // were already bound in onCreateView.
        fragmentType = getArguments().getInt("fragment_type");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        // This cast requires the host to be that activity type; any other host throws
        // ClassCastException.
        activity = (IDnowActivity) getActivity();
        applyFragmentState();

        // Replaces whatever connection listener the activity held with one bound to this
        // fragment's buttons.
        activity.connectionListener = new ConnectionListener() {
            @Override
            public final void onConnected() {
                // Re-enabling waits one second after a connection, while a disconnect disables the
                // primary, capture and secondary buttons at once. Both paths first check that the
                // view still exists.
                primaryButton.postDelayed(new Runnable()
                {
                    @Override
                    public final void run() {
                        if (SelfieCaptureFragment.this.getView() != null && primaryButton != null)
                        {
                            primaryButton.setEnabled(true);
                            captureButton.enable();
                            secondaryButton.setEnabled(true);
                        }
                    }
                }, 1000);
            }

            @Override
            public final void onDisconnected() {
                if (getView() != null)
                {
                    primaryButton.setEnabled(false);
                    captureButton.disable();
                    secondaryButton.setEnabled(false);
                }
            }
        };

    }

    @Override
    public void onClick(View view) {
        // The action depends on both the clicked view and fragmentType.
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (view.getId() == ResourceIds.primaryButton)
        {
            // In type 0 the primary button closes this screen and asks the host to retry the
            // state. In type 2 it confirms the preview by showing loading and sending a frontal
            // event with true. In other types it does nothing.
            if (fragmentType == 0)
            {
                FragmentNavigator.removeFragment(activity, SelfieCaptureFragment.class);
                activity.retryState(sessionState);
            }
            else if (fragmentType == 2)
            {
                showLoading();
                IDnowOrchestrator.getInstance().sendServiceMessage(new FrontalEvent(sessionState, true));
            }
        }
        else if (view.getId() == ResourceIds.captureButton) {
            // Shows loading and disables the capture button before asking the host for the
            // picture. In this code the button is enabled again only by the connection listener or
            // by a fresh type 1 screen.
            showLoading();
            captureButton.disable();
            activity.takePicture();
        } else if (view.getId() == ResourceIds.secondaryButton) {
            // The secondary button, shown as the redo button in type 2, relaunches the fragment as
            // type 1 for manual capture with the same state.
            launch((BaseActivity) getActivity(), 1, sessionState);
        } else if (view.getId() == ResourceIds.closeButton) {
            activity.showCancelSheet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragmentSelfieCapture, container, false);
        instructionLayout = view.findViewById(ResourceIds.instructionLayout);
        titleText = view.findViewById(ResourceIds.titleText);
        messageText = view.findViewById(ResourceIds.messageText);
        IDnowCommonUtils.applyTypeface(getContext(), titleText, "bold");
        captureButton = view.findViewById(ResourceIds.captureButton);
        primaryButton = view.findViewById(ResourceIds.primaryButton);
        secondaryButton = view.findViewById(ResourceIds.secondaryButton);
        previewImage = view.findViewById(ResourceIds.previewImage);
        loadingLayout = view.findViewById(ResourceIds.loadingLayout);
        loadingAnimation = view.findViewById(ResourceIds.loadingAnimation);
        captureButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.capture"));
        eyesFocusAnimation = view.findViewById(ResourceIds.eyesFocusAnimation);
        arrowAnimation = view.findViewById(ResourceIds.arrowAnimation);
        stopSignalContainer = view.findViewById(ResourceIds.stopSignalContainer);
        stopSignalAnimation = view.findViewById(ResourceIds.stopSignalAnimation);
        stopText = view.findViewById(ResourceIds.stopText);
        instructionText = view.findViewById(ResourceIds.instructionText);
        stopText.setText(Localization.lookup("idnow.platform.liveness.v4.instruction.stop", "STOP"));
        LottieAnimationView closeButton = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawResources.close);
        LottieHelper.applyColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        rootLayout = view.findViewById(ResourceIds.rootLayout);
        faceAnimation = view.findViewById(ResourceIds.faceAnimation);
        selfieOverlay = view.findViewById(ResourceIds.selfieOverlay);
        checkmarkAnimation = view.findViewById(ResourceIds.checkmarkAnimation);
        checkmarkAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.tick.success"));
        successText = view.findViewById(ResourceIds.successText);
        IDnowCommonUtils.applyTypeface(getContext(), successText, "bold");
        successContainer = view.findViewById(ResourceIds.successContainer);
        // The face animation's params object is kept so that later placements can edit and reapply
        // it.
        faceLayoutParams = (ConstraintLayout.LayoutParams) faceAnimation.getLayoutParams();
        successImage = view.findViewById(ResourceIds.successImage);
        FrameLayout.LayoutParams successLayoutParams = (FrameLayout.LayoutParams) successImage.getLayoutParams();
        ConstraintLayout.LayoutParams eyesLayoutParams = (ConstraintLayout.LayoutParams) eyesFocusAnimation.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The oval is computed from the display's pixel size. A null result, or a top of zero or
        // less, leaves the inflated sizes unchanged.
        overlayRect = IDnowSelfieOverlay.computeOvalRect(size.x, size.y);

        if (overlayRect != null)
        {
            int topMargin = (int) overlayRect.top;
            int faceWidth = (int) overlayRect.width();

            if (topMargin > 0)
            {
                // The face animation starts 8 converted dp above the oval and is 35 wider. The eye
                // dot sits 40 above, and the success image sits 5 above and is 22 wider.
                faceLayoutParams.topMargin = topMargin - IDnowCommonUtils.dpToPx(getContext(), 8);
                faceLayoutParams.width = faceWidth + IDnowCommonUtils.dpToPx(getContext(), 35);
                faceAnimation.setLayoutParams(faceLayoutParams);
                eyesLayoutParams.topMargin = topMargin - IDnowCommonUtils.dpToPx(getContext(), 40);
                eyesFocusAnimation.setLayoutParams(eyesLayoutParams);
                successLayoutParams.width = faceWidth + IDnowCommonUtils.dpToPx(getContext(), 22);
                successLayoutParams.topMargin = topMargin - IDnowCommonUtils.dpToPx(getContext(), 5);
                successImage.setLayoutParams(successLayoutParams);
            }
        }

        LottieHelper.loadAnimation(eyesFocusAnimation, "eyes_focus_dot.json", RawResources.eyesFocusDot);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v) {
                final FragmentActivity activity = SelfieCaptureFragment.this.getActivity();
                if (activity instanceof IDnowActivity) {
                    ((IDnowActivity) activity).showCancelSheet();
                }
            }
        });

        // Routes clicks on all four views through onClick.
        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        // The loading overlay starts hidden until showLoading is called.
        hideLoading();
        IDnowCommonUtils.applyTypeface(getContext(), messageText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), instructionText, "regular");
        return view;
    }
}
