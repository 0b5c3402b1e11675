package de.valvidex.core.ui.main;

import android.view.View;

/**
 * Deliberately does nothing. Background taps neither close the popup nor pass through.
 */
final class OutsideClickListener implements View.OnClickListener {

    final AbortPopupFragment fragment;

    OutsideClickListener(AbortPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Intentionally empty: swallows clicks on the popup background.
    }
}
