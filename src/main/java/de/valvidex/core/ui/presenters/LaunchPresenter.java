/*
 * Cleans up the orchestrator's session, then puts the progress view into exactly one state chosen
 * from the app configuration.
 */
package de.valvidex.core.ui.presenters;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.viewinterface.ProgressView;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.ValueChecks;

public final class LaunchPresenter {
    private final ProgressView view;

    public LaunchPresenter(ProgressView progressView) {
        view = progressView;
    }

    public final void start() {
        IDnowOrchestrator.getInstance().cleanup();
        boolean show = AppConfig.getInstance().isFinishScreenEnabled();
        String msg   = AppConfig.getInstance().message;
        // An enabled finish screen takes precedence. A configured message shows as an error only
        // when the finish screen is off, and a blank message just hides progress.
        if (show) {
            view.showProgress();
        } else if (!ValueChecks.isBlank(msg)) {
            view.showError(msg);
        } else {
            view.hideProgress();
        }
    }
}
