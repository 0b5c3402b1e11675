/*
 * Shows the introductory bank-transfer screen. The header, message and button texts come from
 * localization, with built-in fallbacks, and the continue button asks the activity to move to
 * BANKTRANSFER_START. The fragment installs a connection listener on the activity: it enables the
 * button on connect and disables it on disconnect, showing an error dialog. onResume also disables
 * the button when no network is present. The close button opens the activity's cancel sheet, and a
 * timing event runs from activity creation until onDestroy.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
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

public class BankTransferLandingFragment extends Fragment implements View.OnClickListener {

    private LottieAnimationView illustrationView;
    private TextView headerText;
    private TextView messageText;
    private IDnowPrimaryButton continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_bank_transfer_landing, container, false);

        illustrationView = view.findViewById(ResourceIds.illustrationAnimation);
        headerText = view.findViewById(ResourceIds.headerText);
        // Each typeface is applied by style name right after its view is found, so the texts set
        // later keep that style.
        IDnowCommonUtils.applyTypeface(getContext(), headerText, "medium");
        messageText = view.findViewById(ResourceIds.messageText);
        IDnowCommonUtils.applyTypeface(getContext(), messageText, "regular");
        continueButton = view.findViewById(ResourceIds.continueButton);
        continueButton.setOnClickListener(this);

        LottieAnimationView closeAnimation = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeAnimation, "animation_close.json", RawResources.animation_close);
        // Recolors the part of the close animation named disabledState with the grey button color.
        LottieHelper.applyColorFilter(closeAnimation, "disabledState",
                ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeAnimation.setContentDescription(
                Localization.getLocalizedName("idnow.platform.label.close"));
        // Sends close taps to the same onClick as the continue button, which tells the two apart
        // by view id.
        closeAnimation.setOnClickListener(this::onClick);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LottieHelper.loadAnimation(illustrationView, "will be defined later", RawResources.animation_bank_transfer);
        illustrationView.setVisibility(View.VISIBLE);
        headerText.setText(Localization.lookup("idnow.platform.banktransfer.landing.header",
                "Bank Transfer"));
        messageText.setText(Localization.lookup("idnow.platform.banktransfer.landing.message",
                "Login to your bank account and transfer 1 cent"));
        continueButton.setText(Localization.lookup("idnow.platform.banktransfer.landing.continueButton",
                "Start Bank Transfer"));
        // Stores the listener in the activity's field, replacing any listener set before. The null
        // checks cover callbacks that arrive before or after the button reference is set.
        final Activity activity = getActivity();
        ((IDnowActivity) activity).connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                if (continueButton != null) {
                    continueButton.setEnabled(true);
                }
            }

            @Override
            public void onDisconnected() {
                if (continueButton != null) {
                    continueButton.setEnabled(false);
                }
                ((IDnowActivity) activity).showErrorDialog(activity.getString(StringIds.no_connection_message));
            }
        };
        Analytics.logEvent("Bank transfer landing screen shown");
        Analytics.startEvent("TS_Bank transfer landing screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only disables the button here. Re-enabling is left to onConnected, so a button that a
        // click disabled stays disabled after a resume until the next connect event.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        final IDnowActivity activity = (IDnowActivity) getActivity();

        if (v.getId() == ResourceIds.continueButton) {
            // Disabling the button before the state request keeps repeated taps from asking for
            // BANKTRANSFER_START more than once.
            continueButton.setEnabled(false);
            Analytics.logEvent("Bank transfer landing button");
            activity.retryState(SessionState.BANKTRANSFER_START);
        }
        else if (v.getId() == ResourceIds.closeButton) {
            activity.showCancelSheet();
        }
    }

    public static void show(BaseActivity baseActivity) {
        FragmentNavigator.showFragment(baseActivity, BankTransferLandingFragment.class, null);
    }

    public static void dismiss(BaseActivity baseActivity) {
        FragmentNavigator.removeFragment(baseActivity, BankTransferLandingFragment.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timing event started in onActivityCreated.
        Analytics.endEvent("TS_Bank transfer landing screen");
    }
}
