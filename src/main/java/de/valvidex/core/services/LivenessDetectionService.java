/*
 * Captures the latest camera frame as a face image for the look-left and look-right liveness
 * checks. buildFaceImage converts the frame, halves its width and height, and encodes it at
 * quality 100, keeping the result in faceImage. start chooses the send method from the session
 * state. Replies are handled by the inherited ResponseService.finish.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

public final class LivenessDetectionService extends ResponseService<LivenessDetectionResponse> {

    private ImageOps imageProcessor;
    private DataCenter frameSource;

    /**
     * Holds the last image built. The locals of the same name in start shadow it.
     */
    private byte[] faceImage;

    public LivenessDetectionService(AiSocketListener network, DataCenter frameSource, ImageOps imageOps) {
        super(network);
        this.frameSource = frameSource;
        this.imageProcessor = imageOps;
    }

    /**
     * Returns null when the frame source has no frame. In that case the field keeps its previous
     * image.
     */
    private byte[] buildFaceImage() {
        Frame frame = frameSource.takeLatestFrame(false);

        if (frame != null) {
            BitmapFrame rgb = imageProcessor.createFrame(frame.data, frame.width, frame.height);
            // Integer division, so 1920x1080 becomes 960x540.
            rgb = imageProcessor.resizeFrame(rgb, frame.width / 2, frame.height / 2);
            return faceImage = imageProcessor.toBytes(rgb, 100);
        }

        return null;
    }


    @Override
    public final void start(StateEvent data) {
        // A null state makes the equals call below throw NullPointerException.
        sessionState = data.state;

        // FACE_LOOKLEFT_IMAGE_VERIFICATION goes out via sendLookLeftFaceImage, and every other state via
        // sendLookRightFaceImage. Without a frame, nothing is sent.
        if (sessionState.equals(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION)) {
            byte[] faceImage = buildFaceImage();

            if (faceImage != null)
                network.sendLookLeftFaceImage(sessionState, faceImage, network.nextRequestId());
        } else {
            byte[] faceImage = buildFaceImage();
            if (faceImage != null)
                network.sendLookRightFaceImage(sessionState, faceImage, network.nextRequestId());
        }
    }
}
