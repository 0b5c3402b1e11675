/*
 * Drives the document capture screen by switching one inflated layout between four modes through
 * refreshState: instruction (type 10), capture (11), result (12) and security-feature verifying
 * (3). refreshState reads the shared sessionState, fragmentType, documentType, manualOcr and
 * layoutVariant fields. onViewCreated fills these from the newInstance arguments, and updateState
 * or resetToState overwrite them later, so refreshState only does work once onCreateView has bound
 * the views. An instruction screen can run a countdown that calls finishCapture, which hands the
 * card corners and the state back to the activity. During a security-feature check a background
 * thread polls the security service and drives the progress bar, then switches to the verifying
 * screen and fills the bar before switching the hint back.
 */
package de.valvidex.core.ui.main;

import android.animation.Animator;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.services.SecurityFeatureService;
import de.valvidex.core.services.SessionDispatcher;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.DefaultTimerFactory;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.TimerFactory;
import de.valvidex.core.util.Timer;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

/**
 * Serves as click listener for the primary and close buttons and as listener for the countdown
 * created in showInstruction; view fields are null before onCreateView and after onDestroyView,
 * and several callbacks check for that.
 */
public class DocumentCaptureFragment extends Fragment implements View.OnClickListener, TimerFactory.TimerListener {
    public static final String TAG = "DocumentCaptureFragment";

    /**
     * One factory makes both the first countdown and the one rebuilt in onResume.
     */
    private final DefaultTimerFactory timerFactory = new DefaultTimerFactory();

    /**
     * Mode chosen in refreshState: 10 instruction, 11 capture, 12 result, 3 verifying; other
     * values only reach the default branch, which does nothing unless the value is 3.
     */
    private int fragmentType;
    /**
     * State the screen shows, logged to analytics and passed back to the activity by
     * finishCapture.
     */
    private SessionState sessionState;
    private SessionState currentState;
    /**
     * Set from AppConfig's manual capture flag; it changes the instruction texts, whether
     * finishCapture shows the security intro, and whether the result screen moves on by itself.
     */
    private boolean manualOcr;
    /**
     * Copied from AppConfig; the value 1 selects the ocr2 text keys and the _2 animations.
     */
    private int layoutVariant;
    private DocumentType documentType;

    private ConstraintLayout containerLayout;
    private ConstraintLayout bottomLayout;
    private LinearLayout headerLayout;
    private FrameLayout contentFrame;
    private TextView titleText;
    private TextView subtitleText;
    private IDnowPrimaryButton primaryButton;

    private LottieAnimationView instructionAnimation;
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView checkmarkAnimation;
    private TextView analyzingText;
    private ProgressBar progressBar;
    private TextView hintText;
    private TextView holdStillText;
    IDnowLottieFlashLight flashLight;

    /**
     * countdownEnabled and durationOffset are read from AppConfig in onCreateView and control the
     * countdown that confirms an instruction screen without a tap.
     */
    private boolean countdownEnabled;
    private int durationOffset;
    /**
     * Non-null while a countdown exists; the null check in showInstruction keeps a second one from
     * starting.
     */
    private Timer countdownTimer;
    private Animation fadeAnimation;
    /**
     * Text the timed hint cycle shows on its next turn; showProgressState replaces it.
     */
    private String pendingHint;

    private IDnowLNIDcardOverlay cardOverlay;
    private IDnowIDCardBorder cardBorder;
    private RectF cardRect;
    /**
     * Last computed card corners, passed to the activity by updateCardBorder and again by
     * finishCapture.
     */
    private Corners cardCorners;

    private Guideline lowerGuideline;
    private Guideline upperGuideline;

    /**
     * Milliseconds left on the countdown as last reported by onTick; -1 when none is pending.
     */
    private int remainingMillis = -1;

