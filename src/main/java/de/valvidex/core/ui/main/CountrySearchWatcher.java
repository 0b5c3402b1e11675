/*
 * Filters the country list as the user types in the search field, but only while the pager shows
 * the country page.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

final class CountrySearchWatcher implements TextWatcher {

    final IdSelectionFragment fragment;

    CountrySearchWatcher(IdSelectionFragment idSelectionFragment) {
        this.fragment = idSelectionFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Setting the chosen country's name on page 1 also fires this watcher, and this check
        // keeps that from filtering the list.
        if (fragment.viewPager.getCurrentItem() == 0) {
            DocumentListFragment countryList = fragment.pagerAdapter.countryListFragment;
            CountryAdapter listAdapter = countryList.adapter;
            // Nothing is filtered while the list fragment has no adapter.
            if (listAdapter != null) {
                // clear the current selection before filtering
                if (listAdapter.selectedPosition != -1) {
                    // -1 marks no selection, because the old position would point at a different
                    // row once the list is filtered.
                    listAdapter.selectedPosition = -1;
                    listAdapter.notifyDataSetChanged();
                }
                countryList.adapter.getFilter().filter(editable);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
