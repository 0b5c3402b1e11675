/*
 * Saves one downloaded font and moves on to the configuration downloads once every font in the
 * list is counted, or at once on an error; downloadEmiratesConfigs acts only once per start.
 */
package de.valvidex.core;

import java.util.List;

import okhttp3.ResponseBody;

final class FontDownloadCallback extends IDnowOrchestrator.OrchestratorCallback<ResponseBody> {
    final IDnowOrchestrator orchestrator;
    final String fontName;
    final List<String> fonts;

    @Override
    public final void onSuccess(ResponseBody fontBody) {
        IDnowOrchestrator.saveFont(fontBody, this.fontName);
        // The count rises whatever saveFont returns.
        orchestrator.downloadedFontCount++;
        if (this.fonts.size() == this.orchestrator.downloadedFontCount) {
            this.orchestrator.downloadEmiratesConfigs();
        }

    }

    @Override
    public final void onError(String errorMsg) {
        this.orchestrator.downloadEmiratesConfigs();
    }

    FontDownloadCallback(IDnowOrchestrator orchestrator, String fontName, List<String> fonts) {
        orchestrator.super();
        this.orchestrator = orchestrator;
        this.fontName = fontName;
        this.fonts = fonts;
    }
}
