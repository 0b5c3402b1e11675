/*
 * Terms-and-conditions screen of the e-signature flow. Continue is enabled only when the checkbox
 * is checked and a network is present. The termsAccepted field is shared with the listener and
 * runnable classes that read and write it. The checkbox state is saved and restored across
 * recreation. The Cancel button, the close popup and the abort-reason fragment each cancel the
 * ident and finish, and a continued flow finishes this screen once its result comes back.
 */
package de.valvidex.core.ui.qes;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.AbortReasonFragment;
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
 * IDnow Qualified E-Signature flow terms-and-conditions screen.
 */
public class IDnowQesTermsActivity extends BaseActivity {

    /**
     * Package-private so that AgreementClickListener can toggle it from the agreement text.
     */
    IDnowLottieCheckBox termsCheckBox;
    IDnowPrimaryButton confirmButton;
    private TextView agreementText;
    /**
     * TermsCheckedChangeListener writes this flag and onRestoreInstanceState sets it.
     * ContinueClickListener and TermsEnableContinueRunnable read it to gate Continue.
     */
    boolean termsAccepted = false;

    /**
     * Package-private for TermsCloseClickListener. The popup is shown only when none is visible
     * already.
     */
    final void showCloseDialog() {
        Fragment popup = AbortPopupFragment.find(this);
        if (popup == null || !popup.isVisible()) {
            AbortPopupFragment.showInContainer(this, ResourceIds.termsContainer);
        }
    }

    /**
     * Any result from the launched flow finishes the terms screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment)fragment).resultCallback = new AbortPopupFragment.AbortResultCallback() {
                @Override
                public final void onResult(Boolean shouldExit) {
                    AbortPopupFragment.dismiss(IDnowQesTermsActivity.this);
                    // Exiting runs the same sequence with the same fixed reason as
                    // DenyClickListener. Declining only dismisses the popup.
                    if (shouldExit) {
                        FontCache.deleteFontFiles();
                        IDnowOrchestrator.getInstance()
                                .cancelIdent("USER_CANCELLATION_TERMS_DENIED");
                        IDnowOrchestrator.getInstance().finishWithResult(
                                new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, "USER_CANCELLATION_TERMS_DENIED"));
                        IDnowQesTermsActivity.this.finish();
                    }
                }
            };
        } else if (fragment instanceof AbortReasonFragment) {
            ((AbortReasonFragment)fragment).abortListener = new AbortReasonFragment.AbortReasonListener() {
                @Override
                public final void onAbort() {
                }

                @Override
                public final void onAbortWithReason(String reason) {
                    // Cancels with the reason the user picked in the fragment, not with the fixed
                    // terms-denied reason.
                    FontCache.deleteFontFiles();
                    IDnowOrchestrator.getInstance().cancelIdent(reason);
                    IDnowOrchestrator.getInstance().finishWithResult(
                            new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, reason));
                    IDnowQesTermsActivity.this.finish();
                }
            };
        }
    }

    /**
     * When the reason fragment is not visible, Back opens the close popup. When it is visible,
     * Back dismisses it unless an abort reason is mandatory.
     */
    @Override
    public void onBackPressed() {
        // With a mandatory reason, Back is ignored while the reason fragment is visible, so the
        // user has to choose a reason.
        Fragment fragment = AbortReasonFragment.find(this);
        if (fragment == null || !fragment.isVisible()) {
            showCloseDialog();
        } else if (!AppConfig.getInstance().isAbortReasonMandatory()) {
            AbortReasonFragment.dismiss(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.qesTerms);
        Analytics.initialize(this);
        Analytics.onActivityCreated(this);

        TextView titleText = findViewById(ResourceIds.termsTitle);
        titleText.setText("Terms & Conditions");
        IDnowCommonUtils.applyTypeface(this, titleText, "regular");
        TextView cancelButton = findViewById(ResourceIds.termsCancelButton);
        cancelButton.setText(Localization.getLocalizedName("idnow.platform.consent.v2.cancel"));
        int activeColor = ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2);
        cancelButton.setTextColor(activeColor);
        IDnowCommonUtils.applyTypeface(this, cancelButton, "regular");
        int primaryColor = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
        int grayColor = ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2);
        // This replaces the plain colour set just above: a pressed button shows PRIMARY and any
        // other state shows GRAY_2.
        cancelButton.setTextColor(
                new ColorStateList(
                        new int[][] {
                                {android.R.attr.state_pressed},
                                {}
                        },
                        new int[] {primaryColor, grayColor}
                )
        );

        this.agreementText = findViewById(ResourceIds.termsAgreementText);
        agreementText.setText("I agree to the Terms of Service and Privacy Policy of IDnow and Namirial.");
        agreementText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
        IDnowCommonUtils.applyTypeface(this, agreementText, "regular");

        LottieAnimationView closeIcon = findViewById(ResourceIds.closeIcon);
        LottieHelper.loadAnimation(closeIcon, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(closeIcon, "disabledState",
                ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeIcon.setOnClickListener(new TermsCloseClickListener(this));
        closeIcon.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        IDnowLottieCheckBox checkBox = findViewById(ResourceIds.termsCheckBox);
        termsCheckBox = checkBox;
        // The description starts as unchecked to match the checkbox's initial state.
        termsCheckBox.setContentDescription(Localization.getLocalizedName("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.loadAnimationSimple(checkBox, "animation_checkbox.json", RawResources.animationCheckbox);
        checkBox.setOnCheckedChangeListener(new TermsCheckedChangeListener(this));
        agreementText.setOnClickListener(new AgreementClickListener(this));
        IDnowPrimaryButton continueBtn = findViewById(ResourceIds.termsContinueButton);
        confirmButton = continueBtn;
        // Disabled until both conditions hold; TermsEnableContinueRunnable re-evaluates it on
        // check changes and on network changes.
        continueBtn.setEnabled(false);
        continueBtn.setText(Localization.getLocalizedName("idnow.platform.qes.contract.intro.continueButton"));
        continueBtn.setOnClickListener(new ContinueClickListener(this));
        cancelButton.setOnClickListener(new DenyClickListener(this));
        ThemeColors.applyStatusBar(this);
        // Callbacks arrive off the main thread, so updates are posted with runOnUiThread.
        // onAvailable still enables Continue only if the terms are accepted.
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public final void onLost(Network network) {
                runOnUiThread(new TermsEnableContinueRunnable(IDnowQesTermsActivity.this, false));
                showErrorDialog(getResources().getString(StringIds.noNetworkMessage));
            }

            @Override
            public final void onAvailable(Network network) {
                runOnUiThread(new TermsEnableContinueRunnable(IDnowQesTermsActivity.this, true));
            }
        });
    }

    /**
     * Runs after onCreate, so termsCheckBox already exists here. A missing key reads as false, and
     * then the checkbox stays unchecked.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            termsAccepted = savedInstanceState.getBoolean("term_of_service_data");
            if (termsAccepted) {
                termsCheckBox.setChecked(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startNetworkMonitoring();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the checkbox's own checked state under the key that onRestoreInstanceState reads
        // back.
        savedInstanceState.putBoolean("term_of_service_data", termsCheckBox.isChecked());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        Analytics.stopInsights();
        // Network monitoring is started in onResume and stopped here, before super.onStop runs.
        stopNetworkMonitoring();
        super.onStop();
    }
}
