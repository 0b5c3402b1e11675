/*
 * Collects consent before identification: the privacy terms always, and video recording when the
 * session config enables it. Listener classes in this package hold the activity and write its
 * package-private flags, and each change posts an EnableButtonRunnable that enables continue only
 * while both flags are true and the network reads as connected. Continue starts IDnowActivity for
 * a result and finishes this screen when it returns; declining and confirmed aborts end in cancel
 * with a reason. With recording enabled but no camera found, only a recording status screen is
 * shown.
 */
package de.valvidex.core.ui.consent;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.store.FontCache;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.capture.video.VideoCapture;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.AbortReasonFragment;
import de.valvidex.core.ui.main.RecordingStatusFragment;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

public class IDnowPrivacyActivity extends BaseActivity {
    /**
     * Package-private so EnableButtonRunnable can set its enabled state; that runnable checks it
     * for null first.
     */
    IDnowPrimaryButton continueButton;
    private TextView messageView;
    private TextView videoRecMessageView;
    private TextView privacyPolicyLink;
    private TextView termsLink;
    IDnowLottieCheckBox videoRecCheckbox;
    IDnowLottieCheckBox privacyCheckbox;
    /**
     * Recording consent; set true in onCreate when recording is off, since that checkbox is then
     * hidden and can never be checked.
     */
    boolean videoRecAccepted;
    boolean privacyAccepted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because the no-camera path below needs its fragment container.
        setContentView(LayoutIds.activity_privacy);

        // When recording is non-null and enabled but VideoCapture finds no camera, the whole container is
        // replaced by RecordingStatusFragment. onCreate then returns before any view, listener or
        // analytics setup, so the checkbox and button fields stay null.
        if (SessionConfigHolder.getInstance().recording != null && SessionConfigHolder.getInstance().recording.isEnabled()) {
            // A VideoCapture is created here only to test whether its camera field is null.
            VideoCapture videoCapture = new VideoCapture(IDnowPrivacyActivity.this);
            if (videoCapture.camera == null) {
                ConstraintLayout instructionContainer = findViewById(ResourceIds.parent_fragment_constraint_layout);
                instructionContainer.removeAllViews();
                RecordingStatusFragment.showInContainer(this, ResourceIds.parent_fragment_constraint_layout);
                return;
            }
        }
        // Analytics setup runs only past the camera check; the timed screen event started here is
        // closed in onDestroy.
        Analytics.initialize(this);
        Analytics.onActivityCreated(this);
        Analytics.startEvent("TS_TnC Screen");
        Analytics.logEvent("TnC Screen shown");

        continueButton = findViewById(ResourceIds.consent_buttonContinue);
        // Stays disabled until a checkbox listener or the network callback recomputes it through
        // EnableButtonRunnable.
        continueButton.setEnabled(false);

        TextView headerView = findViewById(ResourceIds.textview_header);
        headerView.setText(Localization.getLocalizedName("idnow.platform.consent.v2.header"));
        IDnowCommonUtils.applyTypeface(this, headerView, "regular");

