/*
 * Runs OCR for one document side, using results from the tracker listener registered in the
 * constructor. In tracked mode, start sets waitingForResult, clears lastSendTime and arms an
 * OcrTimeoutTask. Each successful tracking result then cancels the timeout and may send a cropped
 * frame with the side's stored classifications, at most once per minIntervalMs. finish calls
 * reset, which stops sending and cancels the timeout, then copies the reply's OCR results. The
 * timeout task runs on the Timer's own thread and shares the volatile flags and timestamps with
 * the listener.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FramePair;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.data.OcrData;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Polygon;
import de.valvidex.core.util.Quadrilateral;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Feature step for OCR. Without manual capture, it sends cropped frames from successful tracking
 * results until finish or reset. With manual capture, it sends one stored frame from start.
 */
final class TrackingOcrService implements FeatureStep {
    /**
     * Minimum gap between two OCR sends from tracking results; a send at 10000 ms blocks the next
     * until 11000 ms.
     */
    static int minIntervalMs = 1000;
    /**
     * Delay before OcrTimeoutTask runs after a start without manual capture.
     */
    static int timeoutMs = 5000;
    static String logTag = "IDNOW_OCR_SERVICE";
    final Object lock = new Object();
    /**
     * True between a tracked-mode start and reset; the listener sends and removes frames only
     * while it is set.
     */
    volatile boolean waitingForResult = false;
    /**
     * The pending timeout task, or null when none is armed.
     */
    volatile TimerTask timeoutTask;
    SessionState sessionState;
    /**
     * Time of the last OCR send. A value of 0 makes the next eligible result pass at once, because
     * the elapsed time then exceeds minIntervalMs.
     */
    volatile long lastSendTime;
    AiSocketListener network;
    private OcrData ocrResult;
    private Timer timer = new Timer();
    private DataCenter session;
    private IDnowTrackerInterface tracker;
    private ImageOps imageProcessor;
    private IDnowOnTrackingListener trackingListener;

    TrackingOcrService(
            DataCenter session,
            AiSocketListener network,
            ImageOps imageProcessor,
            IDnowTrackerInterface tracker) {
        this.session = session;
        this.network = network;
        this.tracker = tracker;
        this.imageProcessor = imageProcessor;
        trackingListener =
                (frame, result) -> {
                    // Unsuccessful results are ignored entirely: they neither send nor cancel the
                    // timeout.
                    if (result.successful()) {

                        long timeSinceLastSend = System.currentTimeMillis() - lastSendTime;

                        // Both the interval and the waiting flag gate the send. With lastSendTime
                        // at 0 the first result passes, while one arriving 400 ms after a send is
                        // skipped.
                        if (timeSinceLastSend >= minIntervalMs && waitingForResult) {
                            // When disconnected, the frame is skipped and lastSendTime is left as
                            // it is.
                            if (network.isConnected()) {
                                // The target rectangle, mapped through the homography, gives the
                                // document's corners in this frame.
                                Polygon polygon =
                                        Polygon.createRectangle(tracker.getTargetWidth(), tracker.getTargetHeight());
                                Polygon pts = result.getHomography().transform(polygon).normalizeAll();
                                Quadrilateral quadrilateral = new Quadrilateral(pts);
                                if (frame != null) {
                                    int w = frame.width;
                                    int h = frame.height;
                                    // Crops only when the corners lie inside the frame; otherwise
                                    // lastSendTime is cleared so the next in-bounds result need
                                    // not wait.
                                    if (!quadrilateral.isOutOfBounds(w, h)) {
                                        BitmapFrame bitmapFrame = imageProcessor.createFrame(frame.data, w, h);
                                        BitmapFrame cropped =
                                                imageProcessor.cropFrame(
                                                        bitmapFrame,
                                                        quadrilateral.getMinX(),
                                                        quadrilateral.getMinY(),
                                                        quadrilateral.getWidth(),
                                                        quadrilateral.getHeight());
                                        byte[] pixels =
                                                imageProcessor.toBytes(cropped, AppConfig.getInstance().getImageQuality());
                                        Quadrilateral orig = quadrilateral.toOrigin();
                                        orig.normalize();

                                        // Read once so the pair choice and the state sent always
                                        // agree, even if start changes sessionState meanwhile.
                                        SessionState capturedState = sessionState;
                                        // The pair stored by ClassificationService for the side
                                        // supplies the classifications. A state other than
                                        // FRONT_OCR or BACK_OCR, or a missing pair, sends nothing.
                                        FramePair pair =
                                                capturedState == SessionState.FRONT_OCR
                                                        ? session.primaryPair
                                                        : (capturedState == SessionState.BACK_OCR ? session.secondaryPair : null);
                                        if (pair != null) {
                                            network.sendOcr(
                                                    capturedState,
                                                    pixels,
                                                    orig.toCorners(),
                                                    pair.metadata.classifications,
                                                    network.nextRequestId());
                                            // Stamped only after an actual send.
                                            lastSendTime = System.currentTimeMillis();
                                        }
                                    } else {
                                        lastSendTime = 0;
                                    }
                                }
                            }
                        }

                        // Runs for every successful result while waiting, sent or not, so the
                        // first one removes its frame and cancels the timeout. The timeout thus
                        // fires only if no successful result arrives within timeoutMs and reset
                        // has not run.
                        if (waitingForResult) {
                            if (frame != null) {
                                session.removeFrame(frame.timestamp);
                            }
                            cancelTimeoutTask();
                        }
                    }
                };
        tracker.addOnTrackingListener(trackingListener);
    }


