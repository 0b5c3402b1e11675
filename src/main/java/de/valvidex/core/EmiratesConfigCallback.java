/*
 * Saves one downloaded configuration file and tracks when the whole set has arrived. Each success
 * writes the body under its config name and increments the shared atomic counter, and when the
 * counter equals the number of ToolkitManager entries, startFlow runs. The first error of a start
 * sets configFailed and reports identStartError; later errors in the same start stay silent.
 */
package de.valvidex.core;

import android.content.Context;

import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.ToolkitManager;
import de.valvidex.render.StringIds;

import okhttp3.ResponseBody;

final class EmiratesConfigCallback extends IDnowOrchestrator.OrchestratorCallback<ResponseBody> {
    final IDnowOrchestrator orchestrator;
    final String configName;

    @Override
    public final void onSuccess(ResponseBody response) {
        ToolkitManager.writeFile(IDnowOrchestrator.getAppContext(),
                response.byteStream(), configName);
        int configCount = ToolkitManager.getInstance().entries.size();
        int downloadedCount = orchestrator.configDownloadCount.incrementAndGet();
        // Example: with 3 entries, only the success that brings the count to 3 calls startFlow, in
        // whatever order the responses arrive.
        if (configCount == downloadedCount) {
            orchestrator.startFlow();
        }

    }

    @Override
    public final void onError(String errorMsg) {
        if (!orchestrator.configFailed.get()) {
            orchestrator.configFailed.set(true);
            Context context = IDnowOrchestrator.getAppContext();
            if (context != null) {
                orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, context.getResources().getString(StringIds.identStartError)));
                Analytics.recordEvent("Ident Start Failure",
                        "Ident start failure. Cannot download configuration files.");
            }

        }
    }

    EmiratesConfigCallback(IDnowOrchestrator orchestrator, String configName) {
        orchestrator.super();
        this.orchestrator = orchestrator;
        this.configName = configName;
    }
}
