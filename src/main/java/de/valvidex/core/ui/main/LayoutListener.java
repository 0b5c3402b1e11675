/*
 * Works with ScrollListener on the OCR result screen's retry and continue buttons: this class sets
 * their state once, from the first layout, and the null checks cover buttons already cleared by
 * onDestroyView.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.view.ViewTreeObserver;

// After the first layout, enables the buttons only if the whole list is already visible.
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
     final OcrResultFragment fragment;
    @Override
    public final void onGlobalLayout() {
        // Removed at once, so the check runs for the first layout pass only.
        fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // True when the list cannot scroll down; for example, three short rows in a tall list give
        // true, so both buttons start enabled.
        final boolean enabled = !fragment.recyclerView.canScrollVertically(View.FOCUS_DOWN);
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (fragment.retryButton != null) fragment.retryButton.setEnabled(enabled);
                    if (fragment.continueButton != null) fragment.continueButton.setEnabled(enabled);
                }
            });
        }
    }
   LayoutListener(OcrResultFragment fragment) {
        this.fragment = fragment;
    }
}
