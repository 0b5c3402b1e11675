/*
 * Handles the close button of the OCR result screen: when the host is an IDnowActivity it logs the
 * click and opens that activity's cancel sheet; otherwise the click does nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;

final class CancelClickListener implements View.OnClickListener {
    final OcrResultFragment fragment;
    @Override
    public final void onClick(View view) {
        if (fragment.activity instanceof IDnowActivity) {
            Analytics.logEvent("OCR_Result_Cancel button");
            ((IDnowActivity) fragment.activity).showCancelSheet();
        }
    }
    CancelClickListener(OcrResultFragment fragment) {
        this.fragment = fragment;
    }
}
