/*
 * Click handler for the intro screen's full-screen touch layer; it consumes taps without acting on
 * them.
 */
package de.valvidex.core.ui.main;

import android.view.View;

final class IntroEmptyClickListener implements View.OnClickListener {

    final de.valvidex.core.ui.main.IntroFragment2 fragment;

    IntroEmptyClickListener(de.valvidex.core.ui.main.IntroFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // ignore
    }
}
