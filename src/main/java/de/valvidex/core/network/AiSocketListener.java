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
 * one request and sends it over the socket; requestId is an id from nextRequestId().
 */
public interface AiSocketListener {

    /**
     * Sends an additional-document image capture request.
     */
    void sendAdditionalDocumentImageCapture(int requestId, SessionState state, byte[] data);

    /**
     * Sends a classification request with the cropped image and its corners.
     */
    void sendClassification(SessionState state, byte[] compressedImage, Corners corners, int requestId);

    /**
     * Sends a generate-OAuth-token request.
     */
    void sendGenerateOauthToken(SessionState state, int requestId);

    /**
     * Sends a look-left face image verification request.
     */
    void sendLookLeftFaceImage(SessionState state, byte[] bytes, int requestId);

    /**
     * Sends an NFC MRZ scanning request.
     */
    void sendNfcMrzScanning(SessionState state, int requestId);

    /**
     * Sends a start-Emirates-NFC-component request.
     */
    void sendStartEmiratesNfcComponent(SessionState state, int requestId);

    /**
     * Sends a frontal face image verification request.
     */
    void sendFrontalFaceImage(SessionState state, byte[] bytes, int requestId);

    /**
     * Sends a start-NFC-component request.
     */
    void sendStartNfcComponent(SessionState state, int requestId);

    /**
     * Sends an NFC data verification request.
     */
    void sendNfcDataVerification(SessionState state, int requestId, String readIdSessionId);

    /**
     * Sends a segmentation request.
     */
    void sendSegmentation(SessionState state, byte[] compressedFrame, int requestId);

    /**
     * Sends the finish request.
     */
    void sendFinish(SessionState state, int requestId);

    /**
     * Sends an e-signing enter-OTP request.
     */
    void sendEsigningEnterOtp(SessionState state, int requestId, String otp);

    /**
     * Sends a document image confirmation request.
     */
    void sendDocumentImageConfirmation(int requestId, SessionState state, boolean passed, int additionalDocumentId);

    /**
     * True while the socket is open.
     */
    boolean isConnected();

    /**
     * Returns the next request id.
     */
    int nextRequestId();

    /**
     * Resends the last request that was not a reconnect.
     */
    void resendPendingRequest();

    /**
     * Sends the start request.
     */
    void sendStart();

    /**
     * Sends an OCR request.
     */
    void sendOcr(SessionState state, byte[] compressedFrame, Corners corners, List<ClassificationResult> classificationResult, int requestId);

    /**
     * Opens the socket when the network is available.
     */
    void connect();

    /**
     * Closes the socket on the user's behalf; no automatic reconnect follows.
     */
    void disconnect();

    /**
     * True after the socket was closed on the user's behalf.
     */
    boolean isClosedByUser();

    /**
     * Returns the number of bytes still queued on the socket.
     */
    long getQueueSize();

    /**
     * Sends a manual classification request.
     */
    boolean sendManualClassification(SessionState state, int requestId, String countryCode, DocumentType documentType, DocumentOrientation orientation);

    /**
     * Sends a security feature request.
     */
    void sendSecurityFeature(SessionState state, byte[] compressedImage, Corners corners, int requestId, long documentTimestamp);

    /**
     * Sends the document data the user entered.
     */
    void sendUserInput(SessionState state, List<UserInputResult> userInputs, int requestId);

    /**
     * Sends a bank transfer end request.
     */
    void sendBankTransferEnd(SessionState state, int requestId, boolean success);

    /**
     * Sends an e-signing signing-submitted request.
     */
    void sendEsigningSigningSubmitted(SessionState state, int requestId);

    /**
     * Sends an OCR confirmation request.
     */
    void sendOcrConfirmation(SessionState state, boolean confirmed, int requestId);

    /**
     * Sends a FaceTec liveness request.
     */
    void sendFaceTecLiveness(int requestId, SessionState state, String faceScan, byte[] frontImage, byte[] leftImage, byte[] rightImage, byte[] upImage, byte[] downImage, byte[] afterImage, byte[] lowQualityImage);

    /**
     * Sends a start-document-component request.
     */
    void sendStartDocumentComponent(int requestId, SessionState state);

    /**
     * Sends an e-signing consent request, which also asks for the OTP SMS.
     */
    void sendEsigningConsentScreenAndSendOtpSms(SessionState state, int requestId);

    /**
     * Sends an enter-OTP request.
     */
    void sendOtpAuth(SessionState state, int requestId, OtpAuthOperation otpAuthOperation, String otp);

    /**
     * Sends an Emirates NFC data process request.
     */
    void sendEmiratesNfcDataProcess(SessionState state, int requestId, String xml);

    /**
     * Sends an e-signing get-approval-phrases request.
     */
    void sendEsigningGetApprovalPhrases(SessionState state, int requestId);

    /**
     * Sends a finish-document-component request.
     */
    void sendFinishDocumentComponent(int requestId, SessionState state);

    /**
     * Sends a document image capture request.
     */
    void sendDocumentImageCapture(SessionState state, byte[] compressedImageData, Corners corners, int requestId);

    /**
     * Sends a bank transfer start request.
     */
    void sendBankTransferStart(SessionState state, int requestId);

    /**
     * Sends a document instruction request.
     */
    void sendDocumentInstruction(int requestId, SessionState state);

    /**
     * Sends a liveness detection request.
     */
    void sendLivenessDetection(SessionState state, int requestId);

    /**
     * Sends whether the document supports NFC.
     */
    void sendDocumentSupportsNfc(SessionState state, int requestId, boolean nfcSupported);

    /**
     * Adds a listener for socket opens and incoming messages.
     */
    void addConnectionListener(WebSocketBackendClient.ConnectionListener listener);

    /**
     * Sends a reconnect request.
     */
    boolean sendReconnect();

    /**
     * Sends a look-right face image verification request.
     */
    void sendLookRightFaceImage(SessionState state, byte[] compressedFrame, int requestId);

    /**
     * Sends an abort request with the given reason.
     */
    boolean sendAbort(String reason);

    /**
     * Keeps the runnable that is run when a connection is attempted without network.
     */
    void setNoNetworkCallback(Runnable runnable);

    /**
     * Sends an e-signing mobile number request.
     */
    void sendEsigningInputMobileNumber(SessionState state, int requestId, String phonePrefix, String phoneNumber);

    /**
     * Sends a face comparison request.
     */
    void sendFaceComparison(SessionState state, int requestId);

    /**
     * Sends a tracking confirmation request.
     */
    void sendTrackingConfirmation(SessionState state, boolean tracked, int requestId);

    /**
     * Sends an instruction request for the given state.
     */
    void sendInstruction(SessionState state);
}
