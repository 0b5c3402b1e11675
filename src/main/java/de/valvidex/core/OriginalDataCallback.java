/*
 * Handles the QES original data that startFlow fetches when a signing flow is set. It stores the
 * signer's full name, then opens either the name confirmation screen or whatever showNextScreen
 * picks, depending on the name-confirm setting and the signing flow. A null or error response
 * reports identStartError when an app context exists.
 */
package de.valvidex.core;

import android.content.Context;

import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.StringIds;

final class OriginalDataCallback extends IDnowOrchestrator.OrchestratorCallback<IDnowOriginalData> {
    final IDnowOrchestrator orchestrator;

    @Override
    public final void onSuccess(IDnowOriginalData response) {
        if (ValueChecks.isNotNull(response)) {
            String signingFlow;
            // The signer name is stored on every successful response, whichever screen follows.
            SessionConfigHolder.getInstance().signerName = response.getFullname();
            signingFlow = SessionConfigHolder.getInstance().signingFlow;
            Boolean nameConfirmScreen = AppConfig.getInstance().nameConfirmScreen;
            // A missing setting counts as on, so only an explicit false skips the confirmation
            // screen.
            boolean nameConfirmation = nameConfirmScreen == null || nameConfirmScreen;

            if (!nameConfirmation) {
                this.orchestrator.showNextScreen();
            } else {
                // The signing flow is non-empty here, because startFlow fetches original data only
                // in that case. Example: "CONTRACT" opens name confirmation, while any other
                // value, such as an unknown flow, goes to the privacy or ident screen.
                switch (signingFlow) {
                    case "QES_ONLY":
                        Analytics.logEvent("QES only flow started");
                        this.orchestrator.startQesNameConfirmActivity();
                        break;
                    case "CONTRACT":
                        Analytics.logEvent("QES contract flow started");
                        this.orchestrator.startQesNameConfirmActivity();
                        break;
                    default:
                        this.orchestrator.showNextScreen();
                }

            }
        } else {
            // A null body ends the start; no screen is opened.
            Context context = IDnowOrchestrator.getAppContext();
            if (context != null) {
                this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                        context.getResources().getString(StringIds.identStartError)));
                Analytics.recordEvent("Ident Start Failure", "Ident start failure");
            }
        }

    }

    @Override
    public final void onError(String errorMsg) {
        Context context = IDnowOrchestrator.getAppContext();
        if (context != null) {
            this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                    context.getResources().getString(StringIds.identStartError)));
            Analytics.recordEvent("Ident Start Failure", errorMsg);
        }
    }

    OriginalDataCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }
}
