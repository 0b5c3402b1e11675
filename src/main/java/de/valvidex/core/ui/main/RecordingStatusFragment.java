/*
 * Shows one of three full-screen messages about screen recording, chosen by the fragment_type
 * argument: a failed device check, a recording failure, or a request for screen capture
 * permission. onCreateView builds the views and routes both buttons to onClick, and
 * onActivityCreated, which runs afterwards, reads the type and fills in the texts. For the two
 * failure types the action button cancels the identification. For the permission type it asks the
 * system for screen capture, and the close button, hidden only for the failure types, opens the
 * cancel sheet.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

public class RecordingStatusFragment extends Fragment implements View.OnClickListener {

    private LottieAnimationView closeAnimation;
    private TextView titleView;
    private TextView messageView;
    private IDnowPrimaryButton actionButton;

    // 0 = device check, 1 = recording error, 2 = screen capture permission
    private int fragmentType;

    /**
     * type is one of the values listed at fragmentType; any other value leaves the layout's own
     * texts and an action button that does nothing.
     */
    public static void show(BaseActivity activity, int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("fragment_type", type);
        FragmentNavigator.showFragment(activity, RecordingStatusFragment.class, arguments);
    }

    /**
     * Always shows the device check message, placed into the given container rather than through
     * show.
     */
    public static void showInContainer(BaseActivity activity, int containerId) {
        Bundle arguments = new Bundle();
        arguments.putInt("fragment_type", 0);
        FragmentNavigator.replaceFragment(activity, containerId, RecordingStatusFragment.class, arguments, 0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // getInt returns 0 when the key is absent, which selects the device check message.
        fragmentType = arguments.getInt("fragment_type");
        if (fragmentType == 0) {
            titleView.setText(Localization.lookup("idnow.platform.recording.deviceCheck.title", "Sorry"));
            messageView.setText(Localization.lookup("idnow.platform.recording.deviceCheck.message", "Your device does not meet minimum requirements for camera resolution to comply with local regulations for remote identification. Please try again with a different device."));
            actionButton.setText(Localization.getLocalizedName("idnow.platform.label.close"));
            // The failure messages offer only the action button as a way out, because the close
            // button is hidden.
            closeAnimation.setVisibility(View.GONE);
        } else if (fragmentType == 1) {
            titleView.setText(Localization.lookup("idnow.platform.recording.error.title", "Sorry"));
            messageView.setText(Localization.lookup("idnow.platform.recording.error.message", "We were not able to complete the identification due to not being able to record your screen. Please try again later or with a different device."));
            actionButton.setText(Localization.getLocalizedName("idnow.platform.label.close"));
            closeAnimation.setVisibility(View.GONE);
        } else if (fragmentType == 2) {
            titleView.setText(Localization.lookup("idnow.platform.recording.screenCapturePermission.title", "Recording permission"));
            messageView.setText(Localization.lookup("idnow.platform.recording.screenCapturePermission.message", "We will request to record your screen to comply with local regulations. Please allow permission in the next screen to continue your identification. \n\nAll recorded videos are encryped and transferred securely. They are not stored on your device. Recordings will only be viewed by local authorities in case of audits."));
            actionButton.setText(Localization.lookup("idnow.platform.recording.screenCapturePermission.continueButton", "Continue"));
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (v.getId() == ResourceIds.recordingActionButton) {
            if (fragmentType == 2) {
                // The capture intent is started from the activity with request code 102, so the
                // user's answer is delivered to the activity's onActivityResult, not to this
                // fragment.
                MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 102);
            } else if (fragmentType == 0 || fragmentType == 1) {
                if (activity instanceof IDnowActivity) {
                    IDnowOrchestrator.getInstance().cancelIdent("");
                    ((IDnowActivity) activity).cancelIdent("");
                } else if (activity instanceof IDnowPrivacyActivity) {
                    ((IDnowPrivacyActivity) activity).cancel("");
                }
            }
        } else if (v.getId() == ResourceIds.closeButton && activity instanceof IDnowActivity) {
            ((IDnowActivity) activity).showCancelSheet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View recordingStatusView = inflater.inflate(LayoutIds.fragmentRecordingStatus, container, false);
        titleView = recordingStatusView.findViewById(ResourceIds.recordingTitle);
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "bold");
        closeAnimation = recordingStatusView.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeAnimation, "animation_close.json", RawResources.animationClose);
        closeAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        // The fragment itself handles both buttons and tells them apart by view id in onClick.
        closeAnimation.setOnClickListener(this);
        LottieAnimationView animationView = recordingStatusView.findViewById(ResourceIds.recordingAnimation);
        // Passes an empty asset name together with the raw resource id.
        LottieHelper.loadAnimation(animationView, "", RawResources.animationRecording);
        messageView = recordingStatusView.findViewById(ResourceIds.recordingMessage);
        messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
        IDnowCommonUtils.applyTypeface(getContext(), messageView, "regular");
        actionButton = recordingStatusView.findViewById(ResourceIds.recordingActionButton);
        actionButton.setOnClickListener(this);
        return recordingStatusView;
    }

    public static void hide(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, RecordingStatusFragment.class);
    }
}
