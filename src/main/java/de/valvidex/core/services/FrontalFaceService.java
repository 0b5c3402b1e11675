/*
 * Sends a frontal face image for verification. start takes the image either from the session
 * holder's cached frontal image or from the latest camera frame. A camera frame is converted,
 * halved in both sides and encoded at quality 100. The bytes are stored in frameImage and sent
 * with the next request id. finish logs analytics and defers to ResponseService.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.FrontalEvent;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

class FrontalFaceService extends ResponseService<FrontalFaceImageVerificationResponse> {

    private ImageOps imageProcessor;
    private DataCenter frameSource;
    private byte[] frameImage;
    /**
     * Set only when start receives a FrontalEvent. Any other event type keeps the value from the
     * previous start, which is false on a fresh instance.
     */
    private boolean useCachedImage;

    public FrontalFaceService(AiSocketListener network, DataCenter frameSource, ImageOps imageOps) {
        super(network);
        this.frameSource = frameSource;
        this.imageProcessor = imageOps;
    }

    @Override
    public final void start(StateEvent data) {
        Analytics.logEvent("Frontal Image Verification started*");

        if (data instanceof FrontalEvent) {
            sessionState = data.state;
            // Throws ClassCastException if the payload is not FrontalEvent.Params.
            useCachedImage = ((FrontalEvent.Params) ((FrontalEvent) data).payload).useCachedImage;
        } else
            sessionState = data.state;

        byte[] image = null;

        if (useCachedImage) {
            image = SessionConfigHolder.getInstance().frontalFaceImage;
            frameImage = image;
        } else {
            Frame frame = frameSource.takeLatestFrame(false);

            if (frame != null) {
                BitmapFrame rgb = imageProcessor.createFrame(frame.data, frame.width, frame.height);
                // Integer division halves each side, so 1280x720 becomes 640x360. Odd sizes round
                // down, so a width of 641 becomes 320.
                rgb = imageProcessor.resizeFrame(rgb, frame.width / 2, frame.height / 2);
                image = imageProcessor.toBytes(rgb, 100);
                frameImage = image;
            }
        }

        // When the cached image is null or no frame was available, nothing is sent. On the cached
        // path frameImage then becomes null. On the frame path it keeps its previous value.
        if (image != null)
            network.sendFrontalFaceImage(sessionState, image, network.nextRequestId());
    }

    @Override
    public final HandlerResult<FrontalFaceImageVerificationResponse> finish(WebSocketResponse data) {
        Analytics.logEvent("Frontal Image Verification finished*");
        return super.finish(data);
    }
}
