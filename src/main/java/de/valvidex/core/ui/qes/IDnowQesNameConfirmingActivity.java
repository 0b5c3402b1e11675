/*
 * Shows the signer's name for confirmation before e-signing continues. The Confirm button starts
 * disabled, and network callbacks turn it on or off through NameConfirmEnableRunnable. Confirming
 * starts the next screen for result, and any result finishes this one. The exit popup, the
 * abort-reason fragment and the OK action of the incorrect-details alert all end in cancelSigning,
 * which cancels the ident and closes the screen.
 */
package de.valvidex.core.ui.qes;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.AbortReasonFragment;
import de.valvidex.core.ui.main.AlertDialogFragment;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

/**
 * Signatory name-confirmation screen presented before e-signing proceeds.
 */
public class IDnowQesNameConfirmingActivity extends BaseActivity implements AlertDialogFragment.AlertActionListener {

    /**
     * This field is package-private so that NameConfirmEnableRunnable can toggle it. It stays null
     * until onCreate assigns it.
     */
    IDnowPrimaryButton confirmButton;

    /**
     * Does nothing when no fragment has the tag. commitAllowingStateLoss lets the removal go
     * through even after the activity state has been saved.
     */
    private void removeFragment(String fragmentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the incorrect-details alert. The alert's actions come back through onOk and onCancel,
     * and both remove it again by the same class-name tag. The button labels reuse keys from the
     * phone-number dialog, each with an English fallback.
     */
    private void showIncorrectDetailsDialog(View v) {
        Analytics.logEvent("Confirm name_Details incorrect Button");
        String title = "";
        String message = Localization.lookup("idnow.platform.qes.contract.nameConfirmation.alert.message", "If the details are incorrect you will not be able to complete signing. Please contact your provider to send updated documents.");
        String okText = Localization.lookup("idnow.platform.numberVerification.modalWrongPhoneNumber.abort", "Cancel Ident");
        String cancelText = Localization.lookup("idnow.platform.numberVerification.modalWrongPhoneNumber.return", "Dismiss");
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(title, message, okText, cancelText);

        String fragmentTag = AlertDialogFragment.class.getSimpleName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // The alert is added only when no visible instance exists, so repeated taps do not stack
        // alerts in the container.
        if (fragment == null || !fragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().add(ResourceIds.nameConfirmingContainer, dialogFragment, fragmentTag).commitAllowingStateLoss();
        }
    }

    /**
     * The popup is dismissed whether or not the user exits. shouldExit is unboxed, so the callback
     * must pass a non-null value.
     */
    private void handleConfirmResult(Boolean shouldExit) {
        AbortPopupFragment.dismiss(this);
        if (shouldExit) {
            cancelSigning("");
        }
    }

    /**
     * Order matters: cached fonts are deleted, the ident is cancelled, and a CANCELLED result
     * carrying the same reason is delivered before the activity finishes.
     */
    private void cancelSigning(String reason) {
        FontCache.deleteFontFiles();
        IDnowOrchestrator.getInstance().cancelIdent(reason);
        IDnowOrchestrator.getInstance().finishWithResult(new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, reason));
        finish();
    }

    /**
     * Package-private so that NameConfirmCloseListener can call it. The visibility check stops a
     * second popup being added while one is showing.
     */
    final void showExitDialog() {
        Fragment fragment = AbortPopupFragment.find(this);
        if (fragment == null || !fragment.isVisible()) {
            AbortPopupFragment.showInContainer(this, ResourceIds.nameConfirmingContainer);
        }
    }

