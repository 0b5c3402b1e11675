/*
 * Runs the SMS verification-code step: the user types a six-digit code and submits it, asks for a
 * new code, or reports a wrong phone number. Submitting and resending each send an OtpEvent
 * through the host activity's dispatcher and show a loading animation. The outcome comes back
 * through onOtpResponse, which hides the loading animation and, depending on the result, shows an
 * error popup, starts the resend countdown, shows a limit message, or moves on to the next session
 * state. The submit button is enabled only when the input holds six characters; OtpTextWatcher and
 * the connection listener set on the host activity keep it in step. Flags that are cleared when
 * each request is sent keep the resend failure, the resend confirmation and the wrong-code popup
 * from repeating for one request.
 */
package de.valvidex.core.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.dto.OtpEvent;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.PopupNotifier;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;
import de.valvidex.render.RawResources;
import de.valvidex.render.StringIds;

public class OtpEntryFragment extends Fragment implements View.OnClickListener, AlertDialogFragment.AlertActionListener {

    private TextView titleView;
    private TextView subtitleView;
    private EditText otpInput;
    private TextView countdownView;
    private TextView resendView;
    private TextView infoView;
    private TextView wrongNumberView;
    private LinearLayoutCompat resendContainer;
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView checkmarkAnimation;
    /**
     * Package-private so OtpTextWatcher can enable and disable it as the input changes.
     */
    IDnowPrimaryButton submitButton;
    private CountDownTimer resendTimer;
    /**
     * Main-looper handler that holds the delayed start of the resend countdown; onDestroy clears
     * everything posted to it.
     */
    private final Handler resendHandler = new Handler(Looper.getMainLooper());

