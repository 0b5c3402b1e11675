/*
 * Sends one document side's image to the backend for classification and stores the result with its
 * frames. start picks the front or back frame from the shared session config. With manual capture
 * it sends the stored image and corners. Otherwise it maps the tracked corners of the
 * SegmentationService request onto the frame, crops, resizes so the longer side is 900 pixels, and
 * sends. Each send replaces classificationResult, which finish fills from the reply. When that
 * object holds frame info, finish builds a FramePair from the matching stored frames and saves it
 * as the primary or secondary pair, which TrackingOcrService reads.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.CameraSettings;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FrameInfo;
import de.valvidex.core.data.FramePair;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Quadrilateral;

final class ClassificationService implements FeatureStep {
    /**
     * Upper bound, in pixels, on the longer side of the resized crop.
     */
    private final int maxDimension = 900;
    private FrameInfo documentState;
    private SessionState sessionState;
    /**
     * Shared between start and finish: start replaces it for each send, and finish writes the
     * reply's classifications, probability and options into it.
     */
    private CameraSettings classificationResult = new CameraSettings();
    private DataCenter sessionStore;
    private SessionConfigHolder sessionData;
    private ImageOps imageProcessor;
    private AiSocketListener network;
    /**
     * Read only in start, to get the current tracked request.
     */
    private SegmentationService processor;

    ClassificationService(
            DataCenter sessionStore,
            AiSocketListener network,
            ImageOps imageProcessor,
            SegmentationService processor) {
        this.sessionStore = sessionStore;
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.processor = processor;
        this.sessionData = SessionConfigHolder.getInstance();
    }

    @Override
    public void start(StateEvent event) {
        sessionState = event.state;
        Analytics.logEvent(Analytics.getClassificationStartEvent(sessionState));
        // The current request supplies the tracked corners and the width and height they are
        // measured in, which are used below to scale them to the frame.
        documentState = processor.getCurrentRequest();

        // Only FRONT_CLASSIFICATION selects the front frame; any other state, sub-classification
        // states included, uses the back frame.
        Frame frame =
                sessionState == SessionState.FRONT_CLASSIFICATION
                        ? sessionData.getFrontClassificationFrame()
                        : sessionData.getBackClassificationFrame();
        // With no stored frame nothing is sent, and classificationResult keeps its previous
        // contents.
        if (frame != null) {
            if (AppConfig.getInstance().isManualCaptureEnabled()) {
                // Pauses realtime ocr and send images to backend for detection,
                // when manual capture is enabled
                Quadrilateral quadrilateral =
                        sessionState == SessionState.FRONT_CLASSIFICATION
                                ? SessionConfigHolder.getInstance().frontCorners
                                : SessionConfigHolder.getInstance().backCorners;
                // The manual capture path skips cropping and sends the stored image bytes at quality 50
                // with the stored corners.
                byte[] pixels = SessionConfigHolder.getInstance().getImageBytes(sessionState, 50);
                // No tracked frames back this send, so finish pairs none with its classification.
                classificationResult = new CameraSettings();
                network.sendClassification(
                        sessionState,
                        pixels,
                        SessionConfigHolder.toCorners(quadrilateral),
                        network.nextRequestId());
            } else {
                Quadrilateral quadrilateral = documentState.source;

                // Without tracked corners nothing is sent either.
                if (quadrilateral != null) {

                    quadrilateral.normalize();

                    int frameWidth = frame.width;
                    int frameHeight = frame.height;
                    // A bitmap of the full frame is built first, and the crop works on it.
                    BitmapFrame bitmapFrame = imageProcessor.createFrame(frame.data, frameWidth, frameHeight);
                    // The corners are measured in the request's width and height, so scaling by
                    // frame size over those maps them to frame pixels. A 450x300 request over a
                    // 900x600 frame doubles every coordinate.
                    Quadrilateral frameCorners =
                            quadrilateral.scaleXY((float) frameWidth / documentState.width,
                                    (float) frameHeight / documentState.height);
                    // These corners are taken before clamping, so the resize scaling below acts on
                    // the unclamped shape.
                    Quadrilateral cropCorners = frameCorners.toOrigin();
                    // Clamps the crop box to the frame: a min x of -12 becomes 0, and a max x of
                    // 1300 in a 1280-wide frame becomes 1280. The crop size is the difference of
                    // the clamped values.
                    int cropLeft = frameCorners.getMinX() > 0 ? frameCorners.getMinX() : 0;
                    int cropTop = frameCorners.getMinY() > 0 ? frameCorners.getMinY() : 0;
                    int cropRight = frameCorners.getMaxX() < frameWidth ? frameCorners.getMaxX() : frameWidth;
                    int cropBottom = frameCorners.getMaxY() < frameHeight ? frameCorners.getMaxY() : frameHeight;
                    BitmapFrame croppedFrame =
                            imageProcessor.cropFrame(
                                    bitmapFrame,
                                    cropLeft,
                                    cropTop,
                                    (cropRight - cropLeft),
                                    (cropBottom - cropTop));
                    // The longer side becomes 900 and aspect is kept. A 600x400 crop gives
                    // 900x600, and a 400x600 crop gives 600x900. From here on, cropBottom holds the
                    // target height.
                    int targetWidth = maxDimension;
                    // The clamped crop size is held in floats so the aspect ratio and scale
                    // factors below are not truncated.
                    float width = cropRight - cropLeft;
                    float height = cropBottom - cropTop;
                    float aspectRatio = width / height;
                    if (width < height) {
                        targetWidth = Math.round(aspectRatio * targetWidth);
                        cropBottom = maxDimension;
                    } else {
                        targetWidth = maxDimension;
                        cropBottom = Math.round(targetWidth / aspectRatio);
                    }
                    // The corners get the same x and y factors as the image, so they stay aligned
                    // with the resized pixels; a 600x400 crop scales both by 1.5.
                    Quadrilateral resizedCorners =
                            cropCorners.scaleXY(targetWidth / width, cropBottom / height);
                    BitmapFrame resizedFrame =
                            imageProcessor.resizeFrame(croppedFrame, targetWidth, cropBottom);
                    byte[] pixels =
                            imageProcessor.toBytes(
                                    resizedFrame, AppConfig.getInstance().getImageQuality());
                    // A fresh object per send lets finish read this request's frame info and request
                    // id.
                    classificationResult = new CameraSettings();
                    classificationResult.frameInfo = documentState;
                    // The id sent is kept with the frame info on this object.
                    classificationResult.requestId = network.nextRequestId();
                    network.sendClassification(
                            sessionState,
                            pixels,
                            resizedCorners.toCorners(),
                            classificationResult.requestId);
                }
            }
        }
    }

    @Override
    public HandlerResult finish(WebSocketResponse socketResponse) {
        Analytics.logEvent(Analytics.getClassificationFinishedEvent(sessionState));

        // This expects the classification reply to the request start sent; any other response type
        // fails the cast.
        ClassificationResponse response = (ClassificationResponse)socketResponse;
        Frame secondFrame = null;
        // Classification fields are updated only when the reply lists at least one classification,
        // and the first entry supplies the probability.
        if (response.getData().getClassifications() != null
                && response.getData().getClassifications().size() > 0) {
            classificationResult.classifications = response.getData().getClassifications();
            classificationResult.probability = response.getData().getClassifications().get(0).getProbability();
            classificationResult.classifications.get(0).toString();
            FrameInfo documentState = classificationResult.frameInfo;
            if (documentState != null) {
                // Both frames are looked up in the DataCenter by the tracked request's timestamp.
                Frame frame = sessionStore.getFrame(documentState.timestamp);
                secondFrame = sessionStore.getSecondFrame(classificationResult.frameInfo.timestamp);
                FramePair framePair = new FramePair(classificationResult, frame, secondFrame);
                // Sub-classification states count as their side; for any other state the pair is
                // built but not stored.
                if (sessionState == SessionState.FRONT_CLASSIFICATION
                        || sessionState == SessionState.FRONT_SUB_CLASSIFICATION) {
                    sessionStore.primaryPair = framePair;
                } else if (sessionState == SessionState.BACK_CLASSIFICATION
                        || sessionState == SessionState.BACK_SUB_CLASSIFICATION) {
                    sessionStore.secondaryPair = framePair;
                }
            }
        }
        // Document options are copied even when no classification came back.
        if (response.getData().getDocumentOptions() != null) {
            classificationResult.documentOptions = response.getData().getDocumentOptions();
        }
        return new HandlerResult(sessionState, response);
    }
}
