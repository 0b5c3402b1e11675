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

/**
 * Sends a cropped and resized document image with its corners for classification. On finish, it
 * stores the result with its frames as the front or back pair, which TrackingOcrService reads for
 * FRONT_OCR and BACK_OCR.
 */
final class ClassificationService implements FeatureStep {
    /**
     * Longer side of the resized crop, in pixels.
     */
    private final int maxDimension = 900;
    private FrameInfo documentState;
    private SessionState sessionState;
    private CameraSettings classificationResult = new CameraSettings();
    private DataCenter sessionStore;
    private SessionConfigHolder sessionData;
    private ImageOps imageProcessor;
    private AiSocketListener network;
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
    public void start2(StateEvent event) {
        sessionState = event.state;
        Analytics.logEvent(Analytics.getClassificationStartEvent(sessionState));
        documentState = processor.getCurrentRequest();

        // Only FRONT_CLASSIFICATION uses the front frame. With no frame, nothing is sent.
        Frame frame =
                sessionState == SessionState.FRONT_CLASSIFICATION
                        ? sessionData.getFrontClassificationFrame()
                        : sessionData.getBackClassificationFrame();
        if (frame != null) {
            if (AppConfig.getInstance().isManualCaptureEnabled()) {
                // Pauses realtime ocr and send images to backend for detection,
                // when torch is enabled
                Quadrilateral quadrilateral =
                        sessionState == SessionState.FRONT_CLASSIFICATION
                                ? SessionConfigHolder.getInstance().frontCorners
                                : SessionConfigHolder.getInstance().backCorners;
                // The torch path skips cropping and sends the stored image bytes at quality 50
                // with the stored corners.
                byte[] pixels = SessionConfigHolder.getInstance().getImageBytes(sessionState, 50);
                // No tracked frames back this send, so finish pairs none with its classification.
                classificationResult = new CameraSettings();
                network.sendCornerImage(
                        sessionState,
                        pixels,
                        SessionConfigHolder.toCorners(quadrilateral),
                        network.getRetryCount());
            } else {
                // With no source shape, nothing is sent and classificationResult keeps its
                // previous contents.
                Quadrilateral quadrilateral = documentState.source;

                if (quadrilateral != null) {

                    quadrilateral.normalize();

                    int frameWidth = frame.width;
                    int frameHeight = frame.height;
                    BitmapFrame frame2 = imageProcessor.createFrame(frame.data, frameWidth, frameHeight);
                    // Scales from source to frame coordinates. A 640-wide source and a 1920-wide
                    // frame give an x factor of 3.
                    Quadrilateral quadrilateral3 =
                            quadrilateral.scaleXY((float) frameWidth / documentState.width,
                                    (float) frameHeight / documentState.height);
                    Quadrilateral quadrilateral4 = quadrilateral3.toOrigin();
                    // Clamps the crop to the frame: minimums at least 0, maximums at most the
                    // frame size.
                    int n3 = quadrilateral3.getMinX() > 0 ? quadrilateral3.getMinX() : 0;
                    int n4 = quadrilateral3.getMinY() > 0 ? quadrilateral3.getMinY() : 0;
                    int n5 = quadrilateral3.getMaxX() < frameWidth ? quadrilateral3.getMaxX() : frameWidth;
                    int n6 = quadrilateral3.getMaxY() < frameHeight ? quadrilateral3.getMaxY() : frameHeight;
                    BitmapFrame frame3 =
                            imageProcessor.cropFrame(
                                    frame2,
                                    n3,
                                    n4,
                                    (n5 - n3),
                                    (n6 - n4));
                    // The longer side becomes 900 and aspect is kept. A 600x400 crop gives
                    // 900x600, and a 400x600 crop gives 600x900. From here on, n6 holds the target
                    // height.
                    int maxDim = maxDimension;
                    float width = (float) (n5 - n3);
                    float height = (float) (n6 - n4);
                    float aspectRatio = width / height;
                    if (width < height) {
                        maxDim = (int) Math.round(aspectRatio * (float) maxDim);
                        n6 = maxDimension;
                    } else {
                        maxDim = maxDimension;
                        n6 = (int) Math.round(maxDim / aspectRatio);
                    }
                    // Corners are scaled by the same factors as the image, so they match the
                    // resized crop.
                    Quadrilateral quadrilateral5 =
                            quadrilateral4.scaleXY((float) maxDim / width, (float) n6 / height);
                    BitmapFrame frame4 =
                            imageProcessor.resizeFrame(frame3, maxDim, n6);
                    byte[] pixels =
                            imageProcessor.toBytes(
                                    frame4, AppConfig.getInstance().getImageQuality());
                    // A fresh object per send lets finish read this request's frame info and retry
                    // count.
                    classificationResult = new CameraSettings();
                    classificationResult.frameInfo = documentState;
                    classificationResult.retryCount = network.getRetryCount();
                    network.sendCornerImage(
                            sessionState,
                            pixels,
                            quadrilateral5.toCorners(),
                            classificationResult.retryCount);
                }
            }
        }
    }

    /**
     * Only a non-empty classification list updates the stored pair, and the first entry's
     * probability is kept. Document options are copied whenever present.
     */
    @Override
    public HandlerResult finish(WebSocketResponse socketResponse) {
        Analytics.logEvent(Analytics.getClassificationFinishedEvent(sessionState));

        ClassificationResponse response = (ClassificationResponse)socketResponse;
        Frame frame1 = null;
        if (response.getData().getClassifications() != null
                && response.getData().getClassifications().size() > 0) {
            classificationResult.classifications = response.getData().getClassifications();
            classificationResult.probability = response.getData().getClassifications().get(0).getProbability();
            classificationResult.classifications.get(0).toString();
            double x = classificationResult.probability;
            String type = classificationResult.classifications.get(0).getClassification();
            FrameInfo documentState = classificationResult.frameInfo;
            if (documentState != null) {
                // Frames are found by the timestamp of the frame info captured when the image was
                // sent.
                Frame frame = sessionStore.getFrame(documentState.timestamp);
                frame1 = sessionStore.getSecondFrame(classificationResult.frameInfo.timestamp);
                FramePair framePair = new FramePair(classificationResult, frame, frame1);
                // Front and front-sub states fill primaryPair, back states fill secondaryPair.
                // Other states store no pair.
                if (sessionState == SessionState.FRONT_CLASSIFICATION
                        || sessionState == SessionState.FRONT_SUB_CLASSIFICATION) {
                    sessionStore.primaryPair = framePair;
                } else if (sessionState == SessionState.BACK_CLASSIFICATION
                        || sessionState == SessionState.BACK_SUB_CLASSIFICATION) {
                    sessionStore.secondaryPair = framePair;
                }
            }
        }
        if (response.getData().getDocumentOptions() != null) {
            classificationResult.documentOptions = response.getData().getDocumentOptions();
        }
        return new HandlerResult(sessionState, response);
    }
}
