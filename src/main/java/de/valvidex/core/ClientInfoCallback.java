/*
 * Handles the client info response that opens the start-up chain. A non-null result is stored on
 * the orchestrator and in SessionConfigHolder, and its client setting picks the branch. With auto
 * ident on, the per-start counters and guards are reset and the start-ident call is queued,
 * answered by StartIdentCallback. With auto ident off, asset messages are fetched and
 * MessagesCallback ends the start with an error result. A null result or an error response reports
 * identStartError to the result listener.
 */
package de.valvidex.core;

import android.content.Context;

import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowClientInfoSetting;
import de.valvidex.core.data.rest.StartBodyRequest;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.NetworkCalls;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.StringIds;

final class ClientInfoCallback extends IDnowOrchestrator.OrchestratorCallback<IDnowClientInfo> {
    final IDnowOrchestrator orchestrator;
    /**
     * When TRUE, the start request is marked as a routed session; it is unboxed where it is read,
     * so it must not be null.
     */
    final Boolean routedSession;

    @Override
    public final void onSuccess(IDnowClientInfo result) {
        if (ValueChecks.isNotNull(result)) {
            this.orchestrator.clientInfo = result;
            SessionConfigHolder.getInstance().clientInfo = this.orchestrator.clientInfo;
            this.orchestrator.clientShortname = result.getShortname();
            IDnowClientInfoSetting setting = result.getClientSetting();
            // Auto ident is false when the client setting is missing, so a response without
            // settings takes the asset-messages branch.
            this.orchestrator.autoIdent = ValueChecks.isNotNull(setting) && setting.isAutoIdent();

            // Cleared first so a signing flow from an earlier start cannot survive. It is set
            // again only when the setting, its data and its autoident data are all present, and
            // startFlow later reads it to choose between the screens and the QES path.
            SessionConfigHolder.getInstance().signingFlow = null;
            if (ValueChecks.isNotNull(setting) && ValueChecks.isNotNull(setting.getIDnowData()) && ValueChecks.isNotNull(setting.getIDnowData().getAutoidentData())) {
                SessionConfigHolder.getInstance().signingFlow = setting.getIDnowData().getAutoidentData().getSigningFlow();
            }

            // Without a setting, customLog keeps whatever value it already had.
            if (ValueChecks.isNotNull(setting)) {
                SessionConfigHolder.getInstance().customLog = setting.getCustomLog();
            }

            // These resets reopen the once-per-start guards for fonts, config downloads and
            // startFlow. Without them, a second start would skip downloadEmiratesConfigs, never
            // match the font count, or never show a screen.
            if (this.orchestrator.autoIdent) {
                this.orchestrator.downloadedFontCount = 0;
                this.orchestrator.emiratesConfigRequested = false;
                this.orchestrator.flowStarted.set(false);
                this.orchestrator.configFailed.set(false);
                this.orchestrator.configDownloadCount.set(0);
                StartBodyRequest startBody = new StartBodyRequest();
                startBody.setToken(IDnowOrchestrator.config.token);
                startBody.setClientInfo(IDnowCommonUtils.buildClientInfo(this.orchestrator.activity));

                if (this.routedSession) {
                    startBody.setRoutedSession(Boolean.TRUE);
                }

                IDnowOrchestrator.lastStartTime = System.currentTimeMillis();
                StartIdentCallback callback = new StartIdentCallback(this.orchestrator);
                NetworkCalls.enqueueCall(ServerEnvironment.createRestInterface()
                                .startIdent(startBody, IDnowOrchestrator.config.token, this.orchestrator.clientShortname),
                        callback);
            } else {
                MessagesCallback messagesCallback = new MessagesCallback(this.orchestrator);
                NetworkCalls.enqueueCall(ServerEnvironment.createRestInterface()
                                .getAssetMessages(),
                        messagesCallback);
            }
        } else {
            // A null client info is reported only when an app context exists, because the message
            // text comes from its resources.
            Context context = IDnowOrchestrator.getAppContext();
            if (context != null) {
                this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                        context.getResources().getString(StringIds.identStartError)));
                Analytics.recordEvent("Ident Start Failure", "Ident start failure");
            }
        }

    }

    /**
     * Unlike the null-result branch, the analytics event is recorded even without a context, and
     * it carries the server's error text.
     */
    @Override
    public final void onError(String errorMsg) {
        Context context = IDnowOrchestrator.getAppContext();
        if (context != null) {
            this.orchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                    context.getResources().getString(StringIds.identStartError)));
        }

        Analytics.recordEvent("Ident Start Failure", errorMsg);
    }

    ClientInfoCallback(IDnowOrchestrator orchestrator, Boolean routedSession) {
        orchestrator.super();
        this.orchestrator = orchestrator;
        this.routedSession = routedSession;
    }
}