    /**
     * Each of these flags is cleared when its request is sent and set when the matching response
     * is first shown, so a repeated response for the same request shows its message only once.
     */
    private boolean resendFailedShown = false;
    /**
     * True while the countdown runs; resend taps are ignored until showResendButton clears it.
     */
    private boolean resendLocked = false;
    private boolean resendDoneShown = false;
    private boolean otpFailedShown = false;
    /**
     * Stops a repeated OTP_DONE from replaying the checkmark and navigating twice; submitOtp
     * clears it for each new code.
     */
    private boolean otpDone = false;
    /**
     * One notifier for each popup, so resetState can dismiss both the wrong-code popup and the
     * resend-failure popup.
     */
    private final PopupNotifier otpErrorNotifier = new PopupNotifier();
    private final PopupNotifier resendErrorNotifier = new PopupNotifier();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titleView = view.findViewById(R.id.title);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.titleView, "medium");

        this.subtitleView = view.findViewById(R.id.subtitle);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.subtitleView, "regular");
        this.subtitleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));

        this.otpInput = view.findViewById(R.id.numberpicker_input);
        IDnowCommonUtils.applyInputStyle(this.requireContext(), this.otpInput);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.otpInput, "regular");
        this.otpInput.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_1));

        // The watcher enables submit whenever the trimmed input reaches exactly six characters.
        this.otpInput.addTextChangedListener(new OtpTextWatcher(this));
        // Lets the keyboard's done action submit the code as well.
        this.otpInput.setOnEditorActionListener(this::onEditorAction);

        this.resendView = view.findViewById(R.id.tv_resend_cta);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.resendView, "medium");
        this.resendView.setOnClickListener(this);

        this.countdownView = view.findViewById(R.id.tv_resend_cta_timer);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.countdownView, "regular");

        this.submitButton = view.findViewById(R.id.btn_submitVid);
        // Only a six-character input enables submit; for example, the text 12345 keeps the button
        // disabled until a sixth digit is typed.
        this.submitButton.setEnabled(this.otpInput.getText().length() == 6);
        this.submitButton.setOnClickListener(this);

        this.resendContainer = view.findViewById(R.id.resend_container);

        this.infoView = view.findViewById(R.id.error_message);
        this.infoView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
        IDnowCommonUtils.applyTypeface(this.getContext(), this.infoView, "regular");

        this.wrongNumberView = view.findViewById(R.id.retry_button);
        IDnowCommonUtils.applyTypeface(this.getContext(), this.wrongNumberView, "medium");
        // The pressed state uses GRAY_2 and every other state uses PRIMARY_BUTTON; the empty state
        // array matches any state, so it must come last.
        this.wrongNumberView.setTextColor(new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {}},
                new int[] {ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2), ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON)}
        ));

        this.wrongNumberView.setOnClickListener(this);

        LottieAnimationView closeAnim = view.findViewById(R.id.camera_back);
        LottieHelper.loadAnimation(closeAnim, "animation_close.json", RawResources.animation_close);
        LottieHelper.applyColorFilter(closeAnim, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeAnim.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        closeAnim.setOnClickListener(this);

        this.loadingAnimation = view.findViewById(R.id.loading_anim);
        this.checkmarkAnimation = view.findViewById(R.id.checkmark_anim);

        // The screen starts with resend unlocked and the countdown hidden.
        this.showResendButton();
        // With SOFT_INPUT_ADJUST_NOTHING, the window is neither resized nor panned when the
        // keyboard opens.
        this.requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        this.titleView.setText(Localization.lookup("idnow.platform.numberVerification.title", "Let’s start by verifying your number"));
        String subtitle = Localization.lookup("idnow.platform.numberVerification.subtitle", "Please enter the verification code you received via SMS to the number {phoneNumber}.");
        // The session's phone number must be set before this screen is shown, because
        // String.replace does not accept a null replacement.
        this.subtitleView.setText(subtitle.replace("{phoneNumber}", SessionConfigHolder.getInstance().phoneNumber));
        this.resendView.setText(Localization.lookup("idnow.platform.numberVerification.resend", "Resend code"));
        this.submitButton.setText(Localization.lookup("idnow.platform.numberVerification.submit", "Submit"));
        this.wrongNumberView.setText(Localization.lookup("idnow.platform.numberVerification.abort", "My phone number is not correct"));


        final IDnowActivity hostActivity = (IDnowActivity) requireActivity();
        // Installs a listener on the host activity that enables or disables submit and resend as
        // the connection changes; it replaces any listener set there before.
        hostActivity.connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                if (OtpEntryFragment.this.submitButton != null && otpInput != null && loadingAnimation != null
                        && OtpEntryFragment.this.resendView != null) {
                    // On reconnect, submit comes back only if the code is complete and no request
                    // is loading; six digits while the loading animation shows keep it disabled.
                    OtpEntryFragment.this.submitButton.setEnabled(otpInput.getText().length() == 6 && loadingAnimation.getVisibility() != View.VISIBLE);
                    OtpEntryFragment.this.resendView.setEnabled(true);
                }
            }

            @Override
            public void onDisconnected() {
                if (OtpEntryFragment.this.submitButton != null && OtpEntryFragment.this.resendView != null) {
                    OtpEntryFragment.this.submitButton.setEnabled(false);
                    OtpEntryFragment.this.resendView.setEnabled(false);
                    // On disconnect, both actions are disabled and the host shows a
                    // connection-lost error dialog.
                    hostActivity.showErrorDialog(hostActivity.getString(StringIds.connection_lost));
                }
            }
        };
    }
    @Override
    public void onResume() {
        super.onResume();

        // Checks connectivity each time the screen returns to the front; this check only disables
        // the actions, and enabling them again is left to onConnected.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            submitButton.setEnabled(false);
            resendView.setEnabled(false);
        }
    }

    /**
     * The pending start of the resend countdown and the countdown itself end with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message posted to the handler, including a
        // pending start of the countdown.
        resendHandler.removeCallbacksAndMessages(null);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && otpInput.getText().length() == 6) {
            submitOtp();
        }
        // Returning false marks the action as not consumed, so its default handling still runs.
        return false;
    }

    /**
     * Checks the length again because both the button and the keyboard action lead here. It clears
     * the failure and done flags so the answer to this code is shown, disables submit until a
     * response arrives, and sends the code as an OTP_CONFIRM event.
     */
    private void submitOtp() {
        if (otpInput.getText().length() == 6) {
            otpFailedShown = false;
            otpDone = false;
            submitButton.setEnabled(false);
            setLoading(true);
            IDnowCommonUtils.hideSoftKeyboard(requireActivity(), otpInput);
            IDnowActivity.dispatchRequest(new OtpEvent(SessionState.ENTER_OTP, OtpAuthOperation.OTP_CONFIRM, otpInput.getText().toString()));
        }
    }

    @Override
    public void onClick(View view) {
        IDnowActivity activity = (IDnowActivity) requireActivity();
        if (view.getId() == R.id.btn_submitVid) {
            submitOtp();
        } else if (view.getId() == R.id.tv_resend_cta) {
            // While the countdown runs, resend taps do nothing.
            if (!resendLocked) {
                IDnowCommonUtils.hideSoftKeyboard(requireActivity(), otpInput);
                // The resend row stays hidden until the answer arrives; RESEND_FAILED shows it
                // again, and so does the countdown started after RESEND_DONE.
                resendContainer.setVisibility(View.GONE);
                setLoading(true);
                resendFailedShown = false;
                resendDoneShown = false;

                // A resend request carries an empty code.
                IDnowActivity.dispatchRequest(new OtpEvent(SessionState.ENTER_OTP, OtpAuthOperation.OTP_RESEND, ""));
            }
        } else if (view.getId() == R.id.camera_back) {
            IDnowCommonUtils.hideSoftKeyboard(requireActivity(), otpInput);
            activity.showCancelSheet();
        } else if (view.getId() == R.id.retry_button) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                    "",
                    Localization.lookup("idnow.platform.numberVerification.modalWrongPhoneNumber.content", "If the details are incorrect you will not be able to complete the process. So please cancel the process and contact your provider to update your details."),
                    Localization.lookup("idnow.platform.numberVerification.modalWrongPhoneNumber.abort", "Cancel Ident"),
                    Localization.lookup("idnow.platform.numberVerification.modalWrongPhoneNumber.return", "Dismiss")
            );
            final String tag = AlertDialogFragment.class.getSimpleName();
            // The dialog is added only if none with this tag is visible, so a second tap while it
            // is open adds no second dialog.
            Fragment existing = getChildFragmentManager().findFragmentByTag(tag);
            if (existing == null || !existing.isVisible()) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.popup_container, dialog, tag)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onOk() {
        resetState();
        Fragment dialog = getChildFragmentManager().findFragmentByTag(AlertDialogFragment.class.getSimpleName());
        if (dialog != null) {
            getChildFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }

        ((IDnowActivity) requireActivity()).finishWithError("USER_CANCELLATION_INCORRECT_PHONE_NUMBER");
    }

    @Override
    public void onCancel() {
        Fragment dialog = getChildFragmentManager().findFragmentByTag(AlertDialogFragment.class.getSimpleName());
        if (dialog != null) {
            getChildFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public void onOtpResponse(EnterOtpResponse.Data response, SessionState state) {
        IDnowActivity activity = (IDnowActivity) requireActivity();

        // Every result except OTP_MAX_TRIES hides the loading animation.
        switch (response.getOtpAuthResult()) {
            case OTP_DONE:
                // Acts only on the first OTP_DONE for a submitted code.
                if (!this.otpDone) {
                    this.otpDone = true;
                    this.resendView.setEnabled(false);
                    this.resendView.setEnabled(false);
                    // Resend is greyed out and disabled once the code has been accepted.
                    this.resendView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));
                    if (loadingAnimation != null && loadingAnimation.getVisibility() == View.VISIBLE) {
                        loadingAnimation.setVisibility(View.GONE);
                    }
                    if (checkmarkAnimation != null) {
                        if (checkmarkAnimation.getVisibility() != View.VISIBLE) {
                            checkmarkAnimation.setVisibility(View.VISIBLE);
                        }
                        LottieHelper.loadAnimation(checkmarkAnimation, "animation_checkmark.json", RawResources.animation_checkmark);
                        // The three-second delay lets the checkmark play; navigateAfterDelay does
                        // nothing if the view is gone by then.
                        checkmarkAnimation.postDelayed(() -> navigateAfterDelay(state), 3000);
                    } else {
                        // Without a checkmark view, the fragment moves on at once.
                        proceedWithState(state);
                    }
                }
                break;
            case RESEND_FAILED:
                setLoading(false);
                if (!resendFailedShown) {
                    resendFailedShown = true;
                    // Shows the resend row again so the user can retry.
                    resendContainer.setVisibility(View.VISIBLE);
                    resendErrorNotifier.show(requireActivity(), requireView(), Localization.lookup("idnow.platform.numberVerification.failureSendOTP", "We were not able to send a code. Please try again."), "static_exclamation_error.json");
                }
                // Unlocks resend even when the failure popup was already shown for this request.
                showResendButton();
                break;
            case RESEND_DONE:
                setLoading(false);
                if (!resendDoneShown) {
                    resendDoneShown = true;
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(Localization.lookup("idnow.platform.numberVerification.OTPwasResent", "A new verification code was sent to your number."));
                    // The notice stays for five seconds; then startResendTimer hides it and locks
                    // resend for the countdown.
                    resendHandler.postDelayed(() -> startResendTimer(), 5000);
                }
                break;
            case RESEND_MAX_TRIES:
                setLoading(false);
                // The resend row stays hidden, as the resend tap left it, so no further resend can
                // be requested from this screen.
                infoView.setVisibility(View.VISIBLE);
                infoView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.ERROR));
                infoView.setText(Localization.lookup("idnow.platform.numberVerification.maximumOTPRequestsReached", "You have exceeded the maximum number of verification code requests."));
                break;
            case OTP_FAILED:
                setLoading(false);
                // After a wrong code, submit is re-enabled if the input still holds six
                // characters, so the user can correct the code and try again.
                submitButton.setEnabled(otpInput.getText().length() == 6);
                if (!otpFailedShown) {
                    otpFailedShown = true;
                    otpErrorNotifier.show(requireActivity(), requireView(), Localization.lookup("idnow.platform.numberVerification.wrongOTP", "Verification code does not match."), "static_exclamation_error.json");
                }
                break;
            case OTP_MAX_TRIES:
                // Reaching the code-entry limit clears timers and popups and ends the session with
                // an error.
                resetState();
                activity.finishWithError("APP_CANCELLATION_OTP_MATCH_LIMIT_REACHED");
                break;
        }
    }

    private void navigateAfterDelay(SessionState state) {
        // The delayed call can arrive after the view is destroyed; in that case navigation is
        // skipped.
        if (getView() == null) {
            return;
        }
        proceedWithState(state);
    }

    private void proceedWithState(SessionState state) {
        IDnowActivity activity = (IDnowActivity) requireActivity();
        // The timer, dialog and popups are cleared before the fragment is removed and the activity
        // moves to the next state.
        resetState();
        FragmentNavigator.removeFragment(activity, OtpEntryFragment.class);
        activity.advanceToState(state);
    }

    // Resending stays locked until the countdown reaches zero.
    private void startResendTimer() {
        // Cancels any earlier countdown so that two timers never update the label at once.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        infoView.setVisibility(View.GONE);
        resendContainer.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.VISIBLE);
        resendLocked = true;
        resendView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));
        // A 26000 ms countdown with 1000 ms ticks: the first tick arrives at once with about 26000
        // ms left, shown as 26, or as 25 after integer division if a few milliseconds have passed;
        // onFinish unlocks resend at the end.
        resendTimer = new CountDownTimer(26000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int) (millisUntilFinished / 1000);
                if (countdownView != null) {
                    // The timer is cancelled in onDestroy and in resetState, which limits how long
                    // ticks can run after the screen goes away.
                    countdownView.setText(requireContext().getString(StringIds.resend_countdown, secondsLeft));
                }
                if (secondsLeft == 0) {
                    showResendButton();
                }
            }

            @Override
            public void onFinish() {
                showResendButton();
            }
        }.start();
    }

    /**
     * Hides the countdown, unlocks resend and restores its pressed and normal colors; nothing
     * changes if the views are not set.
     */
    private void showResendButton() {
        if (countdownView != null && resendView != null) {
            countdownView.setVisibility(View.GONE);
            resendLocked = false;
            resendView.setTextColor(new ColorStateList(
                    new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {}},
                    new int[] {ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2), ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON)}
            ));
        }
    }

    /**
     * The animation is loaded only on the change from hidden to visible, so repeated calls while
     * loading do not restart it.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            if (loadingAnimation != null && loadingAnimation.getVisibility() != View.VISIBLE) {
                loadingAnimation.setVisibility(View.VISIBLE);
                LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.animation_loading);
            }
        } else {
            if (loadingAnimation != null) {
                loadingAnimation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the countdown, removes the wrong-number dialog and dismisses both popups; success,
     * cancellation and the code-entry limit each call it before the screen is left.
     */
    private void resetState() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        dismissChildFragment(AlertDialogFragment.class.getSimpleName());
        otpErrorNotifier.dismiss();
        resendErrorNotifier.dismiss();
    }

    private void dismissChildFragment(String tagName) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tagName);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the fragment's state
            // has been saved.
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void show(BaseActivity activity) {
        // This fragment is shown without arguments; all the data it needs comes from the session
        // config and from responses.
        FragmentNavigator.showFragment(activity, OtpEntryFragment.class, null);
    }

    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, OtpEntryFragment.class);
    }

    public static OtpEntryFragment find(BaseActivity activity) {
        return (OtpEntryFragment) FragmentNavigator.findFragment(activity, OtpEntryFragment.class);
    }
}
