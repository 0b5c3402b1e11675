/*
 * Handles the button on the unsuccessful finish screen. It holds its fragment and reaches the
 * activity only at click time. The result text comes from the localization key
 * idnow.platform.finish.unsuccessful, resolved on each click.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.util.Localization;

/**
 * Reports an ERROR result to the orchestrator, then finishes the host activity. The fragment must
 * still be attached when clicked, or getActivity() is null.
 */
final class UnsuccessfulFinishClickListener implements View.OnClickListener {

    final UnsuccessfulFinishFragment fragment;

    @Override
    public final void onClick(View v) {
        IDnowOrchestrator.getInstance().finishWithResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, Localization.getLocalizedName("idnow.platform.finish.unsuccessful")));
        // Runs after finishWithResult, so the orchestrator holds the result before the activity
        // closes.
        fragment.getActivity().finish();
    }

    UnsuccessfulFinishClickListener(UnsuccessfulFinishFragment fragment) {
        this.fragment = fragment;
    }
}
