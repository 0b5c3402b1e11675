/*
 * Shows the face-capture screen for one of three session states: a frontal shot, or a turn to the
 * left or right with an arrow animation and a progress bar. The static show method puts the state
 * into the arguments bundle. onCreateView looks up and styles the views, and onActivityCreated
 * reads the state back and hands it to showState together with the configured waiting time. For
 * the left and right states, showState posts a delayed task that dispatches a StateEvent for that
 * state. showSuccess switches the frame to its success look and, three seconds later, asks the
 * host activity to advance to the next state; both delayed tasks first check that the activity and
 * view still exist.
 */
package de.valvidex.core.ui.main;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.views.IDnowScanningProgressView;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.AnimRes;
import de.valvidex.render.ColorResources;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.R;
import de.valvidex.render.RawResources;

/**
 * The view fields are assigned in onCreateView and used by every later method, so showState and
 * showSuccess may only be called once the view has been created.
 */
public class FaceCheckFragment extends Fragment {
    private View contentView;
    private ImageView frameImage;
    private LottieAnimationView checkmarkAnimation;
    private TextView messageView;
    private LottieAnimationView leftArrowAnimation;
    private LottieAnimationView rightArrowAnimation;
    private LinearLayout messageLayout;
    private IDnowScanningProgressView progressView;
    private ImageView loadingImage;

    /**
     * Makes the message bar visible before setting its text, so a bar hidden through
     * setMessageVisible(false) comes back with the new text.
     */
    private void showMessage(String message) {
        setMessageVisible(true);
        messageView.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_face, container, false);

        // Used only as the view on which showSuccess posts its delayed step.
        this.contentView = rootView.findViewById(R.id.iv_test_success);

        this.frameImage = rootView.findViewById(R.id.message_check_id);
        this.checkmarkAnimation = rootView.findViewById(R.id.check_success_id);
        // The checkmark gets a localized content description so accessibility services can
        // announce the success tick.
        this.checkmarkAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.tick.success"));
        this.messageView = rootView.findViewById(R.id.check_text);
        this.leftArrowAnimation = rootView.findViewById(R.id.scanning_anim_left);
        this.rightArrowAnimation = rootView.findViewById(R.id.scanning_anim_right);
        this.progressView = rootView.findViewById(R.id.progress_bar);
        // The progress bar takes its track color from a resource and its thumb color from the
        // theme's white role.
        this.progressView.setBackgroundColor(getResources().getColor(ColorResources.progress_background));
        this.progressView.setThumbBackgroundColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        this.messageLayout = rootView.findViewById(R.id.check_layout);
        this.loadingImage = rootView.findViewById(R.id.loading_anim);

