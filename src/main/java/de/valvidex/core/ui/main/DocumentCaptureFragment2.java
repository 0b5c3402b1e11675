/*
 * Shows one screen of a document photo flow in one of three modes picked by an integer argument: 0
 * is the live capture screen, 1 previews the captured image with continue and retake buttons, and
 * 2 is an instruction screen before an additional document. newInstance packs the arguments into a
 * Bundle; onCreateView binds the views and reads the auto-capture settings; onActivityCreated
 * reads the arguments back, sizes the card overlay and border, and sets up the views for the mode.
 * Clicks go through onClick to the hosting activity, which takes pictures, retries states or
 * receives results, while a connection listener installed on that activity enables and disables
 * the buttons. In mode 2 a countdown started with the instruction animation can advance the screen
 * by itself; it is cancelled in onPause and may be rebuilt in onResume.
 */
package de.valvidex.core.ui.main;

import android.animation.Animator;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.ThemeColors.ColorRole;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.DefaultTimerFactory;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ImageUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.Timer;
import de.valvidex.core.util.TimerFactory.TimerListener;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

/**
 * Serves as the click listener for all four buttons and as the listener of its own auto-advance
 * timer, so onClick, onTick and onFinish all work on this instance's fields.
 */
public class DocumentCaptureFragment2 extends Fragment implements View.OnClickListener, TimerListener {
    public static final String TAG = "DocumentCaptureFragment2";
    /**
     * Public so other code can reach it; it is set to null in onDestroyView, so it is null
     * whenever the fragment has no view.
     */
    public IDnowLottieImageButton captureButton;

