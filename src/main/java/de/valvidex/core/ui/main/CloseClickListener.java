/*
 * Click handler for the ID selection close button that opens the host's cancel sheet.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

final class CloseClickListener implements View.OnClickListener {

    final IdSelectionFragment fragment;

    CloseClickListener(IdSelectionFragment idSelectionFragment) {
        this.fragment = idSelectionFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity() returns null once the fragment is detached, so the instanceof check also
        // skips that case.
        if (activity instanceof IDnowActivity) {
            ((IDnowActivity) activity).showCancelSheet();
        }
    }

}
