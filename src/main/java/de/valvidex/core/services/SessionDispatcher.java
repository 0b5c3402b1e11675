/*
 * Routes backend WebSocket traffic between the connection and a table of step handlers, all on one
 * looper thread. onMessage, registered as a connection listener, unpacks each packet under a lock
 * and checks the server version. It records the next session state and posts the response as
 * message 1. The looper handler then finds the step for the response command, calls its finish and
 * forwards the result to the activity. Message 2 carries a StateEvent whose state is mapped to a
 * command, and that command's step is started. run must already be looping on its own thread,
 * since sendToHandler drops messages while handler is null.
 */
package de.valvidex.core.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.network.WebSocketBackendClient;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.DefaultTimerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionDispatcher implements WebSocketBackendClient.ConnectionListener, Runnable {
	/**
	 * These are states where an interactive step waits for the user. While sessionState is one of
	 * them, a response that is not newer than the last one triggers a resend instead of reaching
	 * its step.
	 */
	private static final Set<SessionState> interruptStates = new HashSet<SessionState>(
			Arrays.asList(SessionState.FRONT_MANUAL_CLASSIFICATION, SessionState.OCR_CONFIRMATION, SessionState.SUBMIT_DOCUMENT_DATA_INPUT, SessionState.DOCUMENT_IMAGE_CONFIRMATION));
	/**
	 * Holds the id of the last response handled in message 1, except USER_FEEDBACK. It starts at
	 * 0, so before anything is handled, only ids of 0 or below count as stale.
	 */
	private int lastResponseId;
	/**
	 * Maps each command to the step that starts and finishes it. Some commands share one instance:
	 * LOOKLEFT and LOOKRIGHT verification share verificationHandler, and SHOW_INSTRUCTION and
	 * SHOW_FACETEC_INSTRUCTION share instructionHandler. Such commands share that step's fields.
	 */
	private final Map<Command, FeatureStep> handlers;
	/**
	 * Set when message 2 starts a step and cleared after any finish in message 1.
	 */
	private FeatureStep activeHandler;
	private AiSocketListener connection;
	/**
	 * Created by run on the looper thread and set back to null when the loop ends. Messages posted
	 * before run or after the loop quits are dropped by sendToHandler.
	 */
	private Handler handler;
	/**
	 * Serializes onMessage calls, so the decoding and the sessionState update of two packets never
	 * interleave.
	 */
	private Object lock;
	/**
	 * True until the first onConnected, which uses it to choose between start and reconnect.
	 */
	private boolean firstConnection;

	/**
	 * Next state from the most recent accepted response, written in onMessage and read by the
	 * looper handler. It stays null until the first accepted response.
	 */
	private SessionState sessionState;

    private TrackingOcrService ocrHandler;
	public SecurityFeatureService securityFeatureHandler;
	private SegmentationService segmentHandler;
    Looper looper;

	private static String logTag = SessionDispatcher.class.getSimpleName();

	/**
	 * Static and set by each constructor, so the most recently built dispatcher's version applies
	 * to every instance.
	 */
	private static String clientVersion = "";

	// Compares the major version numbers of client and server.
	private static boolean isVersionSupported(String serverVersion) {
		// Starts at 0 so it has a value when the client part fails to parse.
		int clientMajor = 0;
		int serverMajor;
		try {
			// The major part is the text before the first '.', so "3.2.1" gives 3. Client 3
			// accepts server "2.9" and "3.0" but not "4.0".
			clientMajor = Integer.parseInt(clientVersion.substring(0, clientVersion.indexOf(".")));
			serverMajor = Integer.parseInt(serverVersion.substring(0, serverVersion.indexOf(".")));
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			// A non-numeric major or a version without a dot on either side sets serverMajor to -1, so the server is
			// accepted; if the client part fails, clientMajor stays 0.
			serverMajor = -1;
		}
		// Example: client "3.1" against server "2.0" gives 3 >= 2 and accepts. A null
		// serverVersion throws NullPointerException, which this catch does not cover; onMessage's
		// general catch records it instead.
		return clientMajor >= serverMajor;
	}

	/**
	 * Builds every step on the shared connection and registers each under its commands. It then
	 * listens on the connection, stores the client version and clears leftover segmentation and
	 * OCR waiting state.
	 */
	public SessionDispatcher(final AiSocketListener connection, DataCenter data, IDnowTrackerInterface tracker, ImageOps imageOps) {
		lastResponseId = 0;
		activeHandler = null;
		this.connection = connection;
		handlers = new HashMap<Command, FeatureStep>();
		segmentHandler = new SegmentationService(data, this.connection, imageOps);
		ClassificationService classificationHandler = new ClassificationService(data, this.connection, imageOps, segmentHandler);
		ManualClassificationHandler manualHandler = new ManualClassificationHandler(this.connection, data, segmentHandler);
		securityFeatureHandler = new SecurityFeatureService(data, this.connection, tracker, imageOps, new DefaultTimerFactory());
		ocrHandler = new TrackingOcrService(data, this.connection, imageOps, tracker);
		FaceComparisonService faceComparisonHandler = new FaceComparisonService(this.connection);
		FrontalFaceService frontalFaceService = new FrontalFaceService(this.connection, data, imageOps);
		IDnowOrchestrator.getInstance();
		LivenessHandler livenessHandler = new LivenessHandler(this.connection);
		ImageCaptureHandler imageCaptureHandler = new ImageCaptureHandler(this.connection, imageOps);
		SecurityInstructionHandler trackerHandler = new SecurityInstructionHandler(this.connection, tracker);
		ShowInstructionHandler instructionHandler = new ShowInstructionHandler(this.connection);
		// This is a separate instance from instructionHandler, so the security feature instruction
		// does not share fields with the other instruction commands.
		ShowInstructionHandler secInstructionHandler = new ShowInstructionHandler(connection);
		StartSessionService startSessionHandler = new StartSessionService();
		AdditionalCaptureHandler additionalCaptureHandler = new AdditionalCaptureHandler(this.connection);
		DocumentInstructionHandler documentInstructionHandler = new DocumentInstructionHandler(this.connection);
		StartDocumentComponentService startComponentHandler = new StartDocumentComponentService(this.connection);
		DocumentPreviewService documentPreviewHandler = new DocumentPreviewService(this.connection);
		FinishDocumentService finishComponentHandler = new FinishDocumentService(this.connection);
		OcrConfirmationHandler ocrConfirmationHandler = new OcrConfirmationHandler(this.connection);
		SubmitUserInputService submitComponentHandler = new SubmitUserInputService(this.connection);
		LivenessDetectionService verificationHandler = new LivenessDetectionService(this.connection, data, imageOps);
		SessionStateRequestService sessionStateRequestHandler = new SessionStateRequestService(this.connection);
		UserFeedbackService userFeedbackHandler = new UserFeedbackService(this.connection);
		FaceTechService faceTechHandler = new FaceTechService(this.connection);
		StartNfcHandler startNfcHandler = new StartNfcHandler(this.connection);
		StartEmiratesNfcComponentService startEmiratesNfcHandler = new StartEmiratesNfcComponentService(this.connection);
		EmiratesNfcDataProcessService emiratesNfcDataProcessHandler = new EmiratesNfcDataProcessService(this.connection);
		NfcMrzScanningFeature nfcMrzScanningHandler = new NfcMrzScanningFeature(this.connection);
		DocumentNfcFeature documentNfcHandler = new DocumentNfcFeature(this.connection);
		OauthTokenFeature oauthHandler = new OauthTokenFeature(this.connection);
		NfcDataVerificationHandler nfcVerificationHandler = new NfcDataVerificationHandler(this.connection);
		BankTransferStartService bankTransferStartHandler = new BankTransferStartService(this.connection);
		BankTransferEndService bankTransferEndHandler = new BankTransferEndService(this.connection);

		ESigningMobileHandler eSigningMobileHandler = new ESigningMobileHandler(this.connection);
		ESigningApprovalHandler eSigningApprovalHandler = new ESigningApprovalHandler(this.connection);
		EsigningConsentService eSigningConsentHandler = new EsigningConsentService(this.connection);
		EsigningEnterOtpService eSigningEnterOtpHandler = new EsigningEnterOtpService(this.connection);
		ESigningSubmitHandler eSigningSubmitHandler = new ESigningSubmitHandler(this.connection);
		OtpEntryService otpEntryHandler = new OtpEntryService(this.connection);

		// A command missing from this table yields null in both lookups in run.
		handlers.put(Command.START, startSessionHandler);
		handlers.put(Command.START_DOCUMENT_COMPONENT, startComponentHandler);
		handlers.put(Command.SHOW_DOCUMENT_INSTRUCTION, documentInstructionHandler);
		handlers.put(Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, additionalCaptureHandler);
		handlers.put(Command.DOCUMENT_IMAGE_CONFIRMATION, documentPreviewHandler);
		handlers.put(Command.FINISH_DOCUMENT_COMPONENT, finishComponentHandler);
		handlers.put(Command.OCR_CONFIRMATION, ocrConfirmationHandler);
		handlers.put(Command.OCR, ocrHandler);
		handlers.put(Command.SUBMIT_DOCUMENT_DATA_INPUT, submitComponentHandler);
		handlers.put(Command.LIVE_DETECTION, livenessHandler);
		handlers.put(Command.LOOKLEFT_IMAGE_VERIFICATION, verificationHandler);
		handlers.put(Command.LOOKRIGHT_IMAGE_VERIFICATION, verificationHandler);
		handlers.put(Command.COMPARISON, faceComparisonHandler);
		handlers.put(Command.FRONTAL_IMAGE_VERIFICATION, frontalFaceService);
		handlers.put(Command.SECURITY_FEATURE, securityFeatureHandler);
		handlers.put(Command.SHOW_SECURITY_FEATURE_INSTRUCTION, secInstructionHandler);
		handlers.put(Command.SHOW_INSTRUCTION, instructionHandler);
		handlers.put(Command.SHOW_FACETEC_INSTRUCTION, instructionHandler);
		handlers.put(Command.TRACKING_CONFIRMATION, trackerHandler);
		handlers.put(Command.SEGMENTATION, segmentHandler);
		handlers.put(Command.CLASSIFICATION, classificationHandler);
		handlers.put(Command.MANUAL_CLASSIFICATION, manualHandler);
		handlers.put(Command.DOCUMENT_IMAGE_CAPTURE, imageCaptureHandler);
		// FINISH is reached from PROCESSING_DATA in message 2 and is handled by the session state
		// request step.
		handlers.put(Command.FINISH, sessionStateRequestHandler);
		handlers.put(Command.USER_FEEDBACK, userFeedbackHandler);
		handlers.put(Command.FACETEC_LIVENESS, faceTechHandler);
		handlers.put(Command.START_NFC_COMPONENT, startNfcHandler);
		handlers.put(Command.START_EMIRATES_NFC_COMPONENT, startEmiratesNfcHandler);
		handlers.put(Command.EMIRATES_NFC_DATA_PROCESS, emiratesNfcDataProcessHandler);
		handlers.put(Command.NFC_MRZ_SCANNING, nfcMrzScanningHandler);
		handlers.put(Command.DOCUMENT_SUPPORTS_NFC, documentNfcHandler);
		handlers.put(Command.GENERATE_OAUTH_TOKEN, oauthHandler);
		handlers.put(Command.NFC_DATA_VERIFICATION, nfcVerificationHandler);
		handlers.put(Command.BANKTRANSFER_START, bankTransferStartHandler);
		handlers.put(Command.BANKTRANSFER_END, bankTransferEndHandler);

		handlers.put(Command.ESIGNING_INPUT_MOBILE_NUMBER, eSigningMobileHandler);
		handlers.put(Command.ESIGNING_GET_APPROVAL_PHRASES, eSigningApprovalHandler);
		handlers.put(Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, eSigningConsentHandler);
		handlers.put(Command.ESIGNING_ENTER_OTP, eSigningEnterOtpHandler);
		handlers.put(Command.ESIGNING_SIGNING_SUBMITTED, eSigningSubmitHandler);
		handlers.put(Command.ENTER_OTP, otpEntryHandler);

		lock = new Object();
		// Registers before clientVersion is assigned on the next line, so the version check
		// depends on this constructor finishing before the first packet.
		connection.addConnectionListener(this);
		clientVersion = Version.getCurrent();
		firstConnection = true;

		// Clears the segmentation waiting flag and queued requests, then the OCR waiting flag and
		// last send time. The OCR fields are written while holding the OCR service's lock.
		segmentHandler.waiting = false;
		segmentHandler.pendingRequests.clear();
		synchronized (ocrHandler.lock) {
			ocrHandler.waitingForResult = false;
			ocrHandler.lastSendTime = 0;
		}
	}

	@Override
	public final void onConnected() {

		// Only the first connection opens the session; later connections call sendReconnect instead.
		if (firstConnection) {
			connection.sendStart();
            firstConnection = false;
		} else {
			connection.sendReconnect();
		}
	}

	/**
	 * Reads the field once into a local, so a concurrent reset to null in run cannot fall between
	 * the check and the send. With no handler, the message is dropped without notice.
	 */
	public final void sendToHandler(final Message msg) {
		Handler current = handler;
		if (current != null) {
			current.sendMessage(msg);
		}
	}

	/**
	 * Resets only the three steps kept as fields; the other steps in the table are not touched
	 * here.
	 */
	public final void resetAll() {
		segmentHandler.clearWaiting();
		ocrHandler.reset();
		securityFeatureHandler.reset();
	}

	/**
	 * Must run on its own thread. It prepares a looper and installs the handler that processes
	 * every posted message. It then blocks in Looper.loop until the looper quits, and only after
	 * that clears handler.
	 */
	@Override
	public void run() {
		Looper.prepare();
		looper = Looper.myLooper();
		handler = new Handler(looper) {
			// 1: server response, 2: state to start, 4: message for the activity, 5: server error
			@Override
			public final void handleMessage(Message msg) {
				HandlerResult<?> result;
				switch(msg.what) {
					case 1:
						// The response was posted by onMessage, which already stored its next
						// state in sessionState.
						WebSocketResponse response = (WebSocketResponse) msg.obj;
						result = null;
						Command cmd = response.getCommand();
						// A response without a command produces no result, so nothing reaches the
						// activity.
						if (cmd != null) {
							// A response that is not newer than the last handled one resends the pending request while an interactive step is shown
							if (response.getId() <= lastResponseId && interruptStates.contains(sessionState) && cmd != Command.USER_FEEDBACK) {
								// sessionState is the next state of the newest received response,
								// possibly this one. Example: with lastResponseId 7, a response
								// with id 7 while in OCR_CONFIRMATION resends the pending request
								// and is dropped. The same response while in FRONT_OCR passes on
								// to its step.
								connection.resendPendingRequest();
								break;
							}
							// Sends the start request again without calling any handler or updating
							// lastResponseId.
							if (cmd == Command.RECONNECT) {
								connection.sendStart();
								break;
							}
							// When assertions are disabled, an unregistered command reaches finish
							// as null and throws NullPointerException on this thread.
							FeatureStep featureStep = handlers.get(cmd);
							assert featureStep != null;
							result = featureStep.finish(response);
							// Cleared after every finish, even when the finishing step is not the
							// one message 2 started.
							activeHandler = null;
							// USER_FEEDBACK responses skip the stale check above and do not
							// advance lastResponseId, so they never make the next response look
							// stale.
							if (cmd != Command.USER_FEEDBACK) {
								sessionState.toString();
								lastResponseId = response.getId();
							}
						}
						// The result goes to the activity as its message 1 only if an activity and
						// its messageHandler exist; otherwise it is dropped.
						if (result != null) {
							IDnowActivity activity = IDnowOrchestrator.getInstance().identActivity;
							if (activity != null && activity.messageHandler != null) {
								Message uiMsg = Message.obtain();
								uiMsg.what = 1;
								uiMsg.obj = result;
								activity.messageHandler.sendMessage(uiMsg);
							}
						}
						break;
                    case 2:
                        // Starts a step for a requested state. The state is mapped to a command,
                        // the command's step is looked up and recorded as active, and start
                        // receives the whole event. A null state is ignored.
                        StateEvent stateEvent = (StateEvent) msg.obj;
                        SessionState s = stateEvent.state;
                        if (s != null) {
                            Command command;
                            // Several states collapse onto one command. For example, FRONT_OCR and
                            // BACK_OCR both start the OCR step, so that step tells the sides apart
                            // only through the state in the event.
                            switch (s) {
                                case FACE_LIVENESS:
                                    command = Command.LIVE_DETECTION;
                                    break;
                                case FRONT_OCR:
                                case BACK_OCR:
                                    command = Command.OCR;
                                    break;
                                case FRONT_SECURITY_FEATURE:
                                case BACK_SECURITY_FEATURE:
                                    command = Command.SECURITY_FEATURE;
                                    break;
                                case START:
                                    command = Command.START;
                                    break;
                                // NONE starts the user feedback step.
                                case NONE:
                                    command = Command.USER_FEEDBACK;
                                    break;
                                case FACETEC_LIVENESS:
                                    command = Command.FACETEC_LIVENESS;
                                    break;
                                case SHOW_LIVENESS_INSTRUCTION:
                                case SHOW_BACK_OCR_INSTRUCTION:
                                case SHOW_FRONT_OCR_INSTRUCTION:
                                case SHOW_FACE_COMPARISON_INSTRUCTION:
                                case SHOW_FACETEC_INSTRUCTION:
                                    command = Command.SHOW_INSTRUCTION;
                                    break;
                                case SHOW_FRONT_SECURITY_INSTRUCTION:
                                    command = Command.SHOW_SECURITY_FEATURE_INSTRUCTION;
                                    break;
                                case FACE_COMPARISON:
                                    command = Command.COMPARISON;
                                    break;
                                case FRONT_TRACKING_CONFIRMATION:
                                case BACK_TRACKING_CONFIRMATION:
                                    command = Command.TRACKING_CONFIRMATION;
                                    break;
                                case FRONT_SEGMENTATION:
                                case BACK_SEGMENTATION:
                                    command = Command.SEGMENTATION;
                                    break;
                                case FRONT_CLASSIFICATION:
                                case BACK_CLASSIFICATION:
                                    command = Command.CLASSIFICATION;
                                    break;
                                case FRONT_MANUAL_CLASSIFICATION:
                                    command = Command.MANUAL_CLASSIFICATION;
                                    break;
                                case PROCESSING_DATA:
                                    command = Command.FINISH;
                                    break;
                                case FRONT_DOCUMENT_IMAGE_CAPTURE:
                                case BACK_DOCUMENT_IMAGE_CAPTURE:
                                    command = Command.DOCUMENT_IMAGE_CAPTURE;
                                    break;
                                case FACE_FRONTAL_IMAGE_VERIFICATION:
                                    command = Command.FRONTAL_IMAGE_VERIFICATION;
                                    break;
                                case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                                    command = Command.LOOKLEFT_IMAGE_VERIFICATION;
                                    break;
                                case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                                    command = Command.LOOKRIGHT_IMAGE_VERIFICATION;
                                    break;
                                case OCR_CONFIRMATION:
                                    command = Command.OCR_CONFIRMATION;
                                    break;
                                case SUBMIT_DOCUMENT_DATA_INPUT:
                                    command = Command.SUBMIT_DOCUMENT_DATA_INPUT;
                                    break;
                                case START_DOCUMENT_COMPONENT:
                                    command = Command.START_DOCUMENT_COMPONENT;
                                    break;
                                case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                                    command = Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE;
                                    break;
                                case DOCUMENT_IMAGE_CONFIRMATION:
                                    command = Command.DOCUMENT_IMAGE_CONFIRMATION;
                                    break;
                                case FINISH_DOCUMENT_COMPONENT:
                                    command = Command.FINISH_DOCUMENT_COMPONENT;
                                    break;
                                case SHOW_DOCUMENT_INSTRUCTION:
                                    command = Command.SHOW_DOCUMENT_INSTRUCTION;
                                    break;
                                case START_EMIRATES_NFC_COMPONENT:
                                    command = Command.START_EMIRATES_NFC_COMPONENT;
                                    break;
                                case START_NFC_COMPONENT:
                                    command = Command.START_NFC_COMPONENT;
                                    break;
                                case EMIRATES_NFC_DATA_PROCESS:
                                    command = Command.EMIRATES_NFC_DATA_PROCESS;
                                    break;
                                case NFC_MRZ_SCANNING:
                                    command = Command.NFC_MRZ_SCANNING;
                                    break;
                                case DOCUMENT_SUPPORTS_NFC:
                                    command = Command.DOCUMENT_SUPPORTS_NFC;
                                    break;
                                case GENERATE_OAUTH_TOKEN:
                                    command = Command.GENERATE_OAUTH_TOKEN;
                                    break;
                                case NFC_DATA_VERIFICATION:
                                    command = Command.NFC_DATA_VERIFICATION;
                                    break;
                                case BANKTRANSFER_START:
                                    command = Command.BANKTRANSFER_START;
                                    break;
                                case BANKTRANSFER_END:
                                    command = Command.BANKTRANSFER_END;
                                    break;
                                case ESIGNING_INPUT_MOBILE_NUMBER:
                                    command = Command.ESIGNING_INPUT_MOBILE_NUMBER;
                                    break;
                                case ESIGNING_GET_APPROVAL_PHRASES:
                                    command = Command.ESIGNING_GET_APPROVAL_PHRASES;
                                    break;
                                case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                                    command = Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS;
                                    break;
                                case ESIGNING_ENTER_OTP:
                                    command = Command.ESIGNING_ENTER_OTP;
                                    break;
                                case ESIGNING_SIGNING_SUBMITTED:
                                    command = Command.ESIGNING_SIGNING_SUBMITTED;
                                    break;
                                case ENTER_OTP:
                                    command = Command.ENTER_OTP;
                                    break;
                                default:
                                    // Any state not listed, such as PROCESS_FAILED, throws here.
                                    // Nothing in handleMessage catches it, so it propagates out of
                                    // Looper.loop.
                                    throw new RuntimeException("Cannot convert the State");
                            }
                            // Each command this switch can produce is registered in the
                            // constructor, so this lookup is never null. The step receives the
                            // whole event; the OCR confirmation step, for example, casts it to
                            // ConfirmationEvent.
                            activeHandler = handlers.get(command);
                            activeHandler.start(stateEvent);
                        }
                        break;
                    case 4:
						// Only onMessage posts this message, with the update notice text, when the
						// server version is rejected.
						String errorMsg = (String) msg.obj;
						IDnowOrchestrator control = IDnowOrchestrator.getInstance();
						control.sendActivityMessage(errorMsg);
						break;
					case 5:
						// The error content is not passed along; any server error sends the
						// activity to PROCESS_FAILED if one exists.
						IDnowActivity act = IDnowOrchestrator.getInstance().identActivity;
						if (act != null) {
							act.advanceToState(SessionState.PROCESS_FAILED);
						}
						break;
					default:
						break;
				}
			}
		};
        Looper.loop();
        // Cleared after the loop ends, so later posts through sendToHandler are dropped.
        handler = null;
	}

	/**
	 * Runs under lock for each packet. It decodes the MessagePack data and posts work to the
	 * looper, without calling any step itself.
	 */
	@Override
	public final void onMessage(final byte[] message) {
		synchronized (lock) {
			try {
				// Error packets post message 5 without a payload and leave sessionState unchanged.
				if (MessagePackHelper.isError(message)) {
					MessagePackHelper.unpackError(message);
					Message msg = Message.obtain();
					msg.what = 5;
					sendToHandler(msg);
					return;
				}
				WebSocketResponse response = MessagePackHelper.unpackResponse(message);
				SessionState nextSessionState = response.getNextState();
				Command cmd = response.getCommand();
				// A rejected version posts message 4 and returns before sessionState is updated,
				// so the response never reaches a step.
				if (!isVersionSupported(response.getVersion())) {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = "Please update new version!";
					sendToHandler(msg);
					return;
				}
				// Updated before posting, so when message 1 runs its stale check, it sees this
				// response's next state or a newer one.
				sessionState = nextSessionState;
				// ABORT updates the state but posts nothing. A null command throws
				// NullPointerException here, which the general catch records, and the response is
				// dropped.
				if(cmd.equals(Command.ABORT)) {
					return;
				}
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = response;
				sendToHandler(msg);

			} catch (IOException ex) {
				// Any failure is recorded under the same event name with the exception message,
				// and the packet is dropped with nothing posted.
				Analytics.recordEvent("Ident Start Failure", ex.getMessage());
			} catch (Exception e) {
				Analytics.recordEvent("Ident Start Failure", e.getMessage());
			}
		}
	}
}
