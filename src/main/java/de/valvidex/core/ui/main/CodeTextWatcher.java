/*
 * Watches the verification code field and enables the sign button only when the trimmed text is
 * exactly six characters long, storing that text as the session's verification code; any other
 * length disables the button.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.util.Analytics;

final class CodeTextWatcher implements TextWatcher {

    final CodeEntryFragment fragment;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means surrounding spaces do not count, so " 123456 " passes; only the length is
        // checked, not whether the characters are digits.
        String code = s.toString().trim();
        if (code.length() == 6) {
            SessionConfigHolder.getInstance().verificationCode = code;
            Analytics.logEvent("Code entered");
            this.fragment.signButton.setEnabled(true);
        } else {
            this.fragment.signButton.setEnabled(false);
        }
    }

    CodeTextWatcher(CodeEntryFragment fragment) {
        this.fragment = fragment;
    }
}
