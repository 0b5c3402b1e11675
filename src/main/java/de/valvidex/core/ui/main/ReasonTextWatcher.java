/*
 * Copies each edit of the free-text reason field into the fragment's reasonText and rechecks
 * submit, so typing non-blank text into the "other" field can enable it.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

final class ReasonTextWatcher implements TextWatcher {
     final AbortReasonFragment fragment;
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public final void afterTextChanged(Editable editable) {
        fragment.reasonText = String.valueOf(editable);
        fragment.updateSubmitState();
    }
    ReasonTextWatcher(AbortReasonFragment fragment) {
        this.fragment = fragment;
    }
}
