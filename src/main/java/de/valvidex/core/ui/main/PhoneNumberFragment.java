/*
 * Collects and confirms the phone number used for the signing step. On start it reads the stored
 * number from SessionConfigHolder, splits off its dial prefix and preselects the matching country
 * in the spinner; picking another country replaces the prefix and ISO code. The confirm button is
 * enabled only while connected and the number field is not blank, and this is rechecked on resume,
 * on every edit through PhoneNumberWatcher and on connection changes. Confirming in a dialog
 * writes prefix, number and ISO code to SessionConfigHolder and asks the host to retry the mobile
 * number input state.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.Country;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

/**
 * One click listener serves both the confirm and the close button, and onClick tells them apart by
 * view id.
 */
public class PhoneNumberFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static void show(BaseActivity parent) {
        FragmentNavigator.showFragment(parent, PhoneNumberFragment.class, null);
    }

    public static void hide(BaseActivity parent) {
        FragmentNavigator.removeFragment(parent, PhoneNumberFragment.class);
    }

    private AppCompatSpinner countrySpinner;
    private EditText prefixField, phoneNumberField;
    private IDnowPrimaryButton confirmButton;

    /**
     * Blank means no prefix could be taken from the stored number and no country has been picked
     * yet.
     */
    private String dialPrefix;
    /**
     * Stored in the session together with the number on confirm.
     */
    private String countryIsoCode;
    private TextView headerText;
    private TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(LayoutIds.confirmNumberFragment, container, false);
        headerText = view.findViewById(ResourceIds.headerText);
        IDnowCommonUtils.applyTypeface(getContext(),headerText,"regular");
        messageText = view.findViewById(ResourceIds.messageText);
        IDnowCommonUtils.applyTypeface(getContext(),messageText,"regular");
        // bind the spinner
        countrySpinner = view.findViewById(ResourceIds.countrySpinner);
        CountrySpinnerAdapter countryAdapter = new CountrySpinnerAdapter(getContext());
        countrySpinner.setAdapter(countryAdapter);
        // Spinner changes drive dialPrefix and countryIsoCode through onItemSelected.
        countrySpinner.setOnItemSelectedListener(this);

        // bind the prefix
        prefixField = view.findViewById(ResourceIds.prefixField);
        IDnowCommonUtils.applyTypeface(getContext(),prefixField,"regular");
        // bind the number field
        phoneNumberField = view.findViewById(ResourceIds.phoneNumberField);
        IDnowCommonUtils.applyTypeface(getContext(),phoneNumberField,"regular");
        // Each edit rechecks whether the confirm button may be enabled.
        phoneNumberField.addTextChangedListener(new PhoneNumberWatcher(this));

        // bind the confirm button
        confirmButton = view.findViewById(ResourceIds.confirmButton);
        confirmButton.setOnClickListener(this);
        LottieAnimationView closeButton = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeButton,"animation_close.json",RawResources.closeAnimation);
        LottieHelper.applyColorFilter(closeButton,"disabledState",ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //set invariant localized/theme based strings
        headerText.setText(Localization.lookup("idnow.platform.qes.contract.confirmNumber.header","Confirm number"));
        messageText.setText(Localization.lookup("idnow.platform.qes.contract.confirmNumber.message","To start the signing process, please enter or confirm your phone number for receiving the signing code."));

        String existingPhoneNumber = SessionConfigHolder.getInstance().phoneNumber;
        // The stored number's prefix becomes dialPrefix. It is shown in the prefix field and also
        // used as the key for finding the country index.
        this.dialPrefix = Country.extractPrefix(existingPhoneNumber);
        prefixField.setText(this.dialPrefix);

        // The index is computed before the blank check because the ISO code below uses it in both
        // branches.
        final int indexOfCountry = Country.findCountryIndex(this.dialPrefix);
        if (ValueChecks.isBlank(existingPhoneNumber)) {
            // With no stored number the spinner shows entry 0, which onItemSelected ignores, so
            // prefix and ISO code keep the values derived here.
            countrySpinner.setSelection(0);
        } else {
            // Drops as many leading characters as the prefix has: with a 3-character prefix, the
            // characters from index 3 on go into the number field.
            String existingPhoneNumberWithoutPrefix = existingPhoneNumber.substring(this.dialPrefix.length());
            phoneNumberField.setText(existingPhoneNumberWithoutPrefix);
            // onItemSelected ignores position 0, so country index i is selected at spinner
            // position i + 1.
            countrySpinner.setSelection(indexOfCountry + 1);
        }
        // Uses the same index to read the ISO code from the static country array.
        countryIsoCode = CountrySpinnerAdapter.countries[indexOfCountry].isoCode;
        confirmButton.setText(Localization.lookup("idnow.platform.qes.contract.confirmNumber.confirmButton","Confirm"));

        // Assigning the host's field replaces any listener an earlier screen installed.
        Activity hostActivity = getActivity();
        ((IDnowActivity) hostActivity).connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                // Reconnecting enables the button only if the number field is not blank.
                updateConfirmButton(true);
            }

            // On disconnect the button is disabled and a no-connection error dialog is shown.
            @Override
            public void onDisconnected() {
                updateConfirmButton(false);
                ((IDnowActivity)hostActivity).showErrorDialog(hostActivity.getString(StringIds.noConnectionMessage));
            }
        };
        // startEvent here pairs with endEvent in onDestroy to time the screen.
        Analytics.logEvent("Confirm number screen shown");
        Analytics.startEvent("TS_Confirm name Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on resume because connectivity may have changed while the fragment was paused.
        updateConfirmButton(IDnowCommonUtils.isNetworkConnected(getContext()));
    }

    /**
     * Package-private for PhoneNumberWatcher; the null checks cover calls made before onCreateView
     * binds the views. Input is trimmed, so a field holding only spaces has length 0 and keeps the
     * button disabled.
     */
    final void updateConfirmButton(boolean connectionState) {
        if ((confirmButton != null) && (phoneNumberField != null)) {
            if (connectionState && (phoneNumberField.getText().toString().trim().length() != 0))
                confirmButton.setEnabled(true);
            else confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a country entry and leaves prefix and ISO code unchanged.
        if (position == 0) return;
        // remember the selected country's dial prefix and iso code
        Country country = (Country) parent.getItemAtPosition(position - 1);
        countryIsoCode = country.isoCode;
        dialPrefix = country.dialPrefix;
        // fill the prefix to the field
        prefixField.setText(dialPrefix);
        Analytics.logEvent("Confirm number_Country Picker clicked");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        final IDnowActivity host = (IDnowActivity)getActivity();
        // A blank prefix shows an error instead of the confirmation dialog.
        if (view.getId() == ResourceIds.confirmButton) {
            // A blank dialPrefix means no prefix was extracted and no country has been picked
            // yet.
            if (ValueChecks.isBlank(this.dialPrefix)) {
                host.showErrorDialog(Localization.lookup("idnow.platform.qes.contract.confirmNumber.alert.chooseCountry.message","Please pick your country first!"));
            } else {
                // Trimmed so that both the dialog title and the stored number carry no surrounding
                // spaces.
                final String phoneNumber = phoneNumberField.getText().toString().trim();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host);
                // The title shows the prefix and the number joined by a space for the user to
                // check.
                dialogBuilder.setTitle(this.dialPrefix + " " + phoneNumber)
                        .setMessage(Localization.lookup("idnow.platform.qes.contract.confirmNumber.alert.message","Please confirm this phone number is correct."))
                        .setPositiveButton(Localization.lookup("idnow.platform.qes.contract.confirmNumber.alert.confirm","Confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Analytics.logEvent("Confirm number_Confirm Button");
                                // The values are written only on the positive button, while Cancel
                                // just dismisses. dialPrefix and countryIsoCode are read when
                                // Confirm is clicked, but phoneNumber was captured when the dialog
                                // opened.
                                SessionConfigHolder.getInstance().phonePrefix = dialPrefix;
                                SessionConfigHolder.getInstance().phoneNumberWithoutPrefix = phoneNumber;
                                SessionConfigHolder.getInstance().phoneCountryIsoCode = countryIsoCode;
                                // The retry comes after the three values are stored, so the host's
                                // next state can read them.
                                host.retryState(SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
                            }
                        })
                        .setNegativeButton(Localization.lookup("idnow.platform.qes.contract.confirmNumber.alert.cancel","Cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
        } else if (view.getId() == ResourceIds.closeButton) {
            // The close button opens the host's cancel sheet instead of leaving directly.
            host.showCancelSheet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the event started in onActivityCreated.
        Analytics.endEvent("TS_Confirm name Screen");
    }

}
