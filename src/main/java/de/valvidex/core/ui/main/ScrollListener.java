/*
 * Pairs with LayoutListener on the OCR result screen: that class sets the buttons from the first
 * layout, while this one only ever enables them, never disables them.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Enables the buttons once the list cannot scroll down any further.
final class ScrollListener extends RecyclerView.OnScrollListener {
    final OcrResultFragment fragment;
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Tested on every scroll state change, not only when scrolling stops, so reaching the
        // bottom during a fling also enables both buttons.
        if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (fragment.retryButton != null)
                            fragment.retryButton.setEnabled(true);
                        if (fragment.continueButton != null)
                            fragment.continueButton.setEnabled(true);
                    }
                });
            }
        }
    }
    ScrollListener(OcrResultFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
