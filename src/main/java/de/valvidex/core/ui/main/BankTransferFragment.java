/*
 * Embeds the bank-transfer wizard. When the view is created, it reads a session key from the
 * arguments, builds a theme from the app's colors and places the wizard fragment in a child
 * container, with callbacks that route back into this class. Success and abort both go through
 * onTransferFinished, which stores the outcome in the shared SessionConfigHolder, swaps the close
 * and certificate views for a loading animation and asks the activity to move to BANKTRANSFER_END.
 * An unrecoverable error removes the screen instead. A timing event starts when the wizard is
 * placed and is ended on finish and again in onDestroy.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fintecsystems.xs2awizard.components.XS2AWizardConfig;
import com.fintecsystems.xs2awizard.components.XS2AWizardError;
import com.fintecsystems.xs2awizard.components.XS2AWizardStep;
import com.fintecsystems.xs2awizard.components.theme.styles.ButtonStyle;
import com.fintecsystems.xs2awizard.components.theme.styles.LogoVariation;
import com.fintecsystems.xs2awizard.components.theme.styles.PaddingMarginConfiguration;
import com.fintecsystems.xs2awizard.components.theme.styles.ParagraphStyle;
import com.fintecsystems.xs2awizard.components.theme.support.SupportColor;
import com.fintecsystems.xs2awizard.components.theme.support.SupportFontFamily;
import com.fintecsystems.xs2awizard.components.theme.support.SupportShape;
import com.fintecsystems.xs2awizard.components.theme.support.XS2ASupportTheme;
import com.fintecsystems.xs2awizard.wrappers.XS2AWizardFragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.ColorResources;
import de.valvidex.render.FontIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class BankTransferFragment extends Fragment {
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView closeAnimation;
    private ImageView certificateImage;
    /**
     * True once the user has aborted the wizard; while it is true, logWizardError records nothing.
     * It is reset on every view creation, so a recreated view logs errors again.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_bank_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stops the window from resizing or panning when the keyboard opens inside the wizard. The
        // mode is set on the activity's window rather than on this fragment, and nothing here
        // restores the earlier mode.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        loadingAnimation = view.findViewById(ResourceIds.animationView);
        certificateImage = view.findViewById(ResourceIds.certificateImage);
        closeAnimation = view.findViewById(ResourceIds.closeButton);
        closeAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        LottieHelper.loadAnimation(closeAnimation, "animation_close.json", RawResources.animation_close);
        closeAnimation.setOnClickListener(v -> onCloseClicked(v));
        certificateImage.setOnClickListener(v -> openCertificate(v));
        // Both flags start false for each new view, so an outcome from an earlier run does not
        // carry into this one; bankTransferFinished becomes true only through a successful finish.
        aborted.set(false);
        SessionConfigHolder.getInstance().bankTransferFinished = false;

        final Bundle arguments = getArguments();
        // Without arguments no wizard is embedded and no analytics event starts; only the close
        // and certificate views are live.
        if (arguments != null) {
            String sessionKey = arguments.getString("session_kkey");
            // A missing key is turned into an empty string before it goes into the wizard config,
            // because the value is passed on as is.
            if (sessionKey == null) {
                sessionKey = "";
            }

            // Each wizard callback is a Kotlin function type, so these lambdas must return
            // Unit.INSTANCE; each one only forwards to a private handler below.
            final Function1<String, Unit> onResult = result -> {
                onTransferSuccess(result);
                return Unit.INSTANCE;
            };

            final Function0<Unit> onAbort = () -> {
                onAbort();
                return Unit.INSTANCE;
            };

            final Function1<XS2AWizardError, Unit> onError = e -> {
                return logWizardError(e);
            };

            final Function0<Unit> onUnrecoverableError = () -> {
                return onNetworkError();
            };

            final Function1<XS2AWizardStep, Unit> onStepChange = step -> {
                return onWizardStep(step);
            };

            // The session-timeout callback does nothing. A SessionTimeout error that arrives
            // through onError still gets its own analytics entry.
            Function0<Unit> onSessionTimeout = BankTransferFragment::noOpResult;

            final Context context = requireContext();
            // The theme constructor takes its slots by position. Several slots reuse the same
            // white, text and secondary-button colors, two colors are read from app color
            // resources through ContextCompat, and one corner radius comes from AppConfig instead
            // of a fixed value.
            final XS2ASupportTheme theme = new XS2ASupportTheme(
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportFontFamily(FontIds.wizard_font, 1, SupportFontFamily.FontFamilyStyle.NORMAL),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT)),
                    new SupportColor(ContextCompat.getColor(context, ColorResources.secondary_accent)),
                    LogoVariation.BLACK,
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT)),
                    new SupportColor(ContextCompat.getColor(context, ColorResources.secondary_accent)),
                    new SupportShape(8, SupportShape.ShapeType.ROUNDED),
                    new ButtonStyle(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON), ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT)),
                    new ButtonStyle(ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON), ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_TEXT)),
                    new ButtonStyle(ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON), ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_TEXT)),
                    new ButtonStyle(ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON), ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_TEXT)),
                    new ButtonStyle(ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON), ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_TEXT)),
                    new SupportShape(AppConfig.getInstance().getButtonCornerRadius(), SupportShape.ShapeType.ROUNDED),
                    new ParagraphStyle(ContextCompat.getColor(context, ColorResources.paragraph_background), ThemeColors.getColor(ThemeColors.ColorRole.ERROR_TEXT_COLOR)),
                    new ParagraphStyle(ContextCompat.getColor(context, ColorResources.paragraph_background), ThemeColors.getColor(ThemeColors.ColorRole.INFO_TEXT_COLOR)),
                    new ParagraphStyle(ContextCompat.getColor(context, ColorResources.paragraph_background), ThemeColors.getColor(ThemeColors.ColorRole.WARNING_TEXT_COLOR)),
                    new SupportShape(0, SupportShape.ShapeType.ROUNDED),
                    new PaddingMarginConfiguration(0),
                    new PaddingMarginConfiguration(0),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2)),
                    new SupportColor(ContextCompat.getColor(context, ColorResources.paragraph_background)),
                    new SupportColor(ThemeColors.getColor(ThemeColors.ColorRole.ERROR_TEXT_COLOR))
            );
            // The config carries the session key, the six callbacks and the theme into the wizard;
            // the second argument is passed as null.
            final XS2AWizardConfig config = new XS2AWizardConfig(sessionKey, null, onResult, onAbort, onError, onUnrecoverableError, onStepChange, onSessionTimeout, theme);
            XS2AWizardFragment fragment = new XS2AWizardFragment(config);
            // The wizard is tagged with its simple class name so that onDestroy can find it again
            // by that tag. replace removes whatever is already in the container before adding the
            // new wizard.
            getChildFragmentManager().beginTransaction().replace(ResourceIds.wizardContainer, fragment, XS2AWizardFragment.class.getSimpleName()).commit();
            Analytics.logEvent("Bank transfer webview screen shown");
            // Starts the timed event that onTransferFinished and onDestroy end.
            Analytics.startEvent("TS_Bank transfer webview screen");
        }
    }

    /**
     * Maps each wizard error subtype to its own analytics message and appends the recoverable
     * flag; a type that matches none of the branches logs a generic message without the flag. Once
     * aborted is set, nothing is logged, so errors that arrive after the user cancels are not
     * recorded as failures.
     */
    private Unit logWizardError(XS2AWizardError error) {
        if (!aborted.get()) {
            if (error instanceof XS2AWizardError.LoginFailed) {
                Analytics.logEvent("Bank transfer login failed -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.Other) {
                Analytics.logEvent("Bank transfer other error -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.SessionTimeout) {
                Analytics.logEvent("Bank transfer session timeout -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.TanFailed) {
                Analytics.logEvent("Bank transfer tan failed -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.TechError) {
                Analytics.logEvent("Bank transfer tech error -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.TestmodeError) {
                Analytics.logEvent("Bank transfer test mode error -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.TransNotPossible) {
                Analytics.logEvent("Bank transfer transaction error -- isErrorRecoverable = " + error.getRecoverable());
            }
            else if (error instanceof XS2AWizardError.ValidationFailed) {
                Analytics.logEvent("Bank transfer validation error -- isErrorRecoverable = " + error.getRecoverable());
            }
            else {
                Analytics.logEvent("Bank transfer unknown error");
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Step changes are accepted and ignored.
     */
    private static Unit onWizardStep(XS2AWizardStep step) {
        return Unit.INSTANCE;
    }

    private static Unit noOpResult() {
        return Unit.INSTANCE;
    }

    /**
     * Sets aborted before finishing, so any error callback that arrives later is skipped by
     * logWizardError; the finish then stores false as the outcome.
     */
    private Unit onAbort() {
        Analytics.logEvent("Bank transfer abort");
        aborted.set(true);
        onTransferFinished(false);
        return Unit.INSTANCE;
    }

    /**
     * The result string from the wizard is not read; only the fact of success is passed on.
     */
    private Unit onTransferSuccess(String result) {
        Analytics.logEvent("Bank transfer success");
        onTransferFinished(true);
        return Unit.INSTANCE;
    }

    /**
     * Unlike success and abort, this removes the screen directly through the navigator; it does
     * not touch bankTransferFinished and does not change the session state.
     */
    private Unit onNetworkError() {
        Analytics.logEvent("Bank transfer network error");
        FragmentNavigator.removeFragment((IDnowActivity) requireActivity(), BankTransferFragment.class);
        return Unit.INSTANCE;
    }

    /**
     * Opens the certificate page through a view intent, in whichever app handles the link.
     */
    private void openCertificate(View v) {
        final Uri uri = Uri.parse("https://www.tuev-saar.de/zertifikat/tk44310/");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Starting point for this screen. It stores the session key under the argument name that
     * onViewCreated reads, then lets FragmentNavigator show the fragment.
     */
    public static void showWithSession(final BaseActivity baseActivity, final String sessionKey) {
        Bundle arguments = new Bundle();
        arguments.putString("session_kkey", sessionKey);
        FragmentNavigator.showFragment(baseActivity, BankTransferFragment.class, arguments);
    }

    /**
     * The close button only opens the activity's cancel sheet; it does not abort the wizard or
     * mark the transfer finished.
     */
    private void onCloseClicked(View v) {
        IDnowActivity idnowActivity = (IDnowActivity) requireActivity();
        idnowActivity.showCancelSheet();
    }

    /**
     * Shared end of success and abort. It ends the timing event and stores the outcome where other
     * code can read it through SessionConfigHolder. It then hides the close and certificate
     * controls and shows the loading animation while the activity retries the BANKTRANSFER_END
     * state.
     */
    private void onTransferFinished(boolean success) {
        Analytics.endEvent("TS_Bank transfer webview screen");
        SessionConfigHolder.getInstance().bankTransferFinished = success;
        closeAnimation.setVisibility(View.GONE);
        certificateImage.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.animation_loading);

        ((IDnowActivity) requireActivity()).retryState(SessionState.BANKTRANSFER_END);
    }

    /**
     * Removes the screen by class through the navigator; findInstance looks it up the same way and
     * casts the result.
     */
    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, BankTransferFragment.class);
    }

    public static BankTransferFragment findInstance(BaseActivity activity) {
        return (BankTransferFragment) FragmentNavigator.findFragment(activity, BankTransferFragment.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending the timing event here as well covers a screen that is left before the wizard
        // reports any result.
        Analytics.endEvent("TS_Bank transfer webview screen");
        // Remove the wizard fragment explicitly when this screen goes away
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(XS2AWizardFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the removal go through even after the state has been saved,
        // where a plain commit would throw an IllegalStateException.
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
