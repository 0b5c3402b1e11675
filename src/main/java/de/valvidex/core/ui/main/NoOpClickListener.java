package de.valvidex.core.ui.main;

import android.view.View;

// Consumes clicks so they do not reach the views underneath.
final class NoOpClickListener implements View.OnClickListener {
    final OcrResultFragment fragment;
    /**
     * Empty on purpose: setting a listener makes the view clickable, so it takes the tap.
     */
    @Override
    public final void onClick(View view) {}
    NoOpClickListener(OcrResultFragment fragment) {
        this.fragment = fragment;
    }
}
