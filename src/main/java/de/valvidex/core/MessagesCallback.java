/*
 * Ends the start when auto ident is off: the asset messages are fetched only to report an error. A
 * non-null response sends its wrong-SDK message as both the ERROR result and the analytics event.
 * A null response or an error response sends identStartError when an app context exists.
 */
package de.valvidex.core;

import android.content.Context;

import de.valvidex.core.data.rest.IDnowMessagesResponse;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.StringIds;

final class MessagesCallback extends IDnowOrchestrator.OrchestratorCallback<IDnowMessagesResponse> {
    final IDnowOrchestrator orchestrator;

    @Override
    public final void onSuccess(IDnowMessagesResponse messagesResult) {
        // Every outcome here is an ERROR result; only the text differs.
        if (ValueChecks.isNotNull(messagesResult)) {
            String message = messagesResult.getWrongSdkMessage();
            this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, message));
            Analytics.recordEvent("Ident Start Failure", message);
        } else {
            Context context = IDnowOrchestrator.getAppContext();
            if (context != null) {
                this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                        context.getResources().getString(StringIds.identStartError)));
                Analytics.recordEvent("Ident Start Failure", "Ident start failure");
            }
        }

    }

    /**
     * The server's error text goes to analytics only, while the listener receives the generic
     * identStartError.
     */
    @Override
    public final void onError(String errorMsg) {
        Context context = IDnowOrchestrator.getAppContext();
        if (context != null) {
            this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                    context.getResources().getString(StringIds.identStartError)));
            Analytics.recordEvent("Ident Start Failure", errorMsg);
        }
    }

    MessagesCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }
}
