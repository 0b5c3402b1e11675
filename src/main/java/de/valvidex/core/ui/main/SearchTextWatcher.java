/*
 * Filters the country list on every edit by passing the search field's whole current text to the
 * adapter's filter; the adapter exists before this watcher is attached in onCreateView.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    private final CountryPickerFragment fragment;
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public final void afterTextChanged(Editable editable) {
        fragment.adapter.getFilter().filter(editable);
    }
    SearchTextWatcher(CountryPickerFragment fragment) {
        this.fragment = fragment;
    }
}
