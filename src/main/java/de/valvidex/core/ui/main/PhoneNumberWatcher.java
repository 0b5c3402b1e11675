/*
 * Text watcher on the phone number field that, after every change, reads the network state and
 * lets PhoneNumberFragment enable or disable the confirm button.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

import de.valvidex.core.util.IDnowCommonUtils;

final class PhoneNumberWatcher implements TextWatcher {

    final PhoneNumberFragment fragment;

    PhoneNumberWatcher(PhoneNumberFragment phoneNumberFragment) {
        this.fragment = phoneNumberFragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Connectivity is read afresh on each edit rather than taken from the last connection
        // event.
        fragment.updateConfirmButton(IDnowCommonUtils.isNetworkConnected(fragment.getContext()));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
