/*
 * Checks a resources response and either applies it or retries. A response with at least 60
 * messages is applied to the app-wide config, then its fonts are downloaded in parallel, or the
 * config step starts at once when there are none. Too few messages move the orchestrator's attempt
 * counter from 0 toward 2, and each retry sends a new request through fetchResources with a new
 * callback. A null or error response reports identStartError.
 */
package de.valvidex.core;

import android.content.Context;

import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.network.NetworkCalls;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.StringIds;

import java.util.List;
import java.util.Locale;

final class ResourcesCallback extends IDnowOrchestrator.OrchestratorCallback<IDnowResources> {
    final IDnowOrchestrator orchestrator;
    final String sessionKey;

    @Override
    public final void onSuccess(IDnowResources resultData) {
        if (ValueChecks.isNotNull(resultData)) {
            // A usable response has at least 60 messages. On the English attempt, a shorter or
            // missing list is final. Example: 45 messages trigger a retry in the device language
            // in attempt 0, a retry with "en" in attempt 1, and a failure in attempt 2.
            if (this.orchestrator.resourcesAttempt == 2 && (resultData.getMessages() == null || resultData.getMessages().size() < 60)) {
                this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, "Cannot get resources!"));
                Analytics.recordEvent("Ident Start Failure", "Cannot get resources!");
            } else if (ValueChecks.isNotNull(resultData.getMessages()) && resultData.getMessages().size() >= 60) {
                IDnowOrchestrator.applyResources(resultData);
                List<String> fonts = resultData.getFonts();
                // With an empty or missing font list there is nothing to wait for, so the chain
                // continues with the configuration downloads.
                if (ValueChecks.isEmptyCollection(fonts)) {
                    this.orchestrator.downloadEmiratesConfigs();
                    return;
                }

                // Each callback gets the full list so it can compare its size with the shared
                // downloaded count. Fonts are requested with the orchestrator's session key.
                for (String fontName : fonts) {
                    FontDownloadCallback responseCallback = new FontDownloadCallback(this.orchestrator,
                            fontName, fonts);
                    NetworkCalls.enqueueCall(ServerEnvironment.createCustomizationInterface()
                                    .getFont(this.orchestrator.sessionKey, fontName),
                            responseCallback);
                }
            } else {
                // Not enough messages: retry with the device language, then with English
                if (this.orchestrator.resourcesAttempt == 0) {
                    this.orchestrator.resourcesAttempt = 1;
                    String language = Locale.getDefault().getLanguage();
                    this.orchestrator.fetchResources(language, this.sessionKey);
                } else {
                    // Only attempt 1 reaches this branch, because attempt 2 with too few messages
                    // has already failed above.
                    this.orchestrator.resourcesAttempt = 2;
                    this.orchestrator.fetchResources("en", this.sessionKey);
                }
            }
        } else {
            // A null body ends the start without any retry, whatever the attempt.
            Context context = IDnowOrchestrator.getAppContext();
            if (context != null) {
                this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                        context.getResources().getString(StringIds.identStartError)));
                Analytics.recordEvent("Ident Start Failure", "Ident start failure");
            }
        }

    }

    /**
     * Error responses are not retried either, and the attempt counter stays where it is.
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

    ResourcesCallback(IDnowOrchestrator orchestrator, String sessionKey) {
        orchestrator.super();
        this.orchestrator = orchestrator;
        this.sessionKey = sessionKey;
    }
}
