/*
 * Enables the fragment's submit button only while the trimmed input is exactly six characters
 * long; afterTextChanged does the only work, and the other two callbacks are empty.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

class OtpTextWatcher implements TextWatcher {
    final OtpEntryFragment fragment;

    OtpTextWatcher(OtpEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String otp = s.toString().trim();
        fragment.submitButton.setEnabled(otp.length() == 6);
    }
}
