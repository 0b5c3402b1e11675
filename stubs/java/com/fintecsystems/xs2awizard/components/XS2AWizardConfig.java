// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components;

import com.fintecsystems.xs2awizard.components.theme.support.XS2ASupportTheme;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Config of one wizard session. The callbacks stay reachable through the getters, so the
 * wizard's outcome (finish, abort, error, network error, step, back) can be given to the host.
 */
public final class XS2AWizardConfig {
    private final String sessionKey;
    private final String backendURL;
    private final Function1<String, Unit> onFinish;
    private final Function0<Unit> onAbort;
    private final Function1<XS2AWizardError, Unit> onError;
    private final Function0<Unit> onNetworkError;
    private final Function1<XS2AWizardStep, Unit> onStep;
    private final Function0<Unit> onBack;
    private final XS2ASupportTheme theme;

    public XS2AWizardConfig(String sessionKey, String backendURL, Function1<String, Unit> onFinish,
                            Function0<Unit> onAbort, Function1<XS2AWizardError, Unit> onError,
                            Function0<Unit> onNetworkError, Function1<XS2AWizardStep, Unit> onStep,
                            Function0<Unit> onBack, XS2ASupportTheme theme) {
        this.sessionKey = sessionKey;
        this.backendURL = backendURL;
        this.onFinish = onFinish;
        this.onAbort = onAbort;
        this.onError = onError;
        this.onNetworkError = onNetworkError;
        this.onStep = onStep;
        this.onBack = onBack;
        this.theme = theme;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public Function1<String, Unit> getOnFinish() {
        return onFinish;
    }

    public Function0<Unit> getOnAbort() {
        return onAbort;
    }

    public Function1<XS2AWizardError, Unit> getOnError() {
        return onError;
    }

    public Function0<Unit> getOnNetworkError() {
        return onNetworkError;
    }

    public Function1<XS2AWizardStep, Unit> getOnStep() {
        return onStep;
    }

    public Function0<Unit> getOnBack() {
        return onBack;
    }
}
