/*
 * Streams document frames to the server for the security-feature step while the tracker runs. Each
 * tracking callback, throttled to one per 65 ms, starts an UploadTask thread that sends either the
 * full frame or a crop around the tracked outline. start arms a timeout timer whose TimerCallback
 * sends a fallback frame if no frame has been counted, and the first counted upload sets
 * resultReceived and cancels that timer. finish resets the step and reads the server's security
 * flag. start, reset, stop and cancelPending share one lock; Java monitors are reentrant, so start
 * can call stop while holding it.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.Polygon;
import de.valvidex.core.util.Quadrilateral;
import de.valvidex.core.util.Stopwatch;
import de.valvidex.core.util.Timer;
import de.valvidex.core.util.TimerFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles messages and callbacks related to security feature processing and request/response
 * correlation.
 */
public class SecurityFeatureService implements FeatureStep {

    /**
     * Computed once, when the class is initialised, from the shared config: 30 seconds gives 30000
     * ms, and later config changes have no effect.
     */
    public static final int timeoutMillis = SessionConfigHolder.getInstance().getTimeoutSeconds() * 1000;
    private static String TAG = SecurityFeatureService.class.getSimpleName();
    public final AtomicInteger frameCount;
    private final int minIntervalMillis;
    private final Object lock;
    private DataCenter dataCenter;
    AiSocketListener network;
    private TimerFactory scheduler;
    private ImageOps imageProcessor;
    private IDnowTrackerInterface tracker;
    private IDnowOnTrackingListener trackingListener;
    /**
     * TimerCallback reads this field, as well as network, config, sessionState and resultReceived.
     */
    boolean running;
    private Timer timeoutTimer;
    private boolean stable;
    private long lastTrackingTime;
    private long startTime;
    SessionState sessionState;
    private boolean sendRaw;
    private Boolean security;
    private Stopwatch stopwatch;
    SessionConfigHolder config;
    boolean resultReceived;

    SecurityFeatureService(DataCenter dataCenter, AiSocketListener network, IDnowTrackerInterface tracker, ImageOps imageProcessor,
            TimerFactory scheduler) {
        // At most one upload is started per 65 ms of wall-clock time, roughly 15 per second.
        this.minIntervalMillis = 65;
        this.frameCount = new AtomicInteger(0);
        this.lock = new Object();
        this.running = false;
        this.dataCenter = dataCenter;
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.tracker = tracker;
        this.trackingListener = new IDnowOnTrackingListener() {
            @Override
            public final void onTracking(final Frame document, final IDnowTrackingResult result) {
                // Because start sets lastTrackingTime to 0, the first callback after start always
                // passes the interval test.
                if(running && network.isConnected()
                        && System.currentTimeMillis() - lastTrackingTime >= minIntervalMillis){
                    Quadrilateral outline = null;
                    // Maps the tracker's target rectangle through the homography to get the
                    // document outline; on failure the outline stays null, which the upload
                    // accepts only in raw mode.
                    if(result.successful()) {
                        final Polygon rect = Polygon.createRectangle(tracker.getTargetWidth(), tracker.getTargetHeight());
                        final Polygon newRoi = result.getHomography().transform(rect).normalizeAll();
                        outline = new Quadrilateral(newRoi);
                    }

                    try {
                        // Each upload runs on its own thread, so encoding and sending stay off the
                        // tracking callback; the throttle timestamp is taken after the thread
                        // starts.
                        new Thread(new UploadTask(document, document.timestamp, outline)).start();
                        lastTrackingTime = System.currentTimeMillis();
                        if(!stable) {
                            stable = true;
                        }
                    } catch (final Exception ex) {
                        // a failed upload start must not break the tracking callback
                    }
                }
            }
        };
        this.tracker.addOnTrackingListener(this.trackingListener);

        stopwatch = new Stopwatch();
        stopwatch.reset();
        stopwatch.tick();

        config = SessionConfigHolder.getInstance();
        this.scheduler = scheduler;
    }

