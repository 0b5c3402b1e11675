/*
 * Finds the document's corners for the front or back side by sending downscaled camera frames to
 * the server and keeping the first frame for which corners come back. After start sets waiting,
 * each image notification from DataCenter may send one frame, at most one every 500 ms, and
 * records it in pendingRequests under its request id. finish matches the reply id against those
 * entries. A match with corners stops sending, trims both frame rings and stores the full-size
 * frame and scaled corners in the shared config, while a match without corners discards that
 * frame. In manual capture one stored image is sent instead.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FrameInfo;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Quadrilateral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SegmentationService implements DataCenterListener, FeatureStep{

    private DataCenter dataCenter;
    private AiSocketListener network;
    private ImageOps imageProcessor;
    /**
     * Sent frames awaiting a reply, matched by FrameInfo.index; all are cleared once a reply with
     * corners matches.
     */
    List<FrameInfo> pendingRequests;
    private long lastSendTime;
    int intervalMillis;
    private SessionState sessionState;
    private Object lock;
    /**
     * True while frames should be streamed; start sets it, and clearWaiting clears it once corners
     * arrive.
     */
    boolean waiting;
    private FrameInfo currentRequest;
    private SessionConfigHolder config;

    SegmentationService(DataCenter dataCenter, AiSocketListener network, ImageOps imageProcessor) {
        this.intervalMillis = 500;
        this.lock = new Object();
        this.waiting = false;
        this.dataCenter = dataCenter;
        this.network = network;
        this.imageProcessor = imageProcessor;
        dataCenter.addListener(ServiceType.IMAGE_SERVICE, this);
        this.pendingRequests = Collections.synchronizedList(new ArrayList<>());
        // Starting from construction time means the first frame can go out only after more than
        // 500 ms.
        this.lastSendTime = System.currentTimeMillis();
        this.config = SessionConfigHolder.getInstance();
    }

    @Override
    public final void start(StateEvent stateEvent) {
        synchronized (lock) {

            sessionState = stateEvent.state;
            Analytics.logEvent(Analytics.getSegmentationStartEvent(sessionState));

            // A repeated start while already waiting only updates the state, keeping the existing
            // rings and pending entries.
            if (waiting) {
                return;
            }

            // Both rings are emptied, each under its own lock, before streaming begins.
            synchronized (dataCenter.secondaryLock) {
                dataCenter.secondaryRing.clearHistory();
            }
            synchronized (dataCenter.ringLock) {
                dataCenter.primaryRing.clearHistory();
            }
            // Manual capture sends one stored image directly. waiting stays false, so dataCenterNotify
            // sends nothing.
            if (AppConfig.getInstance().isManualCaptureEnabled()) {
                network.sendSegmentation(sessionState, SessionConfigHolder.getInstance().getImageBytes(sessionState, 30), network.nextRequestId());
            } else {
                waiting = true;
            }
        }
    }

    @Override
    public final HandlerResult finish(WebSocketResponse wsResp) {
        Analytics.logEvent(Analytics.getSegmentationFinishedEvent(sessionState));
        SegmentationResponse response = (SegmentationResponse) wsResp;
        Corners corners = response.getData().getCorners();
        // Manual-capture sends add no pending entry, so their corners are stored here; any state
        // other than FRONT_SEGMENTATION counts as the back side.
        if (corners != null && AppConfig.getInstance().isManualCaptureEnabled()) {
            if (sessionState == SessionState.FRONT_SEGMENTATION) {
                config.frontCorners = Quadrilateral.fromCorners(corners);
            } else {
                config.backCorners = Quadrilateral.fromCorners(corners);
            }
        }

        int index = response.getId();
        int i = 0;

        // Only the first entry whose index equals the reply id is handled; if none matches,
        // nothing else changes.
        while (i < pendingRequests.size()) {
            FrameInfo frameInfo = pendingRequests.get(i);
            if (frameInfo.index != index) {
                ++i;
                continue;
            }
            if (corners != null) {
                clearWaiting();
                frameInfo.source = Quadrilateral.fromCorners(corners);
                frameInfo.source.normalize();
                // Frames older than the matched one are dropped from both rings, each under its
                // own lock, before the frame is looked up by timestamp.
                synchronized (dataCenter.ringLock) {
                    dataCenter.primaryRing.removeOlderThan(frameInfo.timestamp);
                }
                synchronized (dataCenter.secondaryLock) {
                    dataCenter.secondaryRing.removeOlderThan(frameInfo.timestamp);
                }
                currentRequest = frameInfo;
                Frame matchedFrame = dataCenter.getFrame(frameInfo.timestamp);
                Frame second = dataCenter.getSecondFrame(frameInfo.timestamp);
                if(matchedFrame != null) {
                    // The scale maps from the resized width to the full frame width, for example
                    // 1280 / 625 ≈ 2.05; states other than front or back segmentation store
                    // nothing.
                    float scale = matchedFrame.width / (float)currentRequest.width;
                    if(sessionState == SessionState.FRONT_SEGMENTATION) {
                        config.frontFrame = matchedFrame;
                        config.frontSecondFrame = second;
                        config.frontCorners = currentRequest.source.scale(scale);
                    } else if(sessionState == SessionState.BACK_SEGMENTATION) {
                        config.backFrame = matchedFrame;
                        config.backSecondFrame = second;
                        config.backCorners = currentRequest.source.scale(scale);
                    }
                }

                // All pending entries are discarded, so replies to earlier sends no longer match.
                pendingRequests.clear();
            } else {
                // A reply without corners discards that frame from DataCenter and the secondary
                // ring, and drops only its own entry.
                dataCenter.removeFrame(frameInfo.timestamp);
                synchronized (dataCenter.secondaryLock) {
                    dataCenter.secondaryRing.removeById(frameInfo.timestamp);
                }
                pendingRequests.remove(i);
            }
            break;
        }

        return new HandlerResult(sessionState, wsResp);
    }

    /**
     * Stops further frame sends from dataCenterNotify until start sets waiting again.
     */
    public final void clearWaiting() {
        synchronized (lock) {
            waiting = false;
        }
    }

    @Override
    public final void dataCenterNotify() {
        // Sends only while waiting, more than 500 ms after the last send and while connected;
        // nothing is sent unless both a primary and a secondary frame are available.
        if (waiting && (System.currentTimeMillis() - lastSendTime) > intervalMillis && network.isConnected()) {
            Frame second = dataCenter.takeSecondFrame(true);
            Frame frame = dataCenter.takeLatestFrame(true);
            if(second != null && frame != null) {
                int originalWidth = frame.width;
                int originalHeight = frame.height;
                int resizedWidth;
                int resizedHeight;

                // the shorter side is scaled to 352 px, keeping the aspect ratio
                if (originalWidth < originalHeight) {
                    resizedWidth = 352;
                    resizedHeight = (int) (resizedWidth / (float) originalWidth * originalHeight);
                } else {
                    resizedHeight = 352;
                    resizedWidth = (int) (resizedHeight / (float) originalHeight * originalWidth);
                }

                BitmapFrame originalFrame = imageProcessor.createFrame(frame.data, originalWidth, originalHeight);
                BitmapFrame resizedFrame = imageProcessor.resizeFrame(originalFrame, resizedWidth, resizedHeight);
                byte[] bytes = imageProcessor.toBytes(resizedFrame, AppConfig.getInstance().getImageQuality());
                FrameInfo frameInfo = new FrameInfo();
                frameInfo.timestamp = frame.timestamp;
                frameInfo.width = resizedWidth;
                frameInfo.height = resizedHeight;
                // The request id is what finish() matches on.
                frameInfo.index = network.nextRequestId();
                pendingRequests.add(frameInfo);
                network.sendSegmentation(sessionState, bytes, frameInfo.index);
                lastSendTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns an empty FrameInfo instead of null until a reply with corners has matched.
     */
    final FrameInfo getCurrentRequest() {
        FrameInfo frameInfo = currentRequest;
        return frameInfo != null ? frameInfo : new FrameInfo();
    }
}
