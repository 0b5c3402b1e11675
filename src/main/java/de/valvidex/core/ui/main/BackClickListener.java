/*
 * Click handler on the flag view that moves the ID selection pager from the document type page (1)
 * back to the country page (0).
 */
package de.valvidex.core.ui.main;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final IdSelectionFragment fragment;

    BackClickListener(IdSelectionFragment idSelectionFragment) {
        this.fragment = idSelectionFragment;
    }
    @Override
    public final void onClick(View view) {
        if (fragment.viewPager.getCurrentItem() == 1) {
            fragment.viewPager.setCurrentItem(0);
        }
    }
}