    /**
     * Cancels and drops the timeout timer; with no timer armed it does nothing.
     */
    private void cancelPending() {
        synchronized (this.lock) {
            if(this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
        }

    }

    /**
     * Counts a frame, marks resultReceived and cancels the timeout only when the frame will be
     * sent: in raw mode for any non-null frame, otherwise only with an outline inside the frame. A
     * null frame is ignored.
     */
    final class UploadTask implements Runnable {
        private final Quadrilateral outline;
        private final Frame frame;
        private final long timestamp;

        UploadTask(final Frame frame, long timestamp, Quadrilateral outline) {
            this.outline = outline;
            this.frame = frame;
            this.timestamp = timestamp;
        }

        /**
         * Requires a non-null outline. Raw mode sends the full frame with corners in frame
         * coordinates. Otherwise it sends the crop of the outline's bounding box, with corners
         * moved relative to the crop origin. JPEG-style quality is 60.
         */
        private void uploadFrame() {
            final Quadrilateral outlineAtOrigin = outline.toOrigin();
            final BitmapFrame origFrame = imageProcessor.createFrame(frame.data, frame.width, frame.height);
            final BitmapFrame croppedFrame = imageProcessor.cropFrame(origFrame, outline.getMinX(),
                    outline.getMinY(), outline.getWidth(), outline.getHeight());
            if(sendRaw) {
                final byte[] buffer = imageProcessor.toBytes(origFrame, 60);
                network.sendSecurityFeature(sessionState, buffer, outline.toCorners(),
                        network.nextRequestId(), timestamp);
            } else {
                final byte[] buffer = imageProcessor.toBytes(croppedFrame, 60);
                network.sendSecurityFeature(sessionState, buffer, outlineAtOrigin.toCorners(),
                        network.nextRequestId(), timestamp);
            }
        }

        @Override
        public final void run() {
            if(frame != null) {
                if(sendRaw) {
                    // The first counted frame stamps startTime for getElapsedMillis.
                    if(frameCount.get() == 0) {
                        startTime = System.currentTimeMillis();
                    }

                    frameCount.incrementAndGet();
                    resultReceived = true;
                    cancelPending();
                    if(outline != null) {
                        uploadFrame();
                    } else {
                        BitmapFrame origFrame = imageProcessor.createFrame(frame.data, frame.width, frame.height);
                        byte[] buffer = imageProcessor.toBytes(origFrame, 60);
                        network.sendSecurityFeature(sessionState, buffer, null,
                                network.nextRequestId(), timestamp);
                    }
                } else if(outline != null && !outline.isOutOfBounds(frame.width, frame.height)) {
                    if(frameCount.get() == 0) {
                        startTime = System.currentTimeMillis();
                    }

                    frameCount.incrementAndGet();
                    resultReceived = true;
                    cancelPending();
                    uploadFrame();
                }
            }

        }
    }

    /**
     * Restarts the step. A running step is first stopped, which also stops the tracker. Timing,
     * raw mode and stability are then reset, and the tracker is pointed at the new state.
     */
    @Override
    public final void start(final StateEvent stateEvent) {
        synchronized (lock) {

            Analytics.logEvent("Security Feature started*");
            Analytics.startEvent("TS_Security feature step");

            if(running) {
                stop();
            }

            this.lastTrackingTime = 0L;
            this.startTime = 0L;
            this.resultReceived = false;
            this.sessionState = stateEvent.state;
            this.running = true;
            // The full-frame-for-security-feature setting decides raw mode: full frames instead of
            // document crops.
            this.sendRaw = AppConfig.getInstance().useFullFrameForSecurityFeature();
            this.stable = false;
            this.tracker.setCurrentState(this.sessionState);

            // The timer gets timeoutMillis for both arguments; TimerCallback checks resultReceived
            // and running before it sends a fallback frame.
            timeoutTimer = scheduler.createTimer(timeoutMillis, timeoutMillis, new TimerCallback(this)).start();
            // Zeroing frameCount makes the next counted upload restamp startTime.
            frameCount.set(0);
        }
    }

    /**
     * reset runs before the response is read, so uploads stop and the timer is cancelled even if
     * the cast below throws; a response that is not a SecurityFeatureResponse throws
     * ClassCastException.
     */
    @Override
    public final HandlerResult finish(WebSocketResponse wsResp) {
        Analytics.logEvent("Security Feature finished*");
        Analytics.endEvent("TS_Security feature step");
        reset();
        HandlerResult handlerResult = new HandlerResult<>(sessionState, wsResp);
        security = ((SecurityFeatureResponse)handlerResult.response).getData().getSecurity();
        return handlerResult;
    }

    /**
     * Returns -1 until an upload has been counted since the last start or reset. Otherwise it
     * gives the time from the first counted frame to the latest upload start: startTime 1000 and
     * lastTrackingTime 1650 give 650.
     */
    public final int getElapsedMillis() {
        return this.startTime == 0L?-1:(int)(this.lastTrackingTime - this.startTime);
    }

    /**
     * Stops uploading and cancels the timer but leaves the tracker running; stop also stops the
     * tracker.
     */
    public final void reset() {
        synchronized (this.lock) {
            this.cancelPending();
            this.lastTrackingTime = 0L;
            this.startTime = 0L;
            this.running = false;
        }

    }

    /**
     * Pauses uploading until the next start; the same as reset().
     */
    public final void pause() {
        reset();
    }

    /**
     * Like reset, but it also sets the tracker's state to NONE and stops tracking; start calls it
     * when restarting a running step.
     */
    public final void stop() {
        synchronized (this.lock) {
            this.cancelPending();
            this.lastTrackingTime = 0L;
            this.startTime = 0L;
            this.running = false;
            this.tracker.setCurrentState(SessionState.NONE);
            this.tracker.stopTracking();
        }
    }
}
