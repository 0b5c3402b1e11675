/*
 * Updates the header controls of IdSelectionFragment when the pager changes page. Page 0 restores
 * the enabled flag, an editable empty search field and the select-country label, and clears the
 * selected code. Page 1 shows the disabled flag and locks the field to the chosen country's name.
 */
package de.valvidex.core.ui.main;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import de.valvidex.core.util.Localization;
import de.valvidex.render.DrawableIds;

final class PagePositionListener implements ViewPager.OnPageChangeListener {

    final IdSelectionFragment fragment;

    PagePositionListener(IdSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        if (position == 0) {
            this.fragment.setFlagDrawable(ContextCompat.getDrawable(fragment.requireContext(), DrawableIds.flagEnabled));
            this.fragment.countryInput.setEnabled(true);
            // Clearing the text also fires CountrySearchWatcher, which drops any selection and
            // refilters with an empty query.
            this.fragment.countryInput.setText("");
            this.fragment.countryLabel.setText(Localization.getLocalizedName("idnow.platform.classification.idselection.select.issuing.country"));
            // Reset to empty rather than null, so a stale code cannot reach the host after going
            // back.
            this.fragment.selectedCountryCode = "";
        } else {
            this.fragment.setFlagDrawable(ContextCompat.getDrawable(fragment.requireContext(), DrawableIds.flagDisabled));
            this.fragment.countryInput.setEnabled(false);
            this.fragment.countryInput.setText(this.fragment.selectedCountryName);
            this.fragment.countryLabel.setText(Localization.getLocalizedName("idnow.platform.classification.idselection.issuing.country"));
        }
    }
}