    /**
     * Builds the result screen with a success-colored border and the checkmark; OCR states also
     * hide the flashlight, and security-feature states also hide the progress bar, hint and
     * analyzing text.
     */
    private void showResultState(SessionState state) {
        setHeaderVisible(true);

        switch (state) {
            case FRONT_OCR:
            case BACK_OCR:
                setFlashLightVisible(false);
                showResultView();
                break;
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                setFlashLightVisible(true);
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                analyzingText.setVisibility(View.GONE);
                showResultView();
                break;
            default:
                break;
        }

        cardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR));
        titleText.setGravity(Gravity.CENTER);
        LottieHelper.loadAnimation(checkmarkAnimation, "animation_checkmark.json", RawResources.checkmarkAnimation);

        // In manual OCR mode, the checkmark screen moves on by itself after 3 s. A security-feature
        // result moves on through resetToState's own navigation.
        if (manualOcr && state != SessionState.FRONT_SECURITY_FEATURE && state != SessionState.BACK_SECURITY_FEATURE) {
            if (state == SessionState.SHOW_BACK_OCR_INSTRUCTION) {
                titleText.setText(Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.frontside.title"));
            } else {
                titleText.setText(Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.backside.title"));
            }
            subtitleText.setText("");
            showResultView();
            scheduleNavigation(state);
        }
    }

    /**
     * Picks the ocr2 or ocr text keys by layoutVariant and shows them as static text during
     * capture, hiding the animation and button.
     */
    private void showFrontInstruction() {
        if (1 == layoutVariant) {
            showInstructionText(
                    Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.frontside.title"),
                    Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.frontside.message"));
        } else {
            showInstructionText(
                    Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.frontside.title"),
                    Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.frontside.message"));
        }
    }

    private void showBackInstruction() {
        if (1 == layoutVariant) {
            showInstructionText(
                    Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.backside.title"),
                    Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.backside.message"));
        } else {
            showInstructionText(
                    Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.backside.title"),
                    Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.backside.message"));
        }
    }

    /**
     * Paper documents get their own back-side animation; only the default layout's back
     * instruction uses this choice.
     */
    private int getOcrInstructionRes() {
        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            return RawResources.paperBackAnimation;
        } else {
            return RawResources.backAnimation;
        }
    }

    /**
     * Swaps the instruction content for the checkmark; subtitle and button become INVISIBLE so the
     * layout keeps their space, while the animation becomes GONE.
     */
    private void showResultView() {
        checkmarkAnimation.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        instructionAnimation.setVisibility(View.GONE);
        primaryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs off the UI thread and posts every view change to it. Phase one polls every 500 ms and
     * shows the service's elapsed time capped at the timeout, so the bar reaches at most half of
     * the maximum set in startSecurityFeatureCheck. Phase two switches to the verifying screen and
     * adds 500 every 500 ms until the bar is full. Example: a 10 s timeout gives a maximum of
     * 20000, phase one ends at 10000 or less, and phase two needs about 20 steps, roughly 10 s.
     */
    private void startProgressThread() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // progressBar becomes null in onDestroyView, which ends this loop.
                while (progressBar != null) {
                    SessionDispatcher dispatcher = IDnowOrchestrator.getInstance().serviceController;
                    // Without a dispatcher or service the wait counts as finished
                    boolean waitFinished = true;

                    if (dispatcher != null) {
                        SecurityFeatureService securityService = dispatcher.securityFeatureHandler;
                        if (securityService != null) {
                            long elapsed = securityService.getElapsedMillis();
                            // An elapsed time of -1 means the service has not started timing, so
                            // the wait goes on. It ends once elapsed reaches
                            // SecurityFeatureService.timeoutMillis.
                            if (elapsed != -1L && elapsed >= SecurityFeatureService.timeoutMillis) {
                                securityService.frameCount.get();
                            } else {
                                waitFinished = false;
                            }
                        }
                    }

                    // The loop also stops as soon as sessionState is not FRONT_SECURITY_FEATURE,
                    // so for BACK_SECURITY_FEATURE it ends after the first poll and the thread
                    // moves on to the verifying phase.
                    if (waitFinished || SessionState.FRONT_SECURITY_FEATURE != sessionState) {
                        break;
                    }
                    // Checked before each UI post because the fragment may have been detached
                    // while this thread slept.
                    if (getActivity() == null) {
                        return;
                    }

                    // Looked up again for the shown value; it stays -1 if the dispatcher or its
                    // service is missing.
                    SessionDispatcher dispatcherInner = IDnowOrchestrator.getInstance().serviceController;
                    int elapsedMillis = -1;

                    if (dispatcherInner != null) {
                        SecurityFeatureService securityService = dispatcherInner.securityFeatureHandler;
                        if (securityService != null) {
                            elapsedMillis = (int) securityService.getElapsedMillis();
                        }
                    }

                    final int currentProgress = elapsedMillis;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                // Caps the shown value at the timeout in milliseconds, which is
                                // half the bar's maximum; a 10 s timeout caps it at 10000 of
                                // 20000.
                                int progress = Math.min(currentProgress,
                                        SessionConfigHolder.getInstance().getTimeoutSeconds() * 1000);
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((IDnowActivity) getActivity()).finishSecurityCapture();
                        // Set before refreshState so the pending runnables of showTimedHint see 3
                        // and stop cycling.
                        fragmentType = 3;
                        refreshState(sessionState, fragmentType);
                    }
                });
                // Fills the rest of the bar in steps of 500 every 500 ms; a null bar after
                // onDestroyView ends it.
                while (progressBar != null && progressBar.getProgress() < progressBar.getMax()) {
                    if (progressBar != null) {
                        progressBar.incrementProgressBy(500);
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if (getActivity() == null) {
                    return;
                }
                // Once the bar is full, the hint text switches back and the WebSocket client, if
                // there is one, resends its pending request.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (progressBar != null) {
                            showProgressState(false);
                            if (IDnowOrchestrator.getInstance().webSocketClient != null) {
                                IDnowOrchestrator.getInstance().webSocketClient.resendPendingRequest();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posting on checkmarkAnimation ties the 3 s delay to that view, and navigateToState returns
     * if the view has gone by then.
     */
    private void scheduleNavigation(SessionState state) {
        checkmarkAnimation.postDelayed(() -> navigateToState(state), 3000L);
    }

    /**
     * Stops the tracker and lets the activity move to the given state, but only while this
     * fragment still has a view.
     */
    private void navigateToState(SessionState state) {
        IDnowActivity activity = (IDnowActivity) getActivity();

        if(getView() == null) {
            return;
        }
        IDnowOrchestrator.getInstance().stopTracker();
        activity.advanceToState(state);
    }

    /**
     * Decides whether confirming first shows the security-feature intro: always for the front
     * security instruction, and for either OCR instruction only when manual OCR is off.
     */
    private boolean isInstructionScreen() {
        return sessionState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION
                || (
                    !manualOcr && (
                            sessionState == SessionState.SHOW_FRONT_OCR_INSTRUCTION
                            || sessionState == SessionState.SHOW_BACK_OCR_INSTRUCTION));
    }


    /**
     * Shared by the button click and the finished countdown: it hands the corners to the activity,
     * logs the tap, shows the intro when isInstructionScreen says so, and then asks the activity
     * to run sessionState again.
     */
    private void finishCapture() {
        IDnowActivity activity = (IDnowActivity) requireActivity();
        activity.setCardCorners(cardCorners);
        Analytics.logEvent(Analytics.getInstructionReadyButton(sessionState));

        if (isInstructionScreen()) {
            activity.showSecurityFeatureIntro();
        }

        activity.retryState(sessionState);
    }

    /**
     * Hiding uses INVISIBLE so the flashlight keeps its place; the null check covers calls after
     * onDestroyView.
     */
    private void setFlashLightVisible(boolean show) {
        if (flashLight != null) {
            if (show) {
                flashLight.setVisibility(View.VISIBLE);
            } else {
                flashLight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets VISIBLE only when the visibility changes, while hiding always applies INVISIBLE.
     */
    public final void setHeaderVisible(boolean show) {
        if (show) {
            if (headerLayout.getVisibility() != View.VISIBLE) {
                headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            headerLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void setFlashLightOn(boolean on) {
        if (flashLight != null) {
            if (on) {
                flashLight.turnOn();
            } else {
                flashLight.turnOff();
            }
        }
    }

    /**
     * The loading animation is loaded only when it turns from hidden to visible, so repeated calls
     * while it shows do not restart it; hiding uses GONE.
     */
    public final void setLoadingVisible(boolean show) {
        if (show) {
            if (loadingAnimation != null && loadingAnimation.getVisibility() != View.VISIBLE) {
                loadingAnimation.setVisibility(View.VISIBLE);
                LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.loadingAnimation);
                return;
            }
        }

        if (!show && loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Shows text for 3 s, then starts fadeAnimation and hides it, and after another 3 s calls
     * itself with pendingHint, so the hint keeps cycling until fragmentType becomes 3 or hintText
     * is cleared. Example: step1 appears at 0 s and goes at 3 s; pendingHint appears at 6 s and
     * goes at 9 s.
     */
    private void showTimedHint(final String text) {
        if (hintText != null && fragmentType != 3) {
            hintText.setText(text);
            hintText.setVisibility(View.VISIBLE);

            hintText.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (hintText != null) {
                        if (fragmentType != 3) {
                            hintText.startAnimation(fadeAnimation);
                        }
                        hintText.setVisibility(View.GONE);

                        hintText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fragmentType != 3) {
                                    showTimedHint(pendingHint);
                                }
                            }
                        }, 3000L);
                    }
                }
            }, 3000L);
        }
    }

    /**
     * Recomputes the card frame from the overlay and, only when its top edge is positive, turns it
     * into corners for the activity and the border view.
     */
    public final void updateCardBorder() {
        cardRect = getCardRect();
        if (cardRect != null) {
            int top = (int) cardRect.top;
            int left = (int) cardRect.left;
            int width = (int) cardRect.width();
            int height = (int) cardRect.height();

            if (top > 0) {
                // Argument pairs are the x,y points top-left, top-right, bottom-left and
                // bottom-right. Example: left 40, top 300, width 1000, height 630 gives (40,300),
                // (1040,300), (40,930), (1040,930).
                cardCorners = new Corners(left, top, left + width, top, left, top + height, left + width, top + height);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((IDnowActivity) activity).setCardCorners(cardCorners);
                }

                float l = left;
                float t = top;
                float r = left + width;
                float b = top + height;

                int color = ThemeColors.getColor(ThemeColors.ColorRole.IDCARD_BORDER_NORMAL);
                // Same four points in the same order, with the normal border color passed four
                // times.
                cardBorder.updateCorners(l, t, r, t, l, b, r, b, color, color, color, color);
            }
        }
    }

    /**
     * Asks the overlay for the card rectangle based on the display size in pixels; returns null
     * when there is no overlay, and updateCardBorder then does nothing.
     */
    private RectF getCardRect() {
        if (cardOverlay != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float width = size.x;
            float height = size.y;
            return cardOverlay.computeCardRect(width, height);
        }
        return null;
    }

    /**
     * Tints the progress drawable, which requires the layout's progress drawable to be a
     * RotateDrawable. It sets the maximum to twice the timeout in milliseconds so the poll phase
     * and the fill phase each cover half, resets the bar, starts the polling thread and tells the
     * activity to begin the security capture.
     */
    public final void startSecurityFeatureCheck() {
        Drawable progressDrawable = ((RotateDrawable) progressBar.getProgressDrawable()).getDrawable();
        IDnowCommonUtils.setTintColor(progressDrawable, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));

        int timeoutMillis = SessionConfigHolder.getInstance().getTimeoutSeconds() * 1000;
        progressBar.setMax(timeoutMillis * 2);
        progressBar.setProgress(0);

        startProgressThread();
        progressBar.setVisibility(View.VISIBLE);

        ((IDnowActivity) requireActivity()).beginSecurityCapture();
    }

    /**
     * Capture mode: segmentation states show static instructions without the spinner, OCR states
     * show them with the spinner, and security-feature states set up progress, hints and
     * flashlight; any other state changes nothing here.
     */
    private void showSegmentationState(SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
                showFrontInstruction();
                setLoadingVisible(false);
                break;
            case BACK_SEGMENTATION:
                showBackInstruction();
                setLoadingVisible(false);
                break;
            case FRONT_OCR:
                showFrontInstruction();
                setLoadingVisible(true);
                break;
            case BACK_OCR:
                showBackInstruction();
                setLoadingVisible(true);
                break;
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                setFlashLightVisible(true);
                
                // With full frames for the security feature, the progress bar drives the wait and the spinner is
                // hidden. Otherwise only the spinner shows.
                AppConfig config = AppConfig.getInstance();
                if (config.useFullFrameForSecurityFeature()) {
                    startSecurityFeatureCheck();
                    setLoadingVisible(false);
                } else {
                    setLoadingVisible(true);
                }

                // Created before showTimedHint so its delayed fade has an animation to run.
                fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeAnimation.setDuration(2000);

                // The step1 header shows first, and pendingHint then becomes the text that
                // repeats.
                showTimedHint(Localization.getLocalizedName("idnow.platform.securityfeature.v5.header.step1"));
                pendingHint = Localization.lookup("idnow.platform.securityfeature.v5.popup.message", "Center card in frame");
                showInstructionText(Localization.getLocalizedName("idnow.platform.securityfeature.v4.instruction.title"),
                        Localization.getLocalizedName("idnow.platform.securityfeature.v4.instruction.message"));

                // The light starts switched on unless the flashlight is disabled.
                setFlashLightOn(!config.isFlashlightDisabled());
                break;
        }
    }

    /**
     * Does nothing while the hint is already showing. After the delay before auto capture the hint
     * is hidden, and in a security-feature state the screen is rebuilt through refreshState, except
     * the capture screen (11), whose running check would start again.
     */
    public final void showPositionHint() {
        if (hintText != null && hintText.getVisibility() != View.VISIBLE) {
            hintText.setText(Localization.lookup("idnow.platform.waitingMessageBeforeAutoCapture", "Position document here"));
            hintText.setVisibility(View.VISIBLE);

            // The delay comes from AppConfig, so the hint stays up exactly as long as the wait
            // before auto capture.
            hintText.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (hintText != null && hintText.getVisibility() == View.VISIBLE) {
                        hintText.setVisibility(View.GONE);
                        if ((sessionState == SessionState.FRONT_SECURITY_FEATURE ||
                                sessionState == SessionState.BACK_SECURITY_FEATURE) && fragmentType != 11) {
                            refreshState(sessionState, fragmentType);
                        }
                    }
                }
            }, AppConfig.getInstance().getDelayBeforeAutoCapture());
        }
    }

    /**
     * Fills title, body and button, then loads and plays the instruction animation; when it
     * starts, the auto-confirm countdown is created. Example: durationOffset 2000 and a 3000 ms
     * animation give a 5000 ms timer that ticks every 500 ms.
     */
    private void showInstruction(String title, String bodyText, String buttonText, String lottieName, int resId) {
        titleText.setText(title);
        subtitleText.setText(bodyText);
        primaryButton.setText(buttonText);

        LottieHelper.loadAnimation(instructionAnimation, lottieName, resId);

        instructionAnimation.setVisibility(View.VISIBLE);
        instructionAnimation.playAnimation();

        // A listener is added on every call, and the countdownTimer null check lets only the first
        // start create a timer until onFinish or the button clears it.
        instructionAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
                if (countdownEnabled && countdownTimer == null) {
                    int totalDuration = durationOffset + (int) instructionAnimation.getDuration();
                    countdownTimer = timerFactory.createTimer(totalDuration, 500, DocumentCaptureFragment.this).start();
                }
            }

            @Override
            public final void onAnimationEnd(Animator animation) { }

            @Override
            public final void onAnimationCancel(Animator animation) { }

            @Override
            public final void onAnimationRepeat(Animator animation) { }
        });
    }

    /**
     * Instruction mode picks texts and animation by side, manualOcr and layoutVariant; only the
     * security instruction shows the flashlight.
     */
    private void showInstructionForState(SessionState state) {
        switch (state) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                setFlashLightVisible(false);
                Analytics.logEvent("Front_Ocr_Instruction screen shown");

                if (manualOcr) {
                    String title = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.frontside.title");
                    String msg = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.frontside.message");
                    String btn = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.frontside.startButton");
                    showInstruction(title, msg, btn, "animation_id_front.json", RawResources.frontAnimation);
                } else {
                    if (1 == layoutVariant) {
                        String title = Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.frontside.title");
                        String msg = Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.frontside.message");
                        String btn = Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.frontside.okButton");
                        showInstruction(title, msg, btn, "animation_id_front_2.json", RawResources.frontAnimation);
                    } else {
                        String title = Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.frontside.title");
                        String msg = Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.frontside.message");
                        String btn = Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.frontside.okButton");
                        showInstruction(title, msg, btn, "animation_id_front.json", RawResources.frontAnimation);
                    }
                }
                break;

            case SHOW_FRONT_SECURITY_INSTRUCTION:
                setFlashLightVisible(true);
                Analytics.logEvent("SF_Instruction screen shown");
                // Removes the content padding for the security instruction; the OCR cases leave
                // the padding as it is.
                contentFrame.setPadding(0, 0, 0, 0);

                String sfTitle = Localization.getLocalizedName("idnow.platform.securityfeature.v4.instruction.title");
                String sfMsg = Localization.getLocalizedName("idnow.platform.securityfeature.v4.instruction.message");
                String sfBtn = Localization.getLocalizedName("idnow.platform.securityfeature.v4.instruction.startButton");
                showInstruction(sfTitle, sfMsg, sfBtn, "animation_security_features.json", RawResources.securityFeaturesAnimation);
                // INFINITE repeats the animation until it is stopped.
                instructionAnimation.setRepeatCount(LottieDrawable.INFINITE);
                break;

            case SHOW_BACK_OCR_INSTRUCTION:
                setFlashLightVisible(false);
                Analytics.logEvent("Back_Ocr_Instruction screen shown");

                if (manualOcr) {
                    String title = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.backside.title");
                    String msg = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.backside.message");
                    String btn = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.backside.startButton");
                    showInstruction(title, msg, btn, "animation_id_back.json", RawResources.backAnimation);
                } else {
                    if (1 == layoutVariant) {
                        String title = Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.backside.title");
                        String msg = Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.backside.message");
                        String btn = Localization.getLocalizedName("idnow.platform.ocr2.v4.instruction.backside.okButton");
                        showInstruction(title, msg, btn, "animation_id_back_2.json", RawResources.backAnimation);
                    } else {
                        String title = Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.backside.title");
                        String msg = Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.backside.message");
                        String btn = Localization.getLocalizedName("idnow.platform.ocr.v4.instruction.backside.okButton");
                        // Only this branch chooses the animation by document type.
                        showInstruction(title, msg, btn, "animation_id_back.json", getOcrInstructionRes());
                    }
                }
                break;
        }
    }

    /**
     * Shows static title and message, and an empty message hides the subtitle. The button becomes
     * GONE in the front security-feature state and INVISIBLE elsewhere, so only in that state does
     * the layout take back its space. Does nothing before the views exist or after onDestroyView.
     */
    private void showInstructionText(String title, String message) {
        if (titleText != null) {
            titleText.setText(title);
            if (message.isEmpty()) {
                subtitleText.setVisibility(View.GONE);
            } else {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(message);
            }
            instructionAnimation.setVisibility(View.GONE);
            if (sessionState == SessionState.FRONT_SECURITY_FEATURE) {
                primaryButton.setVisibility(View.GONE);
            } else {
                primaryButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Packs the arguments that onViewCreated reads back, and the keys must match those reads;
     * currentState comes before sessionState in the parameters.
     */
    public static DocumentCaptureFragment newInstance(int fragmentType, SessionState currentState, SessionState sessionState, DocumentType docType) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        args.putSerializable("current_state", currentState);
        args.putSerializable("document_type", docType);

        DocumentCaptureFragment fragment = new DocumentCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the screen's inputs on a live fragment and starts the analytics event. Either
     * security-feature state only hides views and leaves the rest as it is, while other states are
     * rebuilt through refreshState.
     */
    public final void updateState(int fragmentType, SessionState currentState, SessionState sessionState, DocumentType docType) {
        this.fragmentType = fragmentType;
        this.currentState = currentState;
        this.sessionState = sessionState;
        this.documentType = docType;
        Analytics.startEvent(Analytics.getInstructionScreenName(sessionState, fragmentType));

        if (this.sessionState == SessionState.FRONT_SECURITY_FEATURE || this.sessionState == SessionState.BACK_SECURITY_FEATURE) {
            analyzingText.setVisibility(View.GONE);
            instructionAnimation.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
        } else {
            refreshState(this.sessionState, this.fragmentType);
        }
    }

    /**
     * Forces the result mode and schedules navigation to state after 3 s; the result screen is
     * built for the stored sessionState, not for the argument.
     */
    public final void resetToState(SessionState state) {
        fragmentType = 12;
        refreshState(sessionState, 12);
        scheduleNavigation(state);
    }

    /**
     * Returns before the view exists or after it is gone. Otherwise it reapplies the
     * paper-document layout and the card border on every call, then picks the mode by
     * fragmentType.
     */
    public final void refreshState(SessionState state, int fragmentType) {
        if (getView() == null) {
            return;
        }

        applyDocumentType(documentType);
        updateCardBorder();

        switch (fragmentType) {
            case 10:
                showInstructionForState(state);
                break;
            case 11:
                showSegmentationState(state);
                break;
            case 12:
                showResultState(state);
                break;
            default:
                // Type 3 is the verifying screen the progress thread switches to after the
                // security wait.
                if (fragmentType == 3) {
                    setFlashLightVisible(true);
                    Analytics.logEvent("SF_Verifying results screen shown");
                    Analytics.startEvent("TS_Security feature verifying results screen");

                    cardBorder.setColor(ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR));
                    hintText.setVisibility(View.GONE);

                    analyzingText.setText(Localization.lookup("idnow.platform.securityfeature.v5.header.analyzing", "Analyzing document"));
                    analyzingText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.primaryButton) {
            // Cancelling first keeps onFinish from calling finishCapture a second time. Clearing
            // remainingMillis stops onResume from restarting the countdown.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
                remainingMillis = -1;
            }
            finishCapture();
            
        } else if (view.getId() == ResourceIds.closeButton) {
            ((IDnowActivity) requireActivity()).showCancelSheet();
            Analytics.logEvent(Analytics.getInstructionCancelButton(sessionState));
        }
    }

    /**
     * remainingMillis holds the remaining milliseconds of the countdown, and -1 means none is
     * pending. onResume uses it to restart a countdown that onPause stopped.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        remainingMillis = (int) millisUntilFinished;
    }

    /**
     * Clears the timer state first so a later showInstruction can start a new countdown; it
     * confirms only in instruction mode and only while the fragment is visible and has a view.
     */
    @Override
    public void onFinish() {
        countdownTimer = null;
        remainingMillis = -1;

        if (fragmentType == 10) {
            if (getView() != null && isVisible()) {
                finishCapture();
            }
        }
    }

    @Override
    public void unregisterForContextMenu(View view) {
        super.unregisterForContextMenu(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view field the other methods use; they assume these are set until
        // onDestroyView.
        View view = inflater.inflate(LayoutIds.documentCapture, container, false);

        headerLayout = view.findViewById(ResourceIds.headerLayout);
        contentFrame = view.findViewById(ResourceIds.contentFrame);
        titleText = view.findViewById(ResourceIds.titleText);
        subtitleText = view.findViewById(ResourceIds.subtitleText);
        primaryButton = view.findViewById(ResourceIds.primaryButton);
        loadingAnimation = view.findViewById(ResourceIds.loadingAnimation);
        flashLight = view.findViewById(ResourceIds.flashLight);
        analyzingText = view.findViewById(ResourceIds.analyzingText);
        hintText = view.findViewById(ResourceIds.hintText);
        progressBar = view.findViewById(ResourceIds.progressBar);
        containerLayout = view.findViewById(ResourceIds.containerLayout);
        holdStillText = view.findViewById(ResourceIds.holdStillText);
        
        holdStillText.setText(Localization.lookup("idnow.platform.hint.hold.phone.still", "Hold the phone still"));

        lowerGuideline = view.findViewById(ResourceIds.lowerGuideline);
        upperGuideline = view.findViewById(ResourceIds.upperGuideline);
        bottomLayout = view.findViewById(ResourceIds.bottomLayout);

        LottieHelper.loadAnimationSimple(flashLight, "animation_flashlight.json", RawResources.flashlightAnimation);

        LottieAnimationView closeView = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeView, "animation_close.json", RawResources.closeAnimation);
        LottieHelper.applyColorFilter(closeView, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        closeView.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        instructionAnimation = view.findViewById(ResourceIds.instructionAnimation);
        cardOverlay = view.findViewById(ResourceIds.cardOverlay);
        
        checkmarkAnimation = view.findViewById(ResourceIds.checkmarkAnimation);
        checkmarkAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.tick.success"));

        cardBorder = view.findViewById(ResourceIds.cardBorder);

        closeView.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        // The listener keeps a reference to this fragment and reads its flashLight field on each
        // tap.
        flashLight.setFlashLightOnClick(new FlashLightClickListener(this));

        IDnowCommonUtils.applyTypeface(getContext(), titleText, "medium");
        IDnowCommonUtils.applyTypeface(getContext(), subtitleText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), analyzingText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), hintText, "regular");

        // Read once per view creation, so a later config change does not reach a screen that
        // already exists.
        countdownEnabled = AppConfig.getInstance().isAutoHideInstructionEnabled();
        durationOffset = AppConfig.getInstance().getCaptureDelay();

        return view;
    }

    /**
     * Ends the analytics event and nulls the view fields; the progress thread and the delayed
     * runnables check these fields for null to notice that the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instructionAnimation.clearAnimation();
        Analytics.endEvent(Analytics.getInstructionScreenName(sessionState, fragmentType));

        cardBorder = null;
        bottomLayout.setOnTouchListener(null);
        bottomLayout.removeCallbacks(null);
        bottomLayout = null;
        headerLayout = null;
        flashLight = null;
        containerLayout = null;
        cardOverlay = null;
        hintText = null;
        analyzingText = null;
        instructionAnimation = null;
        checkmarkAnimation = null;
        holdStillText = null;
        loadingAnimation = null;
        primaryButton = null;
        subtitleText = null;
        titleText = null;
        progressBar = null;
    }

    /**
     * Cancels the countdown but keeps countdownTimer and remainingMillis, so onResume can continue
     * from the last tick.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Creates a fresh timer for the remaining time; for example, a pause with 2500 ms left gives a
     * new 2500 ms timer. A remainingMillis of -1 or 0 starts nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (countdownTimer != null && remainingMillis > 0) {
            countdownTimer = timerFactory.createTimer(remainingMillis, 500, this).start();
        }
    }

    /**
     * Reads the arguments and config into fields before the first refreshState; getArguments must
     * be non-null, so the fragment has to come from newInstance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        this.fragmentType = args.getInt("fragment_type");
        this.sessionState = (SessionState) args.getSerializable("session_state");
        this.currentState = (SessionState) args.getSerializable("current_state");

        AppConfig config = AppConfig.getInstance();
        this.layoutVariant = config.layoutVariant;

        this.documentType = (DocumentType) args.getSerializable("document_type");
        this.manualOcr = config.isManualCaptureEnabled();

        refreshState(sessionState, fragmentType);

        ((IDnowActivity) requireActivity()).connectionListener = new ConnectionListener() {
            private void enableControls() {
                if (getView() != null && primaryButton != null) {
                    primaryButton.setEnabled(true);
                    flashLight.ready = true;
                    flashLight.setClickable(true);
                }
            }

            @Override
            public final void onConnected() {
                if (primaryButton != null) {
                    // Re-enable the controls after a one second delay
                    primaryButton.postDelayed(() -> enableControls(), 1000L);
                }
            }

            @Override
            public final void onDisconnected() {
                // Disables the button and flashlight while disconnected; onConnected enables them
                // again after 1 s.
                if (getView() != null && primaryButton != null && isVisible()) {
                    primaryButton.setEnabled(false);
                    flashLight.ready = false;
                    flashLight.setClickable(false);
                }
            }
        };

        Analytics.startEvent(Analytics.getInstructionScreenName(sessionState, fragmentType));
    }

    /**
     * Posts to the UI thread so the progress thread can call it. With true it shows the bar and
     * the step2 text and hides the spinner; with false it hides the bar and shows the spinner with
     * the centering text. Either way pendingHint is updated, so the timed hint cycle shows the new
     * text on its next turn.
     */
    public final void showProgressState(final boolean fullscreen) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                setLoadingVisible(!fullscreen);

                String text;

                if (fullscreen) {
                    progressBar.setVisibility(View.VISIBLE);
                    text = Localization.getLocalizedName("idnow.platform.securityfeature.v5.header.step2");
                } else {
                    progressBar.setVisibility(View.GONE);
                    text = Localization.lookup("idnow.platform.securityfeature.v5.popup.message", "Center card in frame");
                }

                pendingHint = text;
                hintText.setText(text);
            }
        });
    }

    /**
     * Sets VISIBLE only when the visibility changes, and hiding uses INVISIBLE; ignored once
     * onDestroyView has released the border.
     */
    public final void setCardBorderVisible(boolean show) {
        if (cardBorder != null) {
            if (show) {
                if (cardBorder.getVisibility() != View.VISIBLE) {
                    cardBorder.setVisibility(View.VISIBLE);
                }
            } else {
                cardBorder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only paper documents change anything here; other types leave the guidelines and the overlay
     * ratio untouched.
     */
    public final void applyDocumentType(DocumentType docType) {
        if (IDnowCommonUtils.isPaperDocument(docType)) {
            setGuidelines();
            cardOverlay.setHeightRatio(IDnowCommonUtils.getScaleFactor(getActivity()));
        }
    }

    /**
     * Places the upper and lower guidelines at 20% and 75% of the parent, which gives the frame
     * 55% of the height.
     */
    private void setGuidelines() {
        upperGuideline.setGuidelinePercent(0.2f);
        lowerGuideline.setGuidelinePercent(0.75f);
    }

    /**
     * Removes the fragment of this class from the activity through FragmentNavigator.
     */
    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, DocumentCaptureFragment.class);
    }

    /**
     * Looks the fragment up by class and casts the result to this type.
     */
    public static DocumentCaptureFragment findIn(BaseActivity activity) {
        return (DocumentCaptureFragment)FragmentNavigator.findFragment(activity, DocumentCaptureFragment.class);
    }
}
