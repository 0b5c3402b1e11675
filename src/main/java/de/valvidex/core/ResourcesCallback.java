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

/**
 * Handles the resources response. It applies the response, retries in another language, or fails.
 */
final class ResourcesCallback extends IDnowOrchestrator.OrchestratorCallback {
    final IDnowOrchestrator orchestrator;
    final String sessionKey;

    @Override
    public final void onSuccess(Object o) {
        IDnowResources resultData = (IDnowResources) o;
        if (ValueChecks.isNotNull(resultData)) {
            // A usable response has at least 60 messages. On the English attempt, a shorter or
            // missing list is final. Example: 45 messages trigger a retry in the device language
            // in mode 0, a retry with "en" in mode 1, and a failure in mode 2.
            if (this.orchestrator.flowMode == 2 && (resultData.getMessages() == null || resultData.getMessages().size() < 60)) {
                this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, "Cannot get resources!"));
                Analytics.recordEvent("Ident Start Failure", "Cannot get resources!");
            } else if (ValueChecks.isNotNull(resultData.getMessages()) && resultData.getMessages().size() >= 60) {
                IDnowOrchestrator.applyResources(resultData);
                List fonts = resultData.getFonts();
                // With no fonts to fetch, the chain goes straight to the Emirates config step.
                if (ValueChecks.isEmptyCollection(fonts)) {
                    this.orchestrator.downloadEmiratesConfigs();
                    return;
                }

                // Queues one download per font. FontDownloadCallback continues the chain after the
                // last success or at the first error.
                for (Object o1 : fonts) {
                    String fontName = (String) o1;
                    String sessionKey = this.orchestrator.sessionKey;
                    FontDownloadCallback responseCallback = new FontDownloadCallback(this.orchestrator,
                            fontName, fonts);
                    NetworkCalls.enqueueCall(ServerEnvironment.createCustomizationInterface()
                                    .getFont(sessionKey, fontName),
                            responseCallback);
                }
            } else {
                // Not enough messages: retry with the device language, then with English
                if (this.orchestrator.flowMode == 0) {
                    String sessionKey = this.sessionKey;
                    this.orchestrator.flowMode = 1;
                    Locale.getDefault().getLanguage();
                    String language = Locale.getDefault().getLanguage();
                    this.orchestrator.fetchResources(language, sessionKey);
                } else {
                    // Only mode 1 reaches this branch, because mode 2 with too few messages has
                    // already failed above.
                    String sessionKey = this.sessionKey;
                    this.orchestrator.flowMode = 2;
                    this.orchestrator.fetchResources("en", sessionKey);
                }
            }
        } else {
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

    ResourcesCallback(IDnowOrchestrator orchestrator, String sessionKey) {
        orchestrator.super();
        this.orchestrator = orchestrator;
        this.sessionKey = sessionKey;
    }
}
