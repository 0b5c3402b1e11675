package de.valvidex.core.ui.main;

import android.view.View;

// Consumes clicks on the loading overlay so they do not reach the views underneath.
final class ContainerClickListener implements View.OnClickListener {
    final OcrResultFragment fragment;
    /**
     * Empty on purpose: the listener makes the overlay clickable, so it takes the tap.
     */
    @Override
    public final void onClick(View view) {}
    ContainerClickListener(OcrResultFragment fragment) {
        this.fragment = fragment;
    }
}
