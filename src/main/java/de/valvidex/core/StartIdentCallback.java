/*
 * Handles the start-ident response that ClientInfoCallback requests in the auto-ident branch. A
 * non-null response sets the session key, resets the resources attempt and requests resources in
 * the configured language, then stores the user's email and mobile number in SessionConfigHolder.
 * A null or error response reports identStartError when an app context exists.
 */
package de.valvidex.core;

import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.core.util.Analytics;
import de.valvidex.render.StringIds;

import android.content.Context;

final class StartIdentCallback extends IDnowOrchestrator.OrchestratorCallback<IDnowStartResponse> {
    final IDnowOrchestrator orchestrator;

    @Override
    public final void onSuccess(IDnowStartResponse startIdentData) {
        if (ValueChecks.isNotNull(startIdentData)) {
            // Saved on the orchestrator before the resources request, because the font, config and
            // original data downloads read the session key from there.
            this.orchestrator.sessionKey = startIdentData.getSessionKey();
            // Attempt 0 is the first of up to three resources attempts. ResourcesCallback moves to
            // attempt 1 (device language) and then attempt 2 (English).
            this.orchestrator.resourcesAttempt = 0;
            // A null configured language falls back to the device language inside fetchResources.
            this.orchestrator.fetchResources(IDnowOrchestrator.config.language, startIdentData.getSessionKey());
            SessionConfigHolder.getInstance().email = startIdentData.getEmail();
            SessionConfigHolder.getInstance().phoneNumber = startIdentData.getMobile();

        } else {
            // A null body is reported like an error response, and no resources request is made.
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

    StartIdentCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }
}
