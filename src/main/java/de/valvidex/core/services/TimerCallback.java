/*
 * Timeout fallback for SecurityFeatureService. When the timer finishes and no frame has been
 * counted while the step runs and the socket is connected, it sends one frame for the service.
 * onTick does nothing.
 */
package de.valvidex.core.services;

import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.TimerFactory;

final class TimerCallback implements TimerFactory.TimerListener {
    @Override
    public final void onTick(long remainingMillis) {
    }

    @Override
    public final void onFinish() {
        if(!service.resultReceived && service.running && service.network.isConnected()) {
            byte[] buffer;
            // Manual capture sends the stored image at quality 30 with the front corners.
            if (AppConfig.getInstance().isManualCaptureEnabled()) {
                buffer = service.config.getImageBytes(service.sessionState, 30);
                service.network.sendSecurityFeature(service.sessionState, buffer,
                        service.config.toCorners(service.config.frontCorners),
                        service.network.nextRequestId(), System.currentTimeMillis());
            } else {
                // Reuses UploadTask with the stored front frame and corners, so the raw or crop
                // rules apply, and a null frame sends nothing.
                new Thread(service.new UploadTask(service.config.frontFrame,
                        System.currentTimeMillis(), service.config.frontCorners)).start();
            }
        }
    }

    final SecurityFeatureService service;

    TimerCallback(SecurityFeatureService service) {
        this.service = service;
    }
}
