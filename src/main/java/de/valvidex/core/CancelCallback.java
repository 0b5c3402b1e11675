package de.valvidex.core;

/**
 * Both outcomes of a cancel request are ignored. Transport failures still go through the inherited
 * onFailure.
 */
final class CancelCallback extends IDnowOrchestrator.OrchestratorCallback<Object> {
    final IDnowOrchestrator orchestrator;

    CancelCallback(IDnowOrchestrator orchestrator) {
        orchestrator.super();
        this.orchestrator = orchestrator;
    }

    @Override
    public final void onSuccess(Object response) {
    }

    @Override
    public final void onError(String errorMsg) {
    }
}
