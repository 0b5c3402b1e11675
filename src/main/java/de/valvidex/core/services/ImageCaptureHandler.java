/*
 * Sends a captured front or back document image together with its detected corners for the current
 * session state. It implements FeatureStep directly and keeps its own state, socket listener and
 * image operations. start picks the stored frame and corners from SessionConfigHolder by state.
 * finish logs analytics and wraps the raw response in a HandlerResult carrying that state, so
 * finish reports whichever state the latest start set.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.Quadrilateral;

public class ImageCaptureHandler implements FeatureStep {

    /**
     * Captured once from the singleton at construction. The manual-capture branch calls
     * getInstance() again instead.
     */
    private SessionConfigHolder sessionData;
    private SessionState sessionState;
    private AiSocketListener network;
    private ImageOps imageOps;

    ImageCaptureHandler(AiSocketListener network, ImageOps imageOps) {
        this.network = network;
        this.imageOps = imageOps;
        this.sessionData = SessionConfigHolder.getInstance();
    }

    @Override
    public final void start(StateEvent stateEvent) {

        sessionState = stateEvent.state;
        Analytics.logEvent(Analytics.getDocumentCaptureStartEvent(sessionState));
        Quadrilateral border;
        Frame frame;

        // On this path only FRONT_DOCUMENT_IMAGE_CAPTURE selects the front frame and corners. Any
        // other state, FRONT_OCR included, takes the back ones.
        if (sessionState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
            frame = sessionData.frontFrame;
            border = sessionData.frontCorners;
        } else {
            frame = sessionData.backFrame;
            border = sessionData.backCorners;
        }

        // With manual capture enabled, the stored image data is sent instead of a fresh encoding, and
        // the method returns before the frame path. In this branch FRONT_OCR also counts as front,
        // and a missing border sends null corners.
        if (AppConfig.getInstance().isManualCaptureEnabled()) {
            byte[] data = SessionConfigHolder.getInstance().getCapturedImage(sessionState);
            SessionConfigHolder holder = SessionConfigHolder.getInstance();

            Corners corners;

            if (sessionState == SessionState.FRONT_OCR || sessionState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE)
                corners = holder.frontCorners != null ? holder.frontCorners.toCorners() : null;
            else
                corners = holder.backCorners != null ? holder.backCorners.toCorners() : null;

            network.sendDocumentImageCapture(sessionState, data, corners, network.nextRequestId());
            return;
        }

        // Without a stored frame nothing is sent. A null border sends null corners. The frame is
        // encoded at the configured image quality and is not resized, unlike the face images.
        if (frame != null) {
            BitmapFrame bitmapFrame = imageOps.createFrame(frame.data, frame.width, frame.height);
            byte[] data = imageOps.toBytes(bitmapFrame, AppConfig.getInstance().getImageQuality());

            network.sendDocumentImageCapture(sessionState, data, border != null ? border.toCorners() : null, network.nextRequestId());
        }
    }

    @Override
    public final HandlerResult finish(WebSocketResponse data) {
        Analytics.logEvent(Analytics.getDocumentCaptureFinishedEvent(sessionState));
        // The response goes into the HandlerResult as received. Its state is the one from the most
        // recent start, which is null if start never ran.
        return new HandlerResult<>(sessionState, data);
    }
}