    /**
     * Stores the four values under the keys that onActivityCreated reads back. The retake path in
     * onClick builds the same Bundle by hand, so the key names must match in all three places.
     */
    public static DocumentCaptureFragment2 newInstance(int fragmentType, SessionState sessionState, String documentTypeName, DocumentType documentType) {
        Bundle args = new Bundle();
        args.putString("document_type", documentTypeName);
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        args.putSerializable("id_document_type", documentType);
        DocumentCaptureFragment2 fragment = new DocumentCaptureFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the two segmentation states have a title, and every other state yields an empty string.
     * A null state throws NullPointerException, because switching on a null enum does.
     */
    private static String getInstructionTitle(SessionState sessionState) {
        switch (sessionState) {
            case FRONT_SEGMENTATION:
                return Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.frontside.title");
            case BACK_SEGMENTATION:
                return Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.backside.title");
            default:
                return "";
        }
    }

    /**
     * Screen mode from the arguments: 0 capture, 1 preview, 2 additional-document instruction. Any
     * other value matches no case in onActivityCreated, so the layout's default visibilities stay.
     */
    private int fragmentType;
    /**
     * Picks the texts, analytics names and result path. FRONT_SEGMENTATION and BACK_SEGMENTATION
     * are handled as one group throughout.
     */
    private SessionState sessionState;
    private DocumentType documentType;
    /**
     * Used as a key for localized texts and the instruction animation, and compared
     * case-insensitively with driversLicense when sizing the overlay.
     */
    private String documentTypeName;
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView checkmarkAnimation;
    private TextView messageText;

    private TextView instructionText;

    LottieAnimationView instructionAnimation;

    TextView hintText;

    private LinearLayout overlayContainer;
    private IDnowLottieFlashLight flashLight;
    private IDnowPrimaryButton continueButton;
    private LinearLayout secondaryButton;
    private ImageView previewImage;
    private TextView retakeText;
    private LottieAnimationView retakeAnimation;
    private Guideline guidelineTop;
    private Guideline guidelineBottom;
    private Guideline guidelineMiddle;
    private IDnowLNIDcardOverlay cardOverlay;
    private IDnowIDCardBorder cardBorder;
    /**
     * Last rectangle from getCardRect, refreshed by updateCardBorder; null when no overlay view
     * was bound.
     */
    private RectF cardRect;

    /**
     * Makes the auto-advance countdown. Ticks arrive every 500 at onTick and the end at onFinish,
     * both on this fragment.
     */
    final DefaultTimerFactory scanTimer = new DefaultTimerFactory();
    /**
     * Non-null while a countdown runs or is paused. The animation start listener creates a timer
     * only while this is null, so repeats of the animation don't stack timers.
     */
    Timer pendingScan;
    boolean autoCaptureEnabled;
    int autoCaptureDelay;
    /**
     * Time left as of the last tick, or -1 when no countdown is active; onResume rebuilds only
     * when this is positive. For example, a countdown paused with 2500 left is recreated as a new
     * 2500 countdown.
     */
    private int remainingTime = -1;
    /**
     * Card corners in pixels, rebuilt by updateCardBorder only when the card top is positive.
     */
    private Corners corners;

    /**
     * Shows the spinner, then reports to the host. Segmentation states dispatch a StateEvent for
     * the same state with a null payload, and success is ignored there; other states send success
     * as the face comparison result. If the activity is not that host type, nothing is sent and
     * the spinner stays visible.
     */
    private void proceed(boolean success) {
        setLoading(true);
        FragmentActivity activity = getActivity();
        if (activity instanceof IDnowActivity) {
            if(sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                StateEvent stateEvent = new StateEvent(sessionState, null);
                IDnowActivity.dispatchRequest(stateEvent);
            } else {
                ((IDnowActivity) activity).sendFaceComparisonResult(success);
            }
        }
    }

    /**
     * Sets the guideline positions as fractions of the parent: top at 20%, middle at 75%, bottom
     * at 90%. In preview mode (1) it also hides the message text, and the preview branch later
     * sets that text but not its visibility.
     */
    private void configureGuidelines() {
        guidelineTop.setGuidelinePercent(0.20F);
        guidelineBottom.setGuidelinePercent(0.90F);
        guidelineMiddle.setGuidelinePercent(0.75F);
        if (fragmentType == 1) {
            messageText.setVisibility(View.GONE);
        }
    }


    /**
     * Sizes the card for the full default display, not the fragment's own view, and returns null
     * when no overlay exists. getActivity must be non-null, so this only runs while attached.
     */
    private RectF getCardRect() {
        if (cardOverlay != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float screenWidth = size.x;
            float screenHeight = size.y;
            return cardOverlay.computeCardRect(screenWidth, screenHeight);
        }
        return null;
    }

    /**
     * Mode 2 removes this fragment and asks the host to retry the current state. Modes 0 and 1 log
     * the continue event and report success through proceed. Called from the continue button and
     * from onFinish when the countdown ends.
     */
    private void continueCapture() {
        if (fragmentType == 2) {
            IDnowActivity activity = (IDnowActivity) requireActivity();
            Analytics.logEvent("Additional_Document_Instruction_Continue button");
            FragmentNavigator.removeFragment(activity, DocumentCaptureFragment2.class);
            activity.retryState(sessionState);
        } else {
            Analytics.logEvent(Analytics.getImagePreviewContinueButton(sessionState));
            proceed(true);
        }
    }

    /**
     * Shows the state's title; it is used only in segmentation states, where getInstructionTitle
     * has a real title.
     */
    private void showInstruction() {
        instructionText.setVisibility(View.VISIBLE);
        instructionText.setText(getInstructionTitle(sessionState));
    }

    /**
     * Only records the time left so onResume can rebuild the countdown; the cast truncates it to
     * int.
     */
    @Override
    public final void onTick(long remaining) {
        remainingTime = (int) remaining;

    }

    /**
     * The null check covers calls after onDestroyView, which clears this field.
     */
    public final void hideOverlay() {
        if (overlayContainer != null)
            overlayContainer.setVisibility(View.GONE);
    }

    /**
     * Turns the border to the success colour, plays the checkmark and shows the localized success
     * text, falling back to "Submitted". It then hides the spinner and disables both buttons. It
     * needs a live view, since cardBorder and checkmarkAnimation are nulled in onDestroyView.
     */
    public final void showSuccess() {
        cardBorder.setColor(ThemeColors.getColor(ColorRole.SUCCESS_COLOR));
        checkmarkAnimation.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(checkmarkAnimation, "animation_checkmark.json", RawResources.animationCheckmark);
        messageText.setText(Localization.lookup("idnow.platform.documentcapture.v2.success.message", "Submitted"));
        this.setLoading(false);
        continueButton.setEnabled(false);
        secondaryButton.setEnabled(false);
    }

    /**
     * Turns the overlay rectangle into int corners in the order top-left, top-right, bottom-left,
     * bottom-right. For example, left 40, top 300, width 1000 and height 630 give (40,300),
     * (1040,300), (40,930) and (1040,930). A top of 0 or less leaves the corners and the border
     * unchanged.
     */
    public final void updateCardBorder() {
        RectF rect = this.getCardRect();
        cardRect = rect;
        if (rect != null) {
            int top = (int) rect.top;
            int left = (int) rect.left;
            int width = (int) rect.width();
            int height = (int) cardRect.height();
            if (top > 0) {
                corners = new Corners(left, top, left + width, top, left, top + height, left + width, top + height);
                cardBorder.updateCorners(left, top, left + width, top, left, top + height, left + width, top + height, ThemeColors.getColor(ColorRole.IDCARD_BORDER_NORMAL), ThemeColors.getColor(ColorRole.IDCARD_BORDER_NORMAL), ThemeColors.getColor(ColorRole.IDCARD_BORDER_NORMAL), ThemeColors.getColor(ColorRole.IDCARD_BORDER_NORMAL));
                cardBorder.setColor(ThemeColors.getColor(ColorRole.IDCARD_BORDER_NORMAL));
            }
        }
    }

    /**
     * Starting is skipped when the spinner is already visible, so repeated calls don't reload the
     * animation; stopping only hides it.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            if (loadingAnimation.getVisibility() != View.VISIBLE) {
                loadingAnimation.setVisibility(View.VISIBLE);
                LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.animationLoading);
            }
        } else {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onCreateView, so all bound views exist here. Segmentation states size the overlay
     * from the document type. Other states set the guidelines and pick a height ratio: 0.65 for
     * driversLicense, otherwise 1.1 when the screen aspect ratio is above 1.8 and 1.0 if not. A
     * 2.1 ratio, for instance, gives 1.1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        documentTypeName = getArguments().getString("document_type");
        fragmentType = getArguments().getInt("fragment_type");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        documentType = (DocumentType) getArguments().getSerializable("id_document_type");
        if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
            applyDocumentType(documentType);
        } else {
            configureGuidelines();
            // The null check comes first because equalsIgnoreCase is called on the name itself.
            if (documentTypeName != null && this.documentTypeName.equalsIgnoreCase("driversLicense")) {
                cardOverlay.setHeightRatio(0.65F);
            } else {
                double screenAspectRatio = IDnowCommonUtils.getScreenAspectRatio(getActivity());
                float heightRatio = screenAspectRatio > 1.8D ? 1.1F : 1.0F;
                cardOverlay.setHeightRatio(heightRatio);
            }
        }
        // Must follow the height-ratio change, so the border matches the resized overlay.
        updateCardBorder();
        String captureMessage;
        // 0: capture screen, 1: image preview, 2: additional document instruction
        switch (fragmentType) {
            // Capture mode: only the capture button shows, its animation loads, and it is enabled
            // before the state-specific message is set.
            case 0:
                Analytics.logEvent(Analytics.getCaptureScreenShown(sessionState));
                previewImage.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                LottieHelper.loadAnimationSimple(this.captureButton, "animation_capture.json", RawResources.animationCapture);
                this.captureButton.enable();
                this.messageText.setVisibility(View.VISIBLE);
                switch (this.sessionState) {
                    case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                        captureMessage = Localization.getLocalizedName(Localization.captureMessageKey(this.documentTypeName));
                        break;
                    case FRONT_SEGMENTATION:
                        captureMessage = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.frontside.message");
                        break;
                    case BACK_SEGMENTATION:
                        captureMessage = Localization.getLocalizedName("idnow.platform.ocr.manual.instruction.backside.message");
                        break;
                    default:
                        captureMessage = "";
                }
                this.messageText.setText(captureMessage);
                // Segmentation states show the title. Others show a document-specific hint that
                // hides itself after 3000 ms.
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    showInstruction();
                } else {
                    instructionText.setVisibility(View.GONE);

                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(Localization.getLocalizedName(Localization.captureHintKey(documentTypeName)));
                    hintText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Prevents the delayed hide from touching a view that was destroyed
                            // during those three seconds.
                            if (getView() != null) {
                                hintText.setVisibility(View.GONE);
                            }
                        }
                    }, 3000);
                }
                break;
            // Preview mode: the image stored for this state is decoded into previewImage. When no
            // image is stored, the preview stays empty.
            case 1:
                Analytics.logEvent(Analytics.getImagePreviewScreen(this.sessionState));
                previewImage.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.VISIBLE);
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    showInstruction();
                    continueButton.setText(Localization.getLocalizedName("idnow.platform.ocr.manual.continueButton"));
                    retakeText.setText(Localization.getLocalizedName("idnow.platform.ocr.manual.retakeButton"));
                    messageText.setText(Localization.getLocalizedName("idnow.platform.ocr.manual.preview.message"));
                } else {
                    instructionText.setVisibility(View.GONE);
                    continueButton.setText(Localization.getLocalizedName("idnow.platform.documentcapture.v2.preview.continueButton"));
                    retakeText.setText(Localization.getLocalizedName("idnow.platform.documentcapture.v2.preview.redoButton"));
                    messageText.setText(Localization.getLocalizedName("idnow.platform.documentcapture.v2.preview.message"));
                }
                LottieHelper.loadAnimationSimple(retakeAnimation, "retake_image.json", RawResources.retakeImage);

                byte[] capturedImage = SessionConfigHolder.getInstance().getCapturedImage(this.sessionState);
                if (capturedImage != null)
                    new LottieHelper.BitmapDecodeTask(previewImage).execute(capturedImage);

                break;
            // Instruction mode: the document-specific message and animation show; the continue
            // button is relabelled as a start button and the retake button is hidden.
            case 2:
                Analytics.logEvent("Additional_Document_Instruction screen shown");
                previewImage.setVisibility(View.GONE);
                captureButton.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                continueButton.setText(Localization.getLocalizedName("idnow.platform.documentcapture.v2.instruction.startButton"));
                secondaryButton.setVisibility(View.GONE);
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    showInstruction();
                } else {
                    instructionText.setVisibility(View.GONE);
                }
                this.messageText.setVisibility(View.VISIBLE);
                this.messageText.setText(Localization.getLocalizedName(Localization.instructionMessageKey(this.documentTypeName)));
                LottieHelper.loadAnimation(this.instructionAnimation, ImageUtils.getAnimationFileName(this.documentTypeName), ImageUtils.getDocumentLayout(this.documentTypeName));
                this.instructionAnimation.setVisibility(View.VISIBLE);
                this.instructionAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Only the first start with auto-capture on creates a timer. Its length is
                        // the configured delay plus one animation run; for example, a delay of
                        // 2000 and an animation of 3000 ms give 5000.
                        if (autoCaptureEnabled && pendingScan == null) {
                            int delay = autoCaptureDelay + (int) instructionAnimation.getDuration();
                            pendingScan = scanTimer.createTimer(delay, 500, DocumentCaptureFragment2.this).start();
                        }
                    }
                });
                break;
        }
        ((IDnowActivity) getActivity()).connectionListener = new ConnectionListener() {
            @Override
            public final void onConnected() {
                if (continueButton != null)
                    continueButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                continueButton.setEnabled(true);
                                secondaryButton.setEnabled(true);
                                secondaryButton.setClickable(true);
                                captureButton.enable();
                            }
                        }
                    }, 1000);
            }

            @Override
            public final void onDisconnected() {
                if (getView() != null) {
                    continueButton.setEnabled(false);
                    captureButton.disable();
                    secondaryButton.setEnabled(false);
                    secondaryButton.setClickable(false);
                }
            }
        };
        // Paired with endEvent in onDestroyView, which uses the same name built from the same
        // state and mode.
        Analytics.startEvent(Analytics.getInstructionScreenName(this.sessionState, this.fragmentType));
    }

    /**
     * Every bound button calls this and is told apart by its id. The continue path returns early,
     * so the id checks below run only for the other buttons.
     */
    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (v.getId() == ResourceIds.continueButton) {
            // The countdown is cancelled and reset before continuing, so onFinish or onResume
            // cannot continue a second time.
            if (pendingScan != null) {
                pendingScan.cancel();
                pendingScan = null;
                remainingTime = -1;
            }
            continueCapture();
            return;
        }
        // The spinner shows and the button is disabled until the host has the picture.
        if (v.getId() == ResourceIds.captureButton) {
            Analytics.logEvent(Analytics.getCaptureButton(sessionState));
            setLoading(true);
            captureButton.disable();
            activity.takePicture();
        } else if (v.getId() == ResourceIds.secondaryButton) {
            Analytics.logEvent(Analytics.getImagePreviewRetakeButton(sessionState));
            // Segmentation states replace this screen with a fresh capture screen (mode 0, empty
            // document name). Other states report failure through proceed(false).
            if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                Bundle arguments = new Bundle();
                arguments.putString("document_type", "");
                arguments.putInt("fragment_type", 0);
                arguments.putSerializable("session_state", sessionState);
                arguments.putSerializable("id_document_type", documentType);
                FragmentNavigator.showFragmentAt(baseActivity, DocumentCaptureFragment2.class, arguments, 0, 0);
            } else {
                proceed(false);
            }
        } else if (v.getId() == ResourceIds.closeButton) {
            activity.showCancelSheet();
            Analytics.logEvent(Analytics.getInstructionCancelButton(sessionState));
        }
    }

    /**
     * Binds every view the other methods use and attaches this fragment as click listener. It also
     * reads the auto-capture flag and delay, which the mode 2 animation listener depends on.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(LayoutIds.fragmentDocumentCapture, viewGroup, false);
        overlayContainer = root.findViewById(ResourceIds.overlayContainer);
        this.messageText = root.findViewById(ResourceIds.messageText);
        instructionText = root.findViewById(ResourceIds.instructionText);

        continueButton = root.findViewById(ResourceIds.continueButton);
        loadingAnimation = root.findViewById(ResourceIds.loadingAnimation);
        flashLight = root.findViewById(ResourceIds.flashLight);
        captureButton = root.findViewById(ResourceIds.captureButton);
        captureButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.capture"));
        secondaryButton = root.findViewById(ResourceIds.secondaryButton);
        previewImage = root.findViewById(ResourceIds.previewImage);
        retakeText = root.findViewById(ResourceIds.retakeText);
        retakeAnimation = root.findViewById(ResourceIds.retakeAnimation);
        hintText = root.findViewById(ResourceIds.hintText);
        guidelineTop = root.findViewById(ResourceIds.guidelineTop);
        guidelineBottom = root.findViewById(ResourceIds.guidelineBottom);
        guidelineMiddle = root.findViewById(ResourceIds.guidelineMiddle);
        IDnowCommonUtils.applyRoundedCornersStateList(getContext(), secondaryButton);
        root.findViewById(ResourceIds.contentFrame);
        LottieAnimationView closeButton = root.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(closeButton, "disabledState", ThemeColors.getColor(ColorRole.WHITE));
        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        instructionAnimation = root.findViewById(ResourceIds.instructionAnimation);
        cardOverlay = root.findViewById(ResourceIds.cardOverlay);
        checkmarkAnimation = root.findViewById(ResourceIds.checkmarkAnimation);
        checkmarkAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.tick.success"));
        cardBorder = root.findViewById(ResourceIds.cardBorder);
        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        IDnowCommonUtils.applyTypeface(getContext(), instructionText, "medium");
        IDnowCommonUtils.applyTypeface(getContext(), this.messageText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), hintText, "regular");
        // Read here so both values are set before onActivityCreated installs the animation
        // listener that uses them.
        autoCaptureEnabled = AppConfig.getInstance().isAutoHideInstructionEnabled();
        autoCaptureDelay = AppConfig.getInstance().getCaptureDelay();
        return root;
    }

    /**
     * Clears the animation and ends the analytics event begun in onActivityCreated, then drops
     * several view references. After this, methods such as showSuccess and setLoading need a new
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instructionAnimation.clearAnimation();
        Analytics.endEvent(Analytics.getInstructionScreenName(sessionState, fragmentType));
        cardBorder = null;
        overlayContainer = null;
        instructionAnimation = null;
        loadingAnimation = null;
        checkmarkAnimation = null;
        captureButton = null;
    }

    /**
     * Cancels the running timer but keeps pendingScan and remainingTime, which onResume uses to
     * rebuild it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pendingScan != null) {
            pendingScan.cancel();
        }
    }

    /**
     * Rebuilds the countdown from the time left at the last tick, so a pause does not restart the
     * full delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingScan != null && remainingTime > 0) {
            pendingScan = scanTimer.createTimer(remainingTime, 500, this).start();
        }
    }

    /**
     * Clears the timer state. It advances only in mode 2, and only while the view exists and the
     * fragment is visible, so a countdown ending after the screen is gone does nothing.
     */
    @Override
    public final void onFinish() {
        pendingScan = null;
        remainingTime = -1;
        if (fragmentType == 2 && getView() != null && isVisible()) {
            continueCapture();
        }
    }
    /**
     * Only paper documents change the layout: the overlay height ratio becomes a screen-based
     * scale factor and the guidelines are set. Other documents keep the layout defaults.
     */
    public final void applyDocumentType(DocumentType overrideDocument) {
        if (IDnowCommonUtils.isPaperDocument(overrideDocument)) {
            float scaleFactor = IDnowCommonUtils.getScaleFactor(getActivity());
            cardOverlay.setHeightRatio(scaleFactor);
            configureGuidelines();
        }
    }

    @Override
    public void unregisterForContextMenu(View view) {
        super.unregisterForContextMenu(view);
    }

    /**
     * Static helpers that let the host remove this screen by class.
     */
    public static void popFragment(BaseActivity baseActivity) {
        FragmentNavigator.removeFragment(baseActivity, DocumentCaptureFragment2.class);
    }

    /**
     * Looks the fragment up by class and casts the result to this type.
     */
    public static DocumentCaptureFragment2 findIn(BaseActivity baseActivity) {
        return (DocumentCaptureFragment2) FragmentNavigator.findFragment(baseActivity, DocumentCaptureFragment2.class);
    }

}