    /**
     * Any request or result code finishes this screen, so returning from the next screen never
     * lands back on the name confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * This runs on every attach, including fragments restored after recreation, so the callbacks
     * are assigned again each time instead of relying on the fragment to keep them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment)fragment).resultCallback = b -> handleConfirmResult(b);
        } else if (fragment instanceof AbortReasonFragment) {
            ((AbortReasonFragment)fragment).abortListener = new AbortReasonFragment.AbortReasonListener() {
                // A plain abort without a reason has no effect on this screen.
                @Override
                public final void onAbort() {
                }

                @Override
                public final void onAbortWithReason(String reason) {
                    IDnowQesNameConfirmingActivity.this.cancelSigning(reason);
                }
            };
        }
    }

    @Override
    public void onBackPressed() {
        // When the reason fragment is not visible, Back opens the exit popup. When it is visible,
        // Back dismisses it unless an abort reason is mandatory, in which case Back does nothing.
        Fragment fragment = AbortReasonFragment.find(this);
        if (fragment == null || !fragment.isVisible()) {
            showExitDialog();
        } else if (!AppConfig.getInstance().isAbortReasonMandatory()) {
            AbortReasonFragment.dismiss(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.qesNameConfirming);
        // The SDK analytics are initialised before the activity-created event is reported to them.
        Analytics.initialize(this);
        Analytics.onActivityCreated(this);

        // Header row — close button + title row
        LottieAnimationView closeIcon = findViewById(ResourceIds.closeIcon);
        LottieHelper.loadAnimation(closeIcon, "animation_close.json", RawResources.animationClose);
        // Tints the close animation's layer named disabledState with the grey button colour.
        LottieHelper.applyColorFilter(closeIcon, "disabledState",
                ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeIcon.setOnClickListener(new NameConfirmCloseListener(this));
        closeIcon.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        TextView headerText = findViewById(ResourceIds.nameConfirmationHeader);
        headerText.setText(Localization.lookup("idnow.platform.qes.contract.nameConfirmation.header",
                "Confirm to continue"));
        IDnowCommonUtils.applyTypeface(this, headerText, "regular");

        TextView subtitle = findViewById(ResourceIds.nameConfirmationMessage);
        subtitle.setText(Localization.lookup("idnow.platform.qes.contract.nameConfirmation.message",
                "To begin the signing process, please ensure the name is correct."));
        subtitle.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
        IDnowCommonUtils.applyTypeface(this, subtitle, "regular");

        TextView inputLabel = findViewById(ResourceIds.nameLabel);
        inputLabel.setText(Localization.lookup("idnow.platform.qes.contract.nameConfirmation.nameLabel",
                "Name"));
        inputLabel.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));
        IDnowCommonUtils.applyTypeface(this, inputLabel, "regular");

        TextView signatoryName = findViewById(ResourceIds.nameValue);
        // Displays the signer name kept in the session configuration holder.
        signatoryName.setText(SessionConfigHolder.getInstance().signerName);
        signatoryName.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
        IDnowCommonUtils.applyTypeface(this, signatoryName, "bold");

        IDnowPrimaryButton continueBtn = findViewById(ResourceIds.confirmNameButton);
        confirmButton = continueBtn;
        // The button stays disabled until the network callback's onAvailable enables it.
        continueBtn.setEnabled(false);
        continueBtn.setText(Localization.lookup("idnow.platform.qes.contract.nameConfirmation.confirmButton",
                "Confirm"));
        continueBtn.setOnClickListener(new NameConfirmButtonListener(this));

        TextView detailsLink = findViewById(ResourceIds.incorrectDetailsButton);
        detailsLink.setText(Localization.lookup("idnow.platform.qes.contract.nameConfirmation.incorrectDetailsButton",
                "Details incorrect?"));
        detailsLink.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        IDnowCommonUtils.applyTypeface(this, detailsLink, "regular");
        // The ColorStateList below replaces the colour set earlier: a pressed link shows GRAY_2
        // and any other state shows PRIMARY.
        int activeColor = ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2);
        int inactiveColor = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
        detailsLink.setTextColor(
                new ColorStateList(
                        new int[][] {
                                {android.R.attr.state_pressed},
                                {}
                        },
                        new int[] {activeColor, inactiveColor}
                )
        );
        detailsLink.setOnClickListener(v -> showIncorrectDetailsDialog(v));
        ThemeColors.applyStatusBar(this);
        // ConnectivityManager delivers these callbacks off the main thread, so button changes are
        // posted with runOnUiThread. Losing the network disables Confirm and shows the no-network
        // error, and regaining it enables Confirm again.
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public final void onLost(Network network) {
                runOnUiThread(new NameConfirmEnableRunnable(IDnowQesNameConfirmingActivity.this, false));
                showErrorDialog(getResources().getString(StringIds.noNetworkMessage));
            }

            @Override
            public final void onAvailable(Network network) {
                runOnUiThread(new NameConfirmEnableRunnable(IDnowQesNameConfirmingActivity.this, true));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Monitoring runs only between onResume and onStop, which stops it again.
        startNetworkMonitoring();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onActivityStarted(this);
        Analytics.logEvent("Confirm name screen shown");
        // This timed analytics event is closed by endEvent in onStop.
        Analytics.startEvent("TS_Confirm name Screen");
    }

    @Override
    protected void onStop() {
        // The timed event is ended and monitoring is stopped before super.onStop runs.
        Analytics.endEvent("TS_Confirm name Screen");
        Analytics.stopInsights();
        stopNetworkMonitoring();
        super.onStop();
    }

    /**
     * The alert's OK button, labelled as cancelling the ident, removes the alert and cancels
     * signing with a fixed name-rejected reason.
     */
    @Override
    public final void onOk() {
        removeFragment(AlertDialogFragment.class.getSimpleName());
        cancelSigning("USER_CANCELLATION_ESIGNING_NAME_CONFIRMATION_REJECTED");
    }

    /**
     * Dismissing the alert only removes it, and the user stays on the confirmation screen.
     */
    @Override
    public final void onCancel() {
        removeFragment(AlertDialogFragment.class.getSimpleName());
    }
}
