/*
 * Handles the terms Cancel button. It deletes cached font files, cancels the ident with a fixed
 * terms-denied reason, reports a CANCELLED result carrying the same reason, and then closes the
 * terms screen.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.store.FontCache;

final class DenyClickListener implements View.OnClickListener {
    final IDnowQesTermsActivity activity;

    @Override
    public final void onClick(View v) {
        FontCache.deleteFontFiles();
        IDnowOrchestrator.getInstance().cancelIdent("USER_CANCELLATION_TERMS_DENIED");
        IDnowOrchestrator.getInstance().finishWithResult(
                new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, "USER_CANCELLATION_TERMS_DENIED"));
        activity.finish();
    }

    DenyClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }
}