        // set cancel button
        TextView cancel = findViewById(ResourceIds.fragmentConsentCancel);
        cancel.setText(Localization.getLocalizedName("idnow.platform.consent.v2.cancel"));
        cancel.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));

        IDnowCommonUtils.applyTypeface(this, cancel, "regular");
        // set text color of cancel button
        int[][] colorStates = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{}, // default
        };
        int[] colors = new int[]{
                ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY),
                ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2)
        };

        // States are matched top-down and the empty set matches every state, so the pressed entry
        // must come first or it would never apply.
        ColorStateList colorStateList = new ColorStateList(colorStates, colors);
        cancel.setTextColor(colorStateList);

        // Change the close button image according to the theme
        LottieAnimationView closeButton = findViewById(ResourceIds.activityPrivacyClose);

        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawResources.animation_close);
        LottieHelper.applyColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));

        // The close icon only asks for confirmation, while the text cancel control below declines
        // directly.
        closeButton.setOnClickListener(new CloseClickListener(this));
        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        privacyPolicyLink = findViewById(ResourceIds.privacy_link);
        privacyPolicyLink.setPaintFlags(privacyPolicyLink.getPaintFlags());
        privacyPolicyLink.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        termsLink = findViewById(ResourceIds.terms_link);
        termsLink.setPaintFlags(termsLink.getPaintFlags());
        termsLink.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        privacyCheckbox = findViewById(ResourceIds.consentTermsAndConditionsCheckBox);
        privacyCheckbox.setContentDescription(Localization.getLocalizedName("idnow.platform.label.checkbox.unchecked"));

        // handle lottie animation
        LottieHelper.loadAnimationSimple(privacyCheckbox, "animation_checkbox.json", RawResources.animation_checkbox);

        privacyCheckbox.setOnCheckedChangeListener(new PrivacyCheckedListener(this));
        messageView = findViewById(ResourceIds.consentView);
        messageView.setText(Localization.getLocalizedName("idnow.platform.consent.v2.message"));
        messageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));

        videoRecCheckbox = findViewById(ResourceIds.consentVideoRecCheckBox);
        videoRecCheckbox.setContentDescription(Localization.getLocalizedName("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.loadAnimationSimple(videoRecCheckbox, "animation_checkbox.json", RawResources.animation_checkbox);
        videoRecCheckbox.setOnCheckedChangeListener(new VideoRecCheckedListener(this));

        videoRecMessageView = findViewById(ResourceIds.consentVideoRecView);
        videoRecMessageView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));

        // Same recording check as above; if it passed there a camera was found, so here it only
        // decides whether recording consent is asked.
        if (SessionConfigHolder.getInstance().recording != null && SessionConfigHolder.getInstance().recording.isEnabled()) {
            videoRecMessageView.setText(Localization.lookup("idnow.platform.recording.consent.message",
                    "I give my consent to record video of steps in the identification process for the purpose of compliance with local regulations."));
        } else {
            videoRecCheckbox.setVisibility(View.GONE);
            videoRecMessageView.setVisibility(View.GONE);
            // Counted as given so that the continue button depends on privacy consent alone.
            videoRecAccepted = true;
        }
        // Tapping either message toggles its checkbox, which runs the same change listener as a
        // direct tap.
        messageView.setOnClickListener(new PrivacyToggleListener(this));

        videoRecMessageView.setOnClickListener(new VideoRecToggleListener(this));
        privacyPolicyLink.setOnClickListener(new PrivacyPolicyLinkListener(this));
        termsLink.setOnClickListener(new TermsLinkListener(this));
        continueButton.setText(Localization.getLocalizedName("idnow.platform.consent.v2.proceedButton"));
        continueButton.setOnClickListener(new ContinueClickListener(this));
        // The cancel text declines without the abort popup, unlike the close icon and back.
        cancel.setOnClickListener(new DeclineClickListener(this));

        ThemeColors.applyStatusBar(this);

        // link the text
        String termsText = Localization.getLocalizedName("idnow.platform.consent.v2.terms");
        // Link labels and link targets use separate keys; the targets are looked up only when a
        // link is clicked.
        String privacyPolicyText = Localization.getLocalizedName("idnow.platform.consent.v2.privacyPolicy");
        privacyPolicyLink.setText(privacyPolicyText);
        termsLink.setText(termsText);


        // set the typeface
        IDnowCommonUtils.applyTypeface(this, messageView, "regular");
        IDnowCommonUtils.applyTypeface(this, privacyPolicyLink, "regular");
        IDnowCommonUtils.applyTypeface(this, termsLink, "regular");
        // network check
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Posted through runOnUiThread because views may only change on the UI thread;
                // regaining the network enables continue only if both consents hold.
                runOnUiThread(new EnableButtonRunnable(IDnowPrivacyActivity.this, true));
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(new EnableButtonRunnable(IDnowPrivacyActivity.this, false));
                // Losing the network disables continue and shows the same connection error the
                // continue click shows when offline.
                showErrorDialog(getResources().getString(StringIds.idnow_connection_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the timed screen event started in onCreate.
        Analytics.endEvent("TS_TnC Screen");
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // Callbacks are assigned each time a fragment attaches, so dialogs the system recreates
        // after a configuration change are wired again.
        if (fragment instanceof AbortPopupFragment) {
            AbortPopupFragment apf = (AbortPopupFragment) fragment;
            apf.resultCallback = new AbortPopupFragment.AbortResultCallback() {
                @Override
                public void onResult(Boolean abort) {
                    // The popup is dismissed in both cases; only a true answer cancels, while
                    // false returns the user to the consent screen.
                    AbortPopupFragment.dismiss(IDnowPrivacyActivity.this);

                    if (abort) {
                        cancel("USER_CANCELLATION_TERMS_DENIED");
                    }
                }
            };
        } else if (fragment instanceof AbortReasonFragment) {
            AbortReasonFragment apf = (AbortReasonFragment) fragment;
            apf.abortListener = new AbortReasonFragment.AbortReasonListener() {
                @Override
                public void onAbort() {
                }

                @Override
                public void onAbortWithReason(String message) {
                    // The reason entered in the dialog becomes the cancel reason instead of the
                    // terms-denied code.
                    cancel(message);
                }
            };
        }
    }

    @Override
    public void onBackPressed() {
        // While the reason dialog is visible, back never opens the cancel popup. It closes the
        // dialog only when an abort reason is not mandatory.
        Fragment reasonDialog = AbortReasonFragment.find(this);
        if (reasonDialog != null && reasonDialog.isVisible()) {
            if (!AppConfig.getInstance().isAbortReasonMandatory()) {
                AbortReasonFragment.dismiss(this);
            }
            return;
        }

        // Back never calls super, so it cannot finish the activity directly; it goes through the
        // abort popup instead.
        confirmCancel();
    }

    /**
     * Launches whatever app handles the URI via ACTION_VIEW; the string comes from localization,
     * so its scheme is not fixed here.
     */
    final void openLink(String link) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        startActivity(i);
    }

    /**
     * Reached from the decline control, the abort popup and the reason dialog. It deletes cached
     * font files, tells the orchestrator the ident is cancelled, hands it a CANCELLED result with
     * the same reason, and only then finishes this screen.
     */
    public final void cancel(String reason) {
        FontCache.deleteFontFiles();
        IDnowOrchestrator.getInstance().cancelIdent(reason);
        IDnowOrchestrator.getInstance().finishWithResult(
                new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, reason)
        );
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onActivityStarted(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // the checkboxes are not created when the recording status screen is shown instead
        if (privacyCheckbox != null && videoRecCheckbox != null) {
            outState.putBoolean("privacy_checkbox_data", privacyCheckbox.isChecked());
            outState.putBoolean("videorec_checkbox_data", videoRecCheckbox.isChecked());
        }
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as false, so an absent checkbox state restores as not accepted. A
        // hidden recording checkbox keeps the consent that onCreate counted as given.
        if (savedInstanceState != null) {
            privacyAccepted = savedInstanceState.getBoolean("privacy_checkbox_data");
            if (privacyAccepted) {
                privacyCheckbox.setChecked(true);
            }
            // Example: with recording off, onCreate set videoRecAccepted true and the hidden box
            // saved false; true OR false keeps it true, and the hidden box is then checked to
            // match.
            videoRecAccepted |= savedInstanceState.getBoolean("videorec_checkbox_data");
            if (videoRecAccepted) {
                videoRecCheckbox.setChecked(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the identification activity, whatever its request or result code, closes
        // the consent screen.
        finish();
    }

    @Override
    protected void onStop() {
        Analytics.stopInsights();
        // Network monitoring is stopped whenever the screen stops and restarted on the next
        // onResume.
        stopNetworkMonitoring();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate has set the callback.
        startNetworkMonitoring();
    }

    final void confirmCancel() {

        // Prevents stacking a second popup when close or back is pressed while one is showing; the
        // analytics event is skipped too.
        Fragment dialogFragment = AbortPopupFragment.find(this);
        if (dialogFragment != null && dialogFragment.isVisible()) {
            return;
        }

        Analytics.logEvent("TnC_Cancel Button");
        // The popup goes into the same container that hosts the recording status screen, and its
        // answer comes back through the callback set in onAttachFragment.
        AbortPopupFragment.showInContainer(this, ResourceIds.parent_fragment_constraint_layout);
    }
}
