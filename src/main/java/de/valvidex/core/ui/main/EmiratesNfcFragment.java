/*
 * Shows a popup that asks the user to turn NFC on, with a cancel button and a button that opens
 * the system NFC settings. The static show, find and dismiss methods let an activity place, look
 * up and remove the popup through FragmentNavigator by its class. Both buttons go through
 * handleNfcResult, which casts the host to the NFC activity type this popup is built for. Cancel
 * hands over to the activity's back handling. Settings removes the popup, sets the activity's
 * pendingRestart flag and then launches the settings screen.
 */
package de.valvidex.core.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

public class EmiratesNfcFragment extends Fragment {

    private final String tag = EmiratesNfcFragment.class.getSimpleName();

    public static EmiratesNfcFragment find(BaseActivity activity) {
        return (EmiratesNfcFragment) FragmentNavigator.findFragment(activity, EmiratesNfcFragment.class);
    }

    // Closes the popup when the user goes to the NFC settings, otherwise leaves the screen.
    private void handleNfcResult(boolean openSettings) {
        // Precondition: the host must be the NFC activity type, or this cast throws
        // ClassCastException.
        IDnowEmiratesNfcActivity activity = (IDnowEmiratesNfcActivity) requireActivity();
        if (openSettings) {
            FragmentNavigator.removeFragment(activity, EmiratesNfcFragment.class);
            // Only the settings path sets pendingRestart; the cancel path leaves the flag
            // unchanged.
            activity.pendingRestart = true;
            return;
        }
        activity.onBackPressed();
    }

    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, EmiratesNfcFragment.class);
    }

    public static void show(BaseActivity activity, int containerId) {
        // Replaces whatever fragment occupies containerId with a new popup instance.
        FragmentNavigator.replaceFragment(activity, containerId, EmiratesNfcFragment.class, null, 0, 0);
    }

    private void onCancelClicked(View view) {
        handleNfcResult(false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView titleText = view.findViewById(ResourceIds.popupTitle);
        // Each text is looked up by key, with an English text passed as the fallback argument.
        titleText.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.title", "Turn ON NFC"));
        TextView messageText = view.findViewById(ResourceIds.popupMessage);
        messageText.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.message", "In order to proceed the identification, we require that NFC to be enabled."));
        TextView cancelButton = view.findViewById(ResourceIds.popupCancelButton);
        cancelButton.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.cancelButton", "Cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmiratesNfcFragment.this.onCancelClicked(view);
            }
        });
        TextView settingsButton = view.findViewById(ResourceIds.popupOkButton);
        settingsButton.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.OKbutton", "Settings"));
        // Only the settings button gets the primary theme color, which sets it apart as the main
        // action.
        settingsButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmiratesNfcFragment.this.onSettingsClicked(view);
            }
        });
        IDnowCommonUtils.applyTypeface(getContext(), titleText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), messageText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), cancelButton, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), settingsButton, "regular");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.nfcPopupFragment, viewGroup, false);
    }

    private void onSettingsClicked(View view) {
        handleNfcResult(true);
        // handleNfcResult runs first, so the popup is already removed and pendingRestart is set
        // before the system NFC settings activity starts.
        startActivity(new Intent("android.settings.NFC_SETTINGS"));
    }
}
