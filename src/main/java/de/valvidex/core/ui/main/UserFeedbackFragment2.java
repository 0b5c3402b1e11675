/*
 * show packs the session state, message key and title key into arguments and displays the fragment
 * with enter and exit animations. onCreateView binds and styles the views and wires the close and
 * retry actions. onActivityCreated, which runs after it, reads the arguments and fills the title,
 * the description and up to two guidance rows, chosen by substrings of the message key. It then
 * picks the picture: a fixed drawable for wrong-side, no-corners and wrong-document keys, and
 * otherwise a preview built from a live or stored frame, cropped to the stored corners and scaled.
 * A timed analytics event runs from onActivityCreated until onDestroyView.
 */
package de.valvidex.core.ui.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.capture.CameraCaptureController;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.Quadrilateral;
import de.valvidex.render.AnimRes;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

/**
 * Shows a feedback to the user when a captured document side was rejected.<br/>
 * Shows different images based on whether the FRONT or the BACK side was being captured.
 */
public class UserFeedbackFragment2 extends Fragment {

    private LinearLayout guidanceOneLayout;
    private LinearLayout guidanceTwoLayout;
    private LottieAnimationView animationView;
    private ImageView previewImage;
    private IDnowPrimaryButton retryButton;
    private TextView titleText;
    private TextView descriptionText;
    private TextView guidanceOneText;
    private TextView guidanceTwoText;


    /**
     * Read from the arguments in onActivityCreated; sessionState also selects the analytics event
     * logged by the close action.
     */
    private String titleKey;
    private String messageKey;
    private SessionState sessionState;

    // Scales the frame's bitmap to fit the capture target size.
    private static BitmapFrame scaleBitmap(BitmapFrame frame) {
        // A null frame yields null, and a frame without a bitmap comes back unchanged.
        if (frame == null) {
            return null;
        }
        if (frame.bitmap != null) {
            Matrix scaleMatrix = new Matrix();

            // ScaleToFit.CENTER keeps the aspect ratio. A 1000x500 bitmap and a 640x480 target
            // give a scale of min(0.64, 0.96) = 0.64, so the new bitmap is 640x320 rather than the
            // full target size.
            scaleMatrix.setRectToRect(new RectF(0, 0, frame.bitmap.getWidth(), frame.bitmap.getHeight()),
                    new RectF(0, 0, CameraCaptureController.targetSize.getWidth(), CameraCaptureController.targetSize.getHeight()), Matrix.ScaleToFit.CENTER);

            // The frame object is updated in place and returned, so callers receive the same
            // instance.
            frame.bitmap = Bitmap.createBitmap(frame.bitmap, 0, 0, frame.bitmap.getWidth(), frame.bitmap.getHeight(), scaleMatrix, true);
        }
        return frame;
    }

    /**
     * Shows a UserFeedback2 screen for the session state with the given title and message keys.
     *
     * @param activity
     * @param sessionState Session state to show instructions for
     * @param messageKey   Localization key of the message
     * @param titleKey     Localization key of the title
     */
    public static void show(BaseActivity activity, SessionState sessionState, String messageKey, String titleKey) {
        // These keys must match the ones onActivityCreated reads back.
        Bundle args = new Bundle();
        args.putSerializable("session_state", sessionState);
        args.putString("message_key", messageKey);
        args.putString("title_key", titleKey);
        FragmentNavigator.showFragmentAt(activity, UserFeedbackFragment2.class, args, AnimRes.feedback_enter, AnimRes.feedback_exit);
    }