        // Both arrow animations are loaded up front with the primary illustration color as tint;
        // showState only switches their visibility.
        LottieHelper.loadTintedAnimation(this.leftArrowAnimation, "animation_liveness_arrow_left.json", DrawableIds.liveness_arrow_left, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_ILLUSTRATIONS));
        LottieHelper.loadTintedAnimation(this.rightArrowAnimation, "animation_liveness_arrow_right.json", DrawableIds.liveness_arrow_right, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_ILLUSTRATIONS));
        IDnowCommonUtils.applyTypeface(getContext(), this.messageView, "regular");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the state that show() stored under this key; the key must match the one used
        // there.
        SessionState state = (SessionState) getArguments().getSerializable("session_state");
        // The turning-face waiting time, in milliseconds, is used as the delay before reporting the state.
        this.showState(state, AppConfig.getInstance().getTurningFaceWaitingTime());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity activity = getActivity();
        // Clears the host activity's pending web navigation flag when the view goes away, and only
        // does so when the host is that activity type.
        if (activity instanceof IDnowActivity) {
            ((IDnowActivity) activity).webNavigationPending.set(false);
        }

        // Removing the animator's listeners keeps its callbacks from reaching views that no longer
        // exist; the animator is checked for null first because it may not be set.
        if (this.progressView.animator != null) {
            this.progressView.animator.removeAllListeners();
        }
    }

    /**
     * Puts the frame tint back to the outline color and hides the checkmark, undoing what
     * showSuccess changed, so each state drawn by showState starts from the same icon.
     */
    private void resetIcon() {
        this.frameImage.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.OUTLINE_FRAMES), PorterDuff.Mode.SRC_IN);
        this.checkmarkAnimation.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the arrows and the progress bar, shows the message in the success color on a white
     * bar, plays the checkmark and tints the success frame. Three seconds later, if the fragment
     * still has its activity and view, it hides the checkmark, dismisses the question dialog when
     * dismissPopup is true, and advances the host activity to the given state.
     */
    public final void showSuccess(SessionState state, String message, boolean dismissPopup) {
        this.rightArrowAnimation.setVisibility(View.INVISIBLE);
        this.leftArrowAnimation.setVisibility(View.INVISIBLE);
        this.setProgressVisible(false);
        this.messageView.setText(message);
        this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR));
        // SRC_IN keeps the shape of the bar's background drawable and replaces its color with the
        // given tint.
        this.messageLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.WHITE), PorterDuff.Mode.SRC_IN);
        this.checkmarkAnimation.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(this.checkmarkAnimation, "animation_checkmark.json", RawResources.animation_checkmark);
        this.frameImage.setImageResource(DrawableIds.face_frame_success);
        this.frameImage.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR), PorterDuff.Mode.SRC_IN);
        // The delayed task runs on the main thread through the view's queue; the activity and view
        // checks keep it from acting after the fragment is detached or its view is destroyed.
        this.contentView.postDelayed(() -> {
            FragmentActivity act = this.getActivity();
            if (act != null && getView() != null) {
                checkmarkAnimation.setVisibility(View.INVISIBLE);
                if (act instanceof IDnowActivity) {
                    if (dismissPopup) {
                        ((IDnowActivity) act).dismissQuestionDialog();
                    }
                    ((IDnowActivity) act).advanceToState(state);
                }
            }
        }, 3000);
    }

    /**
     * Hiding uses GONE, so the progress bar gives up its layout space, while setMessageVisible
     * uses INVISIBLE, so the message bar keeps its space.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            this.progressView.setVisibility(View.VISIBLE);
        } else {
            this.progressView.setVisibility(View.GONE);
        }
    }

    public final void setMessageVisible(boolean visible) {
        if (visible) {
            this.messageLayout.setVisibility(View.VISIBLE);
        } else {
            this.messageLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the screen for one of three states; any other state only resets the icon. For the
     * left and right turns, timeout is the delay in milliseconds before the StateEvent is
     * dispatched. With a timeout of 0 or less, the message is not shown at once, but the posted
     * task still shows it and dispatches the event when it runs.
     */
    public final void showState(final SessionState state, int timeout) {
        this.resetIcon();
        switch (state) {
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                this.frameImage.setImageResource(DrawableIds.face_frame);
                this.rightArrowAnimation.setVisibility(View.INVISIBLE);
                this.leftArrowAnimation.setVisibility(View.VISIBLE);
                this.setProgressVisible(true);
                this.messageLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY), PorterDuff.Mode.SRC_IN);
                this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
                // Example: a waiting time of 2000 shows the left-turn message now and dispatches
                // the event two seconds later, while a waiting time of 0 shows the message only
                // when the task runs.
                if (timeout > 0) {
                    showMessage(Localization.getLocalizedName("idnow.platform.liveness.v3.left.message.initial"));
                }

                // The task checks the activity and view again because the fragment may be removed
                // during the delay; only if both exist does it show the message and report the
                // state.
                messageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity act = FaceCheckFragment.this.getActivity();
                        if (act != null && getView() != null) {
                            showMessage(Localization.getLocalizedName("idnow.platform.liveness.v3.left.message.initial"));
                            IDnowActivity.dispatchRequest(new StateEvent<>(state, null));
                        }
                    }
                }, timeout);
                break;
            // The frontal state sets the text directly instead of calling showMessage and posts no
            // task, so no event is dispatched from here and the message bar keeps whatever
            // visibility it had.
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                this.rightArrowAnimation.setVisibility(View.INVISIBLE);
                this.leftArrowAnimation.setVisibility(View.INVISIBLE);
                this.frameImage.setImageResource(DrawableIds.face_frame);
                this.messageView.setText(Localization.getLocalizedName("idnow.platform.facecomparison.v2.initial"));
                this.messageLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY), PorterDuff.Mode.SRC_IN);
                this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
                break;

            // Mirrors the left-turn case, with the right arrow shown and the right-turn message
            // posted after the same delay.
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                this.rightArrowAnimation.setVisibility(View.VISIBLE);
                this.leftArrowAnimation.setVisibility(View.INVISIBLE);
                this.setProgressVisible(true);
                this.frameImage.setImageResource(DrawableIds.face_frame);
                this.frameImage.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.OUTLINE_FRAMES), PorterDuff.Mode.SRC_IN);
                this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
                this.messageLayout.getBackground().setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY), PorterDuff.Mode.SRC_IN);
                this.messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));

                if (timeout > 0) {
                    showMessage(Localization.getLocalizedName("idnow.platform.liveness.v3.right.message.initial"));
                }

                messageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity act = FaceCheckFragment.this.getActivity();
                        if (act != null && getView() != null) {
                            showMessage(Localization.getLocalizedName("idnow.platform.liveness.v3.right.message.initial"));
                            IDnowActivity.dispatchRequest(new StateEvent<>(state, null));
                        }
                    }
                }, timeout);
                break;
        }
    }

    /**
     * @param activity The activity hosting this fragment.
     */
    public static void dismiss(BaseActivity activity) {
        // Removal is delegated to the navigator, keyed by this class.
        FragmentNavigator.removeFragment(activity, FaceCheckFragment.class);
    }

    /**
     * Finds this fragment's instance.
     * @param activity The activity on which to look for this fragment.
     * @return The fragment found
     */
    public static FaceCheckFragment find(BaseActivity activity) {
        // The cast to this class matches the class key used for the lookup.
        return (FaceCheckFragment) FragmentNavigator.findFragment(activity, FaceCheckFragment.class);
    }

    /**
     * Shows this fragment set up for the given state.
     * @param activity The activity on which to show this fragment.
     * @param state The state for which to setup the fragment.
     */
    public static void show(BaseActivity activity, SessionState state) {
        Bundle data = new Bundle();
        // The key must match the one read in onActivityCreated.
        data.putSerializable("session_state", state);
        // The enter and exit animations are passed to the navigator for the transaction that adds
        // this fragment.
        FragmentNavigator.showFragmentAt(activity, FaceCheckFragment.class, data, AnimRes.fragment_enter, AnimRes.fragment_exit);
    }
}
