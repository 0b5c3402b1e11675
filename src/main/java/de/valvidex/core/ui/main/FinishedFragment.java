/*
 * Shows the closing screen of a verification or signing flow and ends the session from it. showIn
 * passes the flow flag as an argument, and onCreateView reads it along with the redirect settings
 * from AppConfig. onViewCreated styles the views, starts the animation, and then either schedules
 * the rating screen or calls autoFinish. Every finishing path ends in redirectToUrl, which opens
 * the redirect URL when one is set, reports a FINISHED result and closes the activity. That call
 * comes either straight from the finish button or from a CountDownTimer that onDestroy cancels.
 */
package de.valvidex.core.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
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
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

public class FinishedFragment extends Fragment {

    /**
     * Package-visible so that FinishedAnimatorListener can set these labels and read the flow
     * flag.
     */
    TextView titleText;
    TextView messageText;
    boolean isQesFlow;
    private IDnowPrimaryButton finishButton;
    private LottieAnimationView animationView;
    private String redirectUrl;
    private boolean autoRedirect;
    /**
     * Set only when a timed finish starts; null when none was started.
     */
    private CountDownTimer finishTimer;

    /**
     * Opens redirectUrl through an ACTION_VIEW intent when it isn't blank, then finishes the
     * session in every case. An exception from building or starting the intent, such as no app
     * handling the URL, is logged and does not stop the finish.
     */
    private void redirectToUrl() {

        if (!ValueChecks.isBlank(redirectUrl)) {
            try {
                Uri uri = Uri.parse(redirectUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logEvent("redirectToUrl exception " + e.getMessage());
            }
        }
        finishSession();
    }

    /**
     * Reports FINISHED with an empty message to the orchestrator, then closes the hosting
     * activity; requireActivity throws if the fragment is no longer attached.
     */
    private void finishSession() {
        IDnowOrchestrator.getInstance().finishWithResult(new IDnowResult(IDnowResult.IDnowStatusCode.FINISHED, ""));
        requireActivity().finish();
    }

    /**
     * Runs from a delayed post, so it shows the rating screen only if the host activity and the
     * view still exist and the fragment is visible; otherwise the call has no effect. The host
     * must be an IDnowActivity for the cast to succeed.
     */
    private void showRatingIfVisible() {
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (!(activity == null || getView() == null)) {
            if (isVisible()) {
                RatingFragment.show(activity);
            }
        }
    }

    public static FinishedFragment findIn(final BaseActivity activity) {
        Fragment fragment = FragmentNavigator.findFragment(activity, FinishedFragment.class);
        if (fragment != null) {
            return (FinishedFragment) fragment;
        }
        return null;
    }

    /**
     * The button skips the timer and redirects at once.
     */
    private void onFinishClicked(View view) {
        finishAfterDelay(false);
        Analytics.logEvent(isQesFlow ? "Signing submitted_Finish Button" : "Finish Button Click");
    }

    /**
     * onCreateView reads the flag back from the is_qes_flow argument.
     */
    public static void showIn(BaseActivity baseActivity, boolean isQesFlow) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_qes_flow", isQesFlow);
        FragmentNavigator.showFragment(baseActivity, FinishedFragment.class, bundle);
    }

    /**
     * With true, it waits the URL auto-redirect delay from AppConfig and then redirects; the one-second ticks
     * do nothing. With false, it redirects at once.
     */
    private void finishAfterDelay(boolean autoRedirect) {

        if (autoRedirect) {
            // Example: with a configured delay of 5000 ms, onTick fires about once a second and
            // onFinish calls redirectToUrl after about 5 s. The timer is kept in finishTimer so
            // that onDestroy can cancel it.
            finishTimer = new CountDownTimer(AppConfig.getInstance().getDelayBeforeUrlAutoRedirect(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    redirectToUrl();
                }
            }.start();
        } else {
            redirectToUrl();
        }
    }

    /**
     * When autoRedirect is on and a redirect URL is set, no timer starts, and the visible finish
     * button is left to trigger the redirect. In every other case the timed finish runs, and with
     * a blank URL it then only finishes the session.
     */
    public final void autoFinish() {
        if (autoRedirect && !ValueChecks.isBlank(redirectUrl)) {
            return;
        }

        finishAfterDelay(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View finishedView = inflater.inflate(LayoutIds.idnow_fragment_finished, container, false);
        // Without this argument, isQesFlow stays false.
        if (getArguments() != null && getArguments().containsKey("is_qes_flow")) {
            isQesFlow = getArguments().getBoolean("is_qes_flow");
        }

        // A null autoRedirectEnabled counts as false.
        this.autoRedirect = AppConfig.getInstance().autoRedirectEnabled != null && AppConfig.getInstance().autoRedirectEnabled.booleanValue();
        this.redirectUrl = AppConfig.getInstance().redirectUrl;
        titleText = finishedView.findViewById(ResourceIds.idh_title_label);
        messageText = finishedView.findViewById(ResourceIds.idf_message_label);
        finishButton = finishedView.findViewById(ResourceIds.idb_finish_button);
        animationView = finishedView.findViewById(ResourceIds.ide_animation_view);

        return finishedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending redirect and session finish from running after the fragment
        // is destroyed.
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        if (isQesFlow) {
            // Ends the timed event that onViewCreated starts for the signing flow.
            Analytics.endEvent("TS_Signing submitted Screen");
        } else {
            Analytics.logEvent("Finish screen dismissed");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isQesFlow) {
            Analytics.logEvent("Signing submitted screen shown");
            Analytics.startEvent("TS_Signing submitted Screen");
        } else {
            Analytics.logEvent("Finish screen shown");
        }

        if (isQesFlow) {
            finishButton.setText(Localization.lookup("idnow.platform.qes.contract.signingSubmitted.finishButton", "Finish"));
        } else {
            finishButton.setText(Localization.lookup("idnow.platform.finished.v3.finishButton", "Finish"));
        }
        messageText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));

        IDnowCommonUtils.applyFont(getContext(), titleText, "bold");
        IDnowCommonUtils.applyFont(getContext(), messageText, "regular");

        // The button is visible only when autoRedirect is on and a URL is set, which is the same
        // case in which autoFinish starts no timer.
        finishButton.setVisibility((!autoRedirect || ValueChecks.isBlank(redirectUrl)) ? View.GONE : View.VISIBLE);
        finishButton.setOnClickListener(this::onFinishClicked);

        LottieHelper.loadAnimation(animationView, "animation_finished.json", RawResources.animation_finished);
        // The listener fills the title and message once the animation starts.
        animationView.addAnimatorListener(new FinishedAnimatorListener(this));
        IDnowCommonUtils.applyButtonStyle(getContext(), finishButton);
        // When the package name equals the enabled rating app, the rating screen follows after
        // closeDelayMillis (default 1000 ms). Otherwise the delayed finish starts.
        if (requireActivity().getApplicationContext().getPackageName().equals(AppConfig.getEnabledRatingApp())) {
            // On the rating path autoFinish is not called here, so this screen starts no timer of
            // its own.
            view.postDelayed(this::showRatingIfVisible,
                    AppConfig.getInstance().closeDelayMillis != null ? AppConfig.getInstance().closeDelayMillis : 1000);
        } else {
            autoFinish();
        }
    }

}