    public static void removeFragment(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, UserFeedbackFragment2.class);
    }

    /**
     * Retry hands control back to the host activity to resume segmentation; the host must be an
     * IDnowActivity, or the cast fails.
     */
    private void onRetryClicked(View view) {
        ((IDnowActivity) requireActivity()).resumeSegmentation();
    }

    private void onCloseClicked(View view) {
        ((IDnowActivity) requireActivity()).showCancelSheet();
        // Analytics derives the event name from the session state read in onActivityCreated.
        Analytics.logEvent(Analytics.getInstructionCancelButton(sessionState));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and description default to empty text, and a guidance text left null hides its
        // row.
        String title = "", description = "";
        String guidanceOne = null;
        String guidanceTwo = null;

        // Without arguments, no content is filled and only the two analytics calls at the end run.
        if (getArguments() != null) {
            messageKey = getArguments().getString("message_key");
            titleKey = getArguments().getString("title_key");
            sessionState = (SessionState) getArguments().getSerializable("session_state");

            retryButton.setText(Localization.lookup("idnow.platform.try.again", "Try Again"));

            // Requires message_key and session_state in the arguments, since both are dereferenced
            // here. Wrong-side texts depend on whether the state name contains front, in any
            // letter case. FRONT_SEGMENTATION gets the front texts, and any state without front
            // gets the back texts.
            if (messageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
                if (sessionState.name().toLowerCase().contains("front")) {
                    title = Localization.lookup("idnow.platform.userfeedback.wrong.document.side.front.title", "Wrong side");
                    description = Localization.lookup("idnow.platform.userfeedback.wrong.document.side.front.description", "We have detected the back of your ID");
                    guidanceOne = Localization.lookup("idnow.platform.userfeedback.wrong.document.side.front.guidance.one", "Scan the front of your ID");
                } else {
                    title = Localization.lookup("idnow.platform.userfeedback.wrong.document.side.back.title", "Wrong side");
                    description = Localization.lookup("idnow.platform.userfeedback.wrong.document.side.back.description", "We have detected the front of your ID");
                    guidanceOne = Localization.lookup("idnow.platform.userfeedback.wrong.document.side.back.guidance.one", "Scan the back of your ID");
                }
            } else {
                // Other keys use the title and message keys directly as localization names.
                // Guidance is then added for the first matching substring, or left out if none
                // matches.
                title = Localization.getLocalizedName(titleKey);
                description = Localization.getLocalizedName(messageKey);

                if (messageKey.contains("idnow.platform.userfeedback.documentFaceImage.notVisible")) {
                    guidanceOne = Localization.lookup("idnow.platform.userfeedback.documentFaceImage.notVisible.guidance.one", "Make sure there is no glare or finger covering the face");
                } else if (messageKey.contains("idnow.platform.userfeedback.ocr.unclear")) {
                    guidanceOne = Localization.lookup("idnow.platform.userfeedback.ocr.unclear.guidance.one", "Move away from direct light in case of glare or reflection");
                    guidanceTwo = Localization.lookup("idnow.platform.userfeedback.ocr.unclear.guidance.two", "Move fingers so nothing is covered, all 4 corners visible");
                } else if (messageKey.contains("idnow.platform.userfeedback.no.corners")) {
                    guidanceOne = Localization.lookup("idnow.platform.userfeedback.no.corners.found.guidance.one", "Make sure all four corners are visible and in zone on the photo");
                } else if (messageKey.contains("idnow.platform.userfeedback.wrong.document")) {
                    guidanceOne = Localization.lookup("idnow.platform.userfeedback.wrong.document.guidance.one", "Use the same document scanned for the front photo");
                }
            }

            titleText.setText(title);
            descriptionText.setText(description);

            // Each guidance row is shown only when its text was set above.
            if (guidanceOne != null) {
                guidanceOneLayout.setVisibility(View.VISIBLE);
                guidanceOneText.setText(guidanceOne);
            } else {
                guidanceOneLayout.setVisibility(View.GONE);
            }

            if (guidanceTwo != null) {
                guidanceTwoLayout.setVisibility(View.VISIBLE);
                guidanceTwoText.setText(guidanceTwo);
            } else {
                guidanceTwoLayout.setVisibility(View.GONE);
            }

            // The preview image starts hidden and is shown only once a frame preview is built.
            previewImage.setVisibility(View.GONE);

            // The picture choice repeats the key tests used for the texts, in the same order.
            if (messageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
                if (sessionState.name().toLowerCase().contains("front")) {
                    animationView.setImageResource(DrawableIds.wrong_side_front);
                } else {
                    animationView.setImageResource(DrawableIds.wrong_side_back);
                }
            } else if (messageKey.contains("idnow.platform.userfeedback.no.corners") || messageKey.contains("idnow.platform.userfeedback.wrong.document")) {
                animationView.setImageResource(DrawableIds.user_feedback_placeholder);
            } else {
                // Any other key shows the captured document; img stays null when no frame is
                // found, and the placeholder drawable is then used.
                BitmapFrame img = null;
                ImageOps ops = IDnowOrchestrator.getInstance().imageOps;
                SessionConfigHolder holder = SessionConfigHolder.getInstance();
                // Read once and used by both branches below to choose between the frame stored per
                // state and the automatic frame source.
                boolean manualCapture = AppConfig.getInstance().isManualCaptureEnabled();

                // During segmentation, without manual capture the live current frame is used. With
                // manual capture, the frame stored for this state is used.
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    Frame frame;
                    Quadrilateral quad = null;

                    if (manualCapture) {
                        frame = holder.getFrame(sessionState);
                    } else {
                        frame = IDnowOrchestrator.getInstance().sessionData.takeLatestFrame(false);
                    }

                    // Corners always come from the stored front or back quadrilateral, whichever
                    // source the frame came from.
                    if (sessionState.name().toLowerCase().contains("front")) {
                        quad = holder.frontCorners;
                    } else {
                        quad = holder.backCorners;
                    }

                    // With a frame but no corners, the full uncropped frame is shown and
                    // scaleBitmap is not applied.
                    if (frame != null) {
                        img = ops.createFrame(frame.data, frame.width, frame.height);

                        if (quad != null) {
                            img = ops.cropFrame(img, quad.getMinX(), quad.getMinY(),
                                    quad.getWidth(), quad.getHeight());
                            // Scaling brings the cropped region to the capture target size while
                            // keeping its aspect ratio.
                            img = scaleBitmap(img);
                        }
                    }

                } else {
                    // Outside segmentation, the stored front or back frame is used. Manual
                    // capture again switches to the frame stored per state.
                    Frame frame;
                    Quadrilateral quad = null;

                    // The same case-insensitive front test as above decides which stored side to
                    // read.
                    if (sessionState.name().toLowerCase().contains("front")) {

                        if (manualCapture) {
                            frame = holder.getFrame(sessionState);
                        } else {
                            frame = holder.frontFrame;
                        }
                        quad = holder.frontCorners;

                    } else {

                        if (manualCapture) {
                            frame = holder.getFrame(sessionState);
                        } else {
                            frame = holder.backFrame;
                        }
                        quad = holder.backCorners;
                    }

                    // The same cropping and scaling steps as in the segmentation branch.
                    if (frame != null) {
                        img = ops.createFrame(frame.data, frame.width, frame.height);

                        if (quad != null) {
                            img = ops.cropFrame(img, quad.getMinX(), quad.getMinY(),
                                    quad.getWidth(), quad.getHeight());
                            img = scaleBitmap(img);
                        }
                    }
                }

                // previewImage becomes visible, while the frame, encoded to bytes with the value
                // 100, goes to a BitmapDecodeTask bound to animationView.
                if (img != null) {
                    previewImage.setVisibility(View.VISIBLE);

                    byte[] imageBytes = ops.toBytes(img, 100);

                    new LottieHelper.BitmapDecodeTask(animationView).execute(imageBytes);
                } else {
                    animationView.setImageResource(DrawableIds.user_feedback_placeholder);
                }
            }

            // Logs the resolved message text under the UserFeedback* event.
            Analytics.logEvent("UserFeedback*", Localization.getLocalizedName(messageKey));
        }

        // These run even without arguments; onDestroyView ends the timed event started here.
        Analytics.logEvent("User_Feedback screen shown");
        Analytics.startEvent("TS_User feedback");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Binding happens here because onActivityCreated runs after onCreateView and writes into
        // these fields.
        final View userFeedbackView = inflater.inflate(LayoutIds.idnow_fragment_user_feedback2, container, false);

        guidanceOneLayout = userFeedbackView.findViewById(ResourceIds.id_guidance_one_layout);
        guidanceTwoLayout = userFeedbackView.findViewById(ResourceIds.idc_guidance_two_layout);
        animationView = userFeedbackView.findViewById(ResourceIds.idl_preview_lottie_one);
        previewImage = userFeedbackView.findViewById(ResourceIds.idf_preview_image);
        retryButton = userFeedbackView.findViewById(ResourceIds.idu_retry_button);
        titleText = userFeedbackView.findViewById(ResourceIds.idw_title_label);
        descriptionText = userFeedbackView.findViewById(ResourceIds.idv_description_label);
        guidanceOneText = userFeedbackView.findViewById(ResourceIds.id_guidance_one_label);
        guidanceTwoText = userFeedbackView.findViewById(ResourceIds.id_guidance_two_label);
        TextView detectedLabel = userFeedbackView.findViewById(ResourceIds.idv_detected_label);
        TextView guidanceLabel = userFeedbackView.findViewById(ResourceIds.idy_guidance_label);

        IDnowCommonUtils.applyTypeface(getContext(), titleText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), descriptionText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), guidanceOneText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), guidanceTwoText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), detectedLabel, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), guidanceLabel, "regular");

        LottieAnimationView closeIcon = userFeedbackView.findViewById(ResourceIds.idy_close_icon);
        LottieHelper.loadAnimation(closeIcon, "animation_close.json", RawResources.animation_close);
        // Tints the close animation's disabledState part with the theme's grey button colour.
        LottieHelper.applyColorFilter(closeIcon, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeIcon.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        closeIcon.setOnClickListener(this::onCloseClicked);
        retryButton.setOnClickListener(this::onRetryClicked);

        return userFeedbackView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the timed event started in onActivityCreated.
        Analytics.endEvent("TS_User feedback");

        // Dropping the view references lets the destroyed view tree be released while the fragment
        // itself lives on; onCreateView binds them again for a new view.
        guidanceOneLayout = null;
        guidanceTwoLayout = null;
        animationView = null;
        previewImage = null;
        retryButton = null;
        titleText = null;
        descriptionText = null;
        guidanceOneText = null;
        guidanceTwoText = null;
    }
}