    /**
     * Cancelling a task that already ran has no effect; clearing the field lets the next start arm
     * a fresh one.
     */
    private void cancelTimeoutTask() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Holds lock for the whole start. With manual capture, it sends the stored frame once and arms
     * no timeout.
     */
    @Override
    public void start(StateEvent event) {
        synchronized (lock) {
            this.sessionState = event.state;
            Analytics.logEvent(Analytics.getOcrStartEvent(sessionState));
            if (AppConfig.getInstance().isManualCaptureEnabled()) {
                // Pauses realtime ocr and send images to backend for detection,
                // when manual capture is enabled
                Frame frame = SessionConfigHolder.getInstance().getFrame(sessionState);
                // Expects getFrame to return a stored frame for this state.
                BitmapFrame bitmapFrame = imageProcessor.createFrame(frame.data, frame.width, frame.height);

                // FRONT_OCR and FRONT_DOCUMENT_IMAGE_CAPTURE use the front corners; every other
                // state uses the back ones.
                Quadrilateral selectedQuadrilateral =
                        sessionState == SessionState.FRONT_OCR || sessionState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE
                                ? SessionConfigHolder.getInstance().frontCorners
                                : SessionConfigHolder.getInstance().backCorners;

                byte[] ocrPixels;
                Corners cornersDto = null;
                if (selectedQuadrilateral != null) {
                    BitmapFrame cropped =
                            imageProcessor.cropFrame(
                                    bitmapFrame,
                                    selectedQuadrilateral.getMinX(),
                                    selectedQuadrilateral.getMinY(),
                                    selectedQuadrilateral.getWidth(),
                                    selectedQuadrilateral.getHeight());

                    ocrPixels = imageProcessor.toBytes(cropped, AppConfig.getInstance().getImageQuality());
                    Quadrilateral orig = selectedQuadrilateral.toOrigin();
                    orig.normalize();
                    cornersDto = orig.toCorners();
                } else {
                    // fallback , send whole image
                    ocrPixels = imageProcessor.toBytes(bitmapFrame, AppConfig.getInstance().getImageQuality());
                }
                // Manual capture sends once, with no classifications, and leaves waitingForResult
                // and the timeout untouched.
                network.sendOcr(
                        sessionState,
                        ocrPixels,
                        cornersDto,
                        null, //classResult
                        network.nextRequestId());
            } else {
                // The flag is set first, and lastSendTime goes to 0 so the first successful result
                // can send at once.
                waitingForResult = true;
                lastSendTime = 0;
                // Any earlier task is cancelled before scheduling, so a repeated start restarts
                // the timeout instead of adding a second one.
                cancelTimeoutTask();
                timeoutTask = new OcrTimeoutTask(this);
                // After timeoutMs (5000 ms) without a successful result, OcrTimeoutTask reports a
                // failed tracking confirmation.
                timer.schedule(timeoutTask, timeoutMs);
            }
        }
    }

    @Override
    public HandlerResult finish(WebSocketResponse response) {
        Analytics.logEvent(Analytics.getOcrFinishedEvent(sessionState));
        // reset comes first so that no further frames are sent once a reply has arrived.
        reset();
        // The reply's data must be OcrResponse.Data; another type fails the cast.
        OcrResponse.Data data = (OcrResponse.Data) response.getData();
        List<OcrResult> ocrResults = data.getOcrResults();

        boolean ocrSuccess = data.isOcrSuccess();
        // An empty result list is the default; it is replaced only when the reply reports success
        // and lists at least one result.
        ocrResult = new OcrData();
        ocrResult.ocrResults = new ArrayList<>();

        if (ocrSuccess && ocrResults != null && !ocrResults.isEmpty()) {
            ocrResult = new OcrData();
            ocrResult.ocrResults = ocrResults;
            for (int i = 0; i < ocrResult.ocrResults.size(); i++) {
                OcrResult x = ocrResult.ocrResults.get(i);
                x.getFieldType();
                x.getPlainText();
            }
        }
        return new HandlerResult(sessionState, response);
    }

    /**
     * Clears the waiting flag, cancels and drops any timeout, and zeroes lastSendTime. finish
     * calls it, and it can also be called on its own to stop sending.
     */
    public void reset() {
        waitingForResult = false;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        lastSendTime = 0;
    }
}
