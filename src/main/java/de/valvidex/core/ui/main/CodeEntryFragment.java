/*
 * Runs the screen where a user enters the six-character verification code for signing, can request
 * a new code and can close the flow. onCreateView binds and styles the views, starts a 30-second
 * resend lockout and leaves the sign button disabled. onActivityCreated, which relies on those
 * bound views, sets the localized texts and installs a connection listener on the host that
 * enables or disables signing. CodeTextWatcher stores a complete code in SessionConfigHolder, and
 * onClick passes sign and resend requests to the host through retryState. A timed analytics event
 * begins in onActivityCreated and ends in onDestroy.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

//QES Code Entry
public class CodeEntryFragment extends Fragment implements View.OnClickListener {

    private TextView headerText;
    private TextView messageText;
    private EditText codeInput;
    private TextView resendButton;
    private TextView timerText;
    /**
     * Package-private so CodeTextWatcher can enable or disable it as the typed text changes.
     */
    IDnowPrimaryButton signButton;
    /**
     * True while the resend countdown runs; onClick ignores resend taps until onFinish clears it.
     */
    private boolean resendDisabled = false;

    public static void openCodeEntry(BaseActivity activity) {
        // Shows the fragment through the navigator with no arguments.
        FragmentNavigator.showFragment(activity, CodeEntryFragment.class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Set texts
        //Header text
        this.headerText.setText(Localization.lookup("idnow.platform.qes.contract.sign.header", "Sign"));
        //Message text with placeholders
        final String number = "$(number)";
        String localizedMessage =  Localization.lookup("idnow.platform.qes.contract.sign.message", "We have sent a 6-digit code to this mobile number $(number)");
        // The placeholder is replaced with the prefix and the number joined by one space; a
        // translation without the placeholder is shown unchanged.
        messageText.setText(
                localizedMessage.replace(number, SessionConfigHolder.getInstance().phonePrefix + " " + SessionConfigHolder.getInstance().phoneNumberWithoutPrefix)
        );
        //Hint box text
        codeInput.setHint(
                Localization.lookup("idnow.platform.qes.contract.sign.codeHint", "Enter code here")
        );
        //Resend Button text
        this.resendButton.setText(
                Localization.lookup("idnow.platform.qes.contract.sign.resendCodeButton", "Resend code")
        );
        //Sign button text
        signButton.setText(
                Localization.lookup("idnow.platform.qes.contract.sign.signButton", "Sign documents")
        );

        // Kept final so the anonymous listener below can call back into the host.
        final Activity hostActivity = getActivity();

        // Set listener of connection
        ((IDnowActivity) hostActivity).connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                // Reconnecting re-enables signing whether or not a full code has been typed.
                if (signButton != null) {
                    signButton.setEnabled(true);
                }
            }

            @Override
            public void onDisconnected() {
                if (signButton != null) {
                    // On disconnect the sign button is disabled and an error dialog appears, but
                    // only when the view has been bound.
                    signButton.setEnabled(false);
                    // show popup with error message
                    ((IDnowActivity) hostActivity).showErrorDialog(hostActivity.getString(StringIds.connectionLostMessage));
                }
            }
        };

        // Logs a one-off event; the timed event started next is closed in onDestroy.
        Analytics.logEvent("Verification code Screen shown");
        //Track opening of screen
        Analytics.startEvent("TS_Verification code screen");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, because the same listener serves the sign,
        // resend and close views.
        final IDnowActivity hostActivity = (IDnowActivity) getActivity();
        if (view.getId() == ResourceIds.signButton) {
            Analytics.logEvent("Verification code_Continue Button");
            // Retries the OTP state with whatever code CodeTextWatcher last stored.
            hostActivity.retryState(SessionState.ESIGNING_ENTER_OTP);
        } else if (view.getId() == ResourceIds.resendButton) {
            // Taps during the countdown do nothing, so a new code can be requested at most once
            // every 30 seconds.
            if (resendDisabled) return;
            Analytics.logEvent("Resend code clicked");
            // Overwrites any stored code with the RESEND marker, so the retried state carries a
            // resend request rather than a code.
            SessionConfigHolder.getInstance().verificationCode = "RESEND";
            hostActivity.retryState(SessionState.ESIGNING_ENTER_OTP);  //Go out and retry with RESEND
            // Locks resend again for another 30 seconds.
            startResendCountdown();
        } else if (view.getId() == ResourceIds.closeButton) {
            hostActivity.showCancelSheet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.fragmentCodeEntry, container, false);

        headerText = fragmentView.findViewById(ResourceIds.headerText);
        IDnowCommonUtils.setFont(getContext(), headerText, "regular");

        messageText = fragmentView.findViewById(ResourceIds.messageText);
        IDnowCommonUtils.setFont(getContext(), messageText, "regular");

        codeInput = fragmentView.findViewById(ResourceIds.codeInput);
        IDnowCommonUtils.setFont(getContext(), codeInput, "regular");
        // The watcher keeps a reference to this fragment so it can reach signButton.
        codeInput.addTextChangedListener(new CodeTextWatcher(this));

        resendButton = fragmentView.findViewById(ResourceIds.resendButton);
        IDnowCommonUtils.setFont(getContext(), resendButton, "regular");
        resendButton.setOnClickListener(this);

        timerText = fragmentView.findViewById(ResourceIds.timerText);
        IDnowCommonUtils.setFont(getContext(), timerText, "regular");

        // Runs on every view creation, so even the first resend has to wait the full 30 seconds.
        startResendCountdown();

        signButton = fragmentView.findViewById(ResourceIds.signButton);
        // Stays disabled until the watcher sees six characters or the connection listener enables
        // it.
        signButton.setEnabled(false);
        signButton.setOnClickListener(this);

        final LottieAnimationView close = fragmentView.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(close, "animation_close.json", RawResources.animationClose);
        // Colors the animation layer named disabledState with the grey theme color.
        LottieHelper.applyColorFilter(close, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        close.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        close.setOnClickListener(this);
        return fragmentView;
    }

    /**
     * Starts the resend lockout: the timer is shown, resend is disabled and greyed, and the text
     * counts down once per second from 30 seconds.
     */
    private void startResendCountdown() {
        timerText.setVisibility(View.VISIBLE);
        resendDisabled = true;
        resendButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));
        // Shows 0:30 straight away, because the first tick arrives only after the timer starts.
        updateTimerText(30000L);

        new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Both views are checked because the timer can finish after they are gone.
                if (timerText != null && resendButton != null) {
                    timerText.setVisibility(View.GONE);
                    resendDisabled = false;

                    // The empty state set matches any state, so it must come last: pressed shows
                    // grey and every other state shows the primary color.
                    resendButton.setTextColor(new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{}
                            },
                            new int[]{
                                    ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2),
                                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY)
                            }
                    ));
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timed event opened in onActivityCreated.
        Analytics.endEvent("TS_Verification code screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Going offline while paused disables signing on return; being online does not re-enable
        // it here.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            signButton.setEnabled(false);
        }
    }

    public static void closeCodeEntry(BaseActivity activity) {
        // Removes the fragment through the navigator.
        FragmentNavigator.removeFragment(activity, CodeEntryFragment.class);
    }

    private void updateTimerText(long millisUntilFinished) {
        if (timerText != null) {
            // Integer division truncates toward zero: 29500 ms gives 29, shown as 0:29, and 5000
            // ms gives 0:05 through the two-digit padding.
            timerText.setText("0:" + String.format("%02d", (int) (millisUntilFinished / 1000)));
        }
    }
}
