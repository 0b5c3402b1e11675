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

/**
 * Popup asking the user to turn on NFC. Settings opens the system NFC settings; Cancel leaves the
 * screen.
 */
public class EmiratesNfcFragment extends Fragment {

    private final String tag = EmiratesNfcFragment.class.getSimpleName();

    public static EmiratesNfcFragment find(BaseActivity f) {
        return (EmiratesNfcFragment) FragmentNavigator.findFragment(f, EmiratesNfcFragment.class);
    }

    // Closes the popup when the user goes to the NFC settings, otherwise leaves the screen.
    private void handleNfcResult(boolean z) {
        // requireActivity throws if the fragment is detached. The cast assumes the host is the NFC
        // activity.
        IDnowEmiratesNfcActivity iDnowEmiratesNfcActivity = (IDnowEmiratesNfcActivity) requireActivity();
        if (z) {
            // The popup is removed before the user leaves, so it is gone on return, and the host's
            // pendingRestart flag is set.
            FragmentNavigator.removeFragment(iDnowEmiratesNfcActivity, EmiratesNfcFragment.class);
            iDnowEmiratesNfcActivity.pendingRestart = true;
            return;
        }
        // Cancel behaves like pressing back on the host.
        iDnowEmiratesNfcActivity.onBackPressed();
    }

    public static void dismiss(BaseActivity f) {
        FragmentNavigator.removeFragment(f, EmiratesNfcFragment.class);
    }

    public static void show(BaseActivity f, int containerId) {
        // Replaces whatever fragment occupies containerId instead of adding on top of it.
        FragmentNavigator.replaceFragment(f, containerId, EmiratesNfcFragment.class, null, 0, 0);
    }

    private void onCancelClicked(View view) {
        handleNfcResult(false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView textView = (TextView) view.findViewById(ResourceIds.popupTitle);
        textView.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.title", "Turn ON NFC"));
        TextView textView2 = (TextView) view.findViewById(ResourceIds.popupMessage);
        textView2.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.message", "In order to proceed the identification, we require that NFC to be enabled."));
        TextView textView3 = (TextView) view.findViewById(ResourceIds.popupCancelButton);
        textView3.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.cancelButton", "Cancel"));
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmiratesNfcFragment.this.onCancelClicked(view);
            }
        });
        TextView textView4 = (TextView) view.findViewById(ResourceIds.popupOkButton);
        textView4.setText(Localization.lookup("idnow.platform.nfc.uae.nfcPopup.OKbutton", "Settings"));
        // Only the Settings button uses the primary color, marking it as the main action.
        textView4.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmiratesNfcFragment.this.onSettingsClicked(view);
            }
        });
        IDnowCommonUtils.applyTypeface(getContext(), textView, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), textView2, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), textView3, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), textView4, "regular");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.nfcPopupFragment, viewGroup, false);
    }

    private void onSettingsClicked(View view) {
        handleNfcResult(true);
        // The popup is removed and the host flag set before the system NFC settings screen is
        // started with this action.
        startActivity(new Intent("android.settings.NFC_SETTINGS"));
    }
}
