/*
 * Timer task that TrackingOcrService schedules in start; when it runs, it reports a failed
 * tracking confirmation for that service's current state.
 */
package de.valvidex.core.services;

import java.util.TimerTask;

final class OcrTimeoutTask extends TimerTask {
    final TrackingOcrService service;

    @Override
    public void run() {
        service.network.sendTrackingConfirmation(
                service.sessionState, false, service.network.nextRequestId());
    }

    OcrTimeoutTask(TrackingOcrService service) {
        this.service = service;
    }
}
