package de.valvidex.core.network;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

import java.util.List;

/**
 * The connection to the ident backend as the services and screens use it. Each send method builds
 * one request and sends it over the socket; retryCount is the request id from getRetryCount().
 */
public interface AiSocketListener {

    /**
     * Sends an additional-document image capture request.
     */
    void sendFrame(int retryCount, SessionState state, byte[] data);

    /**
     * Sends a classification request with the cropped image and its corners.
     */
    void sendCornerImage(SessionState state, byte[] compressedImage, Corners corners, int retryCount);

    /**
     * Sends a generate-OAuth-token request.
     */
    void notifyStepStarted(SessionState state, int retryCount);

    /**
     * Sends a look-left face image verification request.
     */
    void sendAudioChunk(SessionState state, byte[] bytes, int retryCount);

    /**
     * Sends an NFC MRZ scanning request.
     */
    void notifyStepFinished(SessionState state, int retryCount);

    /**
     * Sends a start-Emirates-NFC-component request.
     */
    void notifyStepSkipped(SessionState state, int retryCount);

    /**
     * Sends a frontal face image verification request.
     */
    void sendVideoChunk(SessionState state, byte[] bytes, int retryCount);

    /**
     * Sends a start-NFC-component request.
     */
    void notifyStepRetry(SessionState state, int retryCount);

    /**
     * Sends an NFC data verification request.
     */
    void reportError(SessionState state, int retryCount, String jwt);

    /**
     * Sends a segmentation request.
     */
    void sendDocumentImage(SessionState state, byte[] compressedFrame, int retryCount);

    /**
     * Sends the finish request.
     */
    void notifyTimeout(SessionState state, int retryCount);

    /**
     * Sends an e-signing enter-OTP request.
     */
    void reportWarning(SessionState state, int retryCount, String jwt);

    /**
     * Sends a document image confirmation request.
     */
    void sendAnswer(int retryCount, SessionState state, boolean documentType, int answer);

    /**
     * True while the socket is open.
     */
    boolean isConnected();

    /**
     * Returns the next request id.
     */
    int getRetryCount();

    /**
     * Resends the last request that was not a reconnect.
     */
    void close();

    /**
     * Sends the start request.
     */
    void open();

    /**
     * Sends an OCR request.
     */
    void sendClassificationResult(SessionState state, byte[] compressedFrame, Corners corners, List<ClassificationResult> classificationResult, int retryCount);

    /**
     * Opens the socket when the network is available.
     */
    void flush();

    /**
     * Closes the socket on the user's behalf; no automatic reconnect follows.
     */
    void reconnect();

    /**
     * True after the socket was closed on the user's behalf.
     */
    boolean isOpen();

    /**
     * Returns the number of bytes still queued on the socket.
     */
    long getElapsedTime();

    /**
     * Sends a manual classification request.
     */
    boolean validateDocument(SessionState state, int retryCount, String documentType, DocumentType faceImageType, DocumentOrientation orientation);

    /**
     * Sends a security feature request.
     */
    void sendDocumentCapture(SessionState state, byte[] compressedImage, Corners corners, int retryCount, long documentTimestamp);

    /**
     * Sends the document data the user entered.
     */
    void sendUserInput(SessionState state, List<UserInputResult> userDocumentInterviewAnswer, int retryCount);

    /**
     * Sends a bank transfer end request.
     */
    void notifyAdditionalStep(SessionState state, int retryCount, boolean isSuccess);

    /**
     * Sends an e-signing signing-submitted request.
     */
    void notifyAdditionalDone(SessionState state, int retryCount);

    /**
     * Sends an OCR confirmation request.
     */
    void notifyOtpRequested(SessionState state, boolean isEmail, int retryCount);

    /**
     * Sends a FaceTec liveness request.
     */
    void sendFinalResults(int retryCount, SessionState state, String sessionResult, byte[] videoLeft90, byte[] videoLeft45, byte[] videoRight45, byte[] videoRight90, byte[] videoRandom, byte[] header, byte[] properties);

    /**
     * Sends a start-document-component request.
     */
    void notifyPageLoaded(int retryCount, SessionState state);

    /**
     * Sends an e-signing consent request, which also asks for the OTP SMS.
     */
    void notifyAdditionalStart(SessionState state, int retryCount);

    /**
     * Sends an enter-OTP request.
     */
    void sendOtpAuth(SessionState state, int retryCount, OtpAuthOperation otpAuthOperation, String otp);

    /**
     * Sends an Emirates NFC data process request.
     */
    void notifyStepMessage(SessionState state, int retryCount, String message);

    /**
     * Sends an e-signing get-approval-phrases request.
     */
    void notifyInstructionShown(SessionState state, int retryCount);

    /**
     * Sends a finish-document-component request.
     */
    void notifyPrompt(int retryCount, SessionState state);

    /**
     * Sends a document image capture request.
     */
    void sendSelfieCapture(SessionState state, byte[] compressedImageData, Corners corners, int retryCount);

    /**
     * Sends a bank transfer start request.
     */
    void notifyCountdown(SessionState state, int retryCount);

    /**
     * Sends a document instruction request.
     */
    void notifyAlert(int retryCount, SessionState state);

    /**
     * Sends a liveness detection request.
     */
    void onStateUpdate(SessionState state, int retryCount);

    /**
     * Sends whether the document supports NFC.
     */
    void notifyRecording(SessionState state, int retryCount, boolean isAvailable);

    /**
     * Adds a listener for socket opens and incoming messages.
     */
    void setEventListener(WebSocketBackendClient.ConnectionListener listener);

    /**
     * Sends a reconnect request.
     */
    boolean isReady();

    /**
     * Sends a look-right face image verification request.
     */
    void sendPreviewFrame(SessionState state, byte[] compressedFrame, int retryCount);

    /**
     * Sends an abort request with the given reason.
     */
    boolean validate(String sessionConfig);

    /**
     * Keeps the runnable that is run when a connection is attempted without network.
     */
    void runOnSocketThread(Runnable runnable);

    /**
     * Sends an e-signing mobile number request.
     */
    void notifyUploadFinished(SessionState state, int retryCount, String countryCode, String phoneNumber);

    /**
     * Sends a face comparison request.
     */
    void notifyFocusChanged(SessionState state, int retryCount);

    /**
     * Sends a tracking confirmation request.
     */
    void notifyFaceDetected(SessionState state, boolean isFaceDetected, int retryCount);

    /**
     * Sends an instruction request for the given state.
     */
    void notifySessionEnd(SessionState state);
}
