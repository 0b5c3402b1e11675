/*
 * Keeps one shared client that opens an OkHttp WebSocket to the backend and sends
 * MessagePack-packed requests built by RequestFactory, each carrying the current session token.
 * Every public send method builds its request and funnels it through sendRequest, which caps the
 * outgoing queue, remembers the last non-reconnect request for resendPendingRequest, and arms the
 * reconnect timeout for reconnect requests. WebSocketEventListener drives the connection state
 * from OkHttp's callbacks: it stores the socket and sets connected on open, cancels the timeout
 * and fans incoming bytes out to ConnectionListeners, clears state on close, and calls connect
 * again after a failure unless disconnect set closedByUser. Sends only go out after onOpen has set
 * connected, so callers normally call getInstance, add listeners, call connect, and send from
 * onConnected.
 */
package de.valvidex.core.network;

import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DeviceFeature;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.Platform;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Stopwatch;
import de.valvidex.core.util.ToolkitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Process-wide singleton whose connection fields are written both here and by
 * WebSocketEventListener from OkHttp's callback threads, which is why those fields are
 * package-private rather than private.
 */
public class WebSocketBackendClient implements AiSocketListener
{

	/**
	 * Static, so it is shared across reconfigurations and never reset by configure; nextRequestId
	 * increments it under the class lock, so the first id is 1 and ids keep growing across
	 * sessions, wrapping to negative values past Integer.MAX_VALUE by int arithmetic.
	 */
	private static int requestIdCounter;
	/**
	 * Assigned when connect creates a socket and again by onOpen; set to null by disconnect and by
	 * onClosed, and getQueueSize treats null as an empty queue.
	 */
	WebSocket webSocket;
	/**
	 * Rebuilt by every configure with a 5 second ping interval, so OkHttp keeps pinging the
	 * backend and reports a dead connection through onFailure.
	 */
	private        OkHttpClient httpClient;

	/**
	 * Created lazily by getInstance and then reused; a token change reconfigures this same object
	 * instead of replacing it.
	 */
	private static WebSocketBackendClient instance;

	/**
	 * A fresh listener per configure; each listener callback compares this field with itself and
	 * ignores events when they differ, so a socket opened under an earlier token can no longer
	 * touch the current state.
	 */
	WebSocketEventListener socketListener;
	/**
	 * Passed into every request built here; getInstance calls configure whenever the caller's
	 * token differs from this value.
	 */
	private String                 clientToken;
	/**
	 * Last request that was not a RECONNECT, with its state on the next field; stored even when
	 * the send itself fails, so resendPendingRequest can replay it after a reconnect. Only
	 * configure clears them.
	 */
	private WebSocketRequest       pendingRequest;
	private SessionState           pendingState;

	/**
	 * Posted to the activity on the main thread when the peer closes the socket normally with code
	 * 1000.
	 */
	private final String closedMessage = "Socket closed by remote peer. Further communication with backend is not " +
	                                     "possible.";
	/**
	 * True only after onOpen; cleared by configure, disconnect, onClosed, onFailure and by a queue
	 * overflow outside FRONT_SECURITY_FEATURE. sendRequest will not write to the socket while it
	 * is false.
	 */
	boolean connected;
	/**
	 * Set when connect creates a socket and not cleared by onOpen, so it stays true while the
	 * socket is open and makes further connect calls return early; only the paths that clear
	 * connected also clear it.
	 */
	boolean connecting;

	/**
	 * Set when the socket was closed manually; suppresses the automatic reconnect after a failure.
	 */
	boolean closedByUser;

	/**
	 * Run when a connection is attempted while there is no network connectivity.
	 */
	Runnable                   noNetworkCallback;
	/**
	 * Replaced by an empty list on every configure, so listeners registered before a token change
	 * stop receiving events; the event listener iterates it by index on open and on each binary
	 * message.
	 */
	List<ConnectionListener>   listeners;

	/**
	 * Field initializers for handler and timeoutTask run before configure, so the timeout
	 * machinery exists before any send.
	 */
	private WebSocketBackendClient(String sessionToken)
	{
		configure(sessionToken);
	}

	/**
	 * Returns true only when the request was packed, fit under the queue cap, the client is
	 * connected and OkHttp accepted the frame. A request is stored as pending before the connected
	 * check, so a send while disconnected is kept for replay. A RECONNECT request instead restarts
	 * the reconnect timeout.
	 */
	private boolean sendRequest(WebSocketRequest req, SessionState state)
	{
		Objects.toString(req.getCommand());
		Objects.toString(state);
		try
		{
			// Packing, sending and timeout scheduling sit inside the try, so any exception they
			// throw is printed and turned into a false result.
			final byte[] payload = MessagePackHelper.packRequest(req);

			// Refuse the request if it would push the outgoing queue past 19 MB
			if((webSocket.queueSize() + payload.length) >= (19 * 1024 * 1024))
			{
				// The cap is 19 * 1024 * 1024 = 19,922,944 bytes; for example 18 MB already queued
				// plus a 1.5 MB payload is 19.5 MB and is rejected. In FRONT_SECURITY_FEATURE only
				// this request is dropped and the socket stays up; in any other state the socket
				// is cancelled and both flags cleared.
				if(state != SessionState.FRONT_SECURITY_FEATURE)
				{
					webSocket.cancel();
					connected = false;
					connecting = false;
				}

				return false;
			}

			// A RECONNECT request is never stored as pending, so resendPendingRequest() never resends a
			// reconnect; instead it re-arms the reconnect timeout.
			if(Command.RECONNECT != req.getCommand())
			{
				pendingRequest = req;
				pendingState = state;
			}
			else {
				// Cancelling first keeps at most one timeout pending, so repeated reconnects push
				// the deadline out instead of stacking tasks.
				cancelTimeout();
				Integer reconnectTimeout = AppConfig.getInstance().reconnectTimeout;
				// Falls back to 30000 ms when no timeout is configured; any incoming binary
				// message cancels the task through the event listener before it runs on handler's
				// looper.
				handler.postDelayed(timeoutTask, reconnectTimeout == null ? 30000 : reconnectTimeout);
			}
			// The && short-circuits, so nothing is written while disconnected, but the pending
			// request and any reconnect timeout above are already in place.
			return connected && webSocket.send(ByteString.of(payload));
		}
		catch(final Exception e)
		{
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * The same token returns the existing client untouched. A different token, including null
	 * versus non-null as judged by Objects.equals, reconfigures in place: new HTTP client, event
	 * listener and listener list, with flags and pending request cleared.
	 */
	public static WebSocketBackendClient getInstance(String sessionToken)
	{
		if(instance == null)
		{
			instance = new WebSocketBackendClient(sessionToken);
		}
		else if(!(Objects.equals(sessionToken, instance.clientToken)))
		{
			instance.configure(sessionToken);
		}
		return instance;
	}

	/**
	 * Any existing webSocket field is left as it is; events from that socket are then ignored
	 * because its listener is no longer socketListener.
	 */
	private void configure(String sessionToken)
	{
		this.httpClient = new OkHttpClient.Builder()
				.pingInterval(5, TimeUnit.SECONDS)
				.build();
		this.socketListener = new WebSocketEventListener(this);
		Stopwatch stopwatch = new Stopwatch();
		this.listeners = new ArrayList<>();
		this.clientToken = sessionToken;
		stopwatch.tick();

		pendingRequest = null;
		pendingState = null;
		noNetworkCallback = null;
		// Resetting closedByUser here means a failure on a socket created after reconfiguration
		// triggers the automatic reconnect again.
		closedByUser = false;
		connected = false;
		connecting = false;
	}

	@Override
	public void sendAdditionalDocumentImageCapture(int requestId, SessionState state, byte[] data)
	{
		final WebSocketRequest req = RequestFactory.createAdditionalDocumentImageCaptureRequest(requestId,
		                                                                                        clientToken,
		                                                                                        state,
		                                                                                        data);
		sendRequest(req, state);
	}

	@Override
	public void sendClassification(
			SessionState state,
			byte[] compressedImage,
			Corners corners,
			int requestId
			                   )
	{
		final WebSocketRequest req = RequestFactory.createClassificationRequest(requestId,
		                                                                        compressedImage,
		                                                                        clientToken,
		                                                                        state,
		                                                                        corners);
		sendRequest(req, state);
	}

	@Override
	public void sendGenerateOauthToken(SessionState state, int requestId)
	{
		final WebSocketRequest req = RequestFactory.createGenerateOauthTokenRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendLookLeftFaceImage(SessionState state, byte[] bytes, int requestId)
	{
		WebSocketRequest req = RequestFactory.createLookLeftFaceImageVerificationRequest(requestId,
		                                                                                 clientToken,
		                                                                                 state,
		                                                                                 bytes);
		sendRequest(req, state);
	}

	@Override
	public void sendNfcMrzScanning(SessionState state, int requestId)
	{
		WebSocketRequest req = RequestFactory.createNfcMrzScanningRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendStartEmiratesNfcComponent(SessionState state, int requestId)
	{
		WebSocketRequest req = RequestFactory.createStartEmiratesNfcComponentRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendFrontalFaceImage(SessionState state, byte[] bytes, int requestId)
	{
		WebSocketRequest req = RequestFactory.createFrontalFaceImageVerificationRequest(requestId,
		                                                                                clientToken,
		                                                                                state,
		                                                                                bytes);
		sendRequest(req, state);
	}

	@Override
	public void sendStartNfcComponent(SessionState state, int requestId)
	{
		WebSocketRequest req = RequestFactory.createStartNfcComponentRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	/**
	 * Sends an NFC data verification request carrying the given ReadID session id.
	 */
	@Override
	public void sendNfcDataVerification(SessionState state, int requestId, String readIdSessionId)
	{
		WebSocketRequest req = RequestFactory.createNfcDataVerificationRequest(requestId,
		                                                                       clientToken,
		                                                                       state,
		                                                                       readIdSessionId);
		sendRequest(req, state);
	}

	@Override
	public void sendSegmentation(
			SessionState state,
			byte[] compressedFrame,
			int requestId
	                             )
	{
		// The two false flags are passed through to RequestFactory unchanged; this client never
		// sets them otherwise.
		final WebSocketRequest req = RequestFactory.createSegmentationRequest(requestId,
		                                                                      compressedFrame,
		                                                                      clientToken,
		                                                                      state,
		                                                                      false,
		                                                                      false);
		sendRequest(req, state);
	}

	@Override
	public void sendFinish(SessionState state, int requestId)
	{
		// The finish request itself carries no state; state is only used by sendRequest for the
		// cap exemption and for the pending replay.
		final WebSocketRequest req = RequestFactory.createFinishRequest(requestId, clientToken);
		sendRequest(req, state);
	}

	/**
	 * Sends an e-signing enter-OTP request carrying the given OTP.
	 */
	@Override
	public void sendEsigningEnterOtp(SessionState state, int requestId, String otp)
	{
		WebSocketRequest req = RequestFactory.createEsigningEnterOtpRequest(requestId,
		                                                                    clientToken,
		                                                                    state,
		                                                                    otp);
		sendRequest(req, state);
	}

	@Override
	public void sendDocumentImageConfirmation(
			int requestId,
			SessionState state,
			boolean passed,
			int additionalDocumentId
	                      )
	{
		final WebSocketRequest req = RequestFactory.createDocumentImageConfirmationRequest(requestId,
		                                                                                   clientToken,
		                                                                                   state,
		                                                                                   passed,
		                                                                                   additionalDocumentId);
		sendRequest(req, state);
	}

	/**
	 * Reflects only the flag that onOpen sets and the close, failure, disconnect and overflow
	 * paths clear; it does not query OkHttp.
	 */
	@Override
	public boolean isConnected()
	{
		return connected;
	}

	@Override
	public int nextRequestId()
	{
		// Locks on the class because the counter is static, so concurrent callers on any thread
		// get distinct, increasing ids.
		synchronized(WebSocketBackendClient.class)
		{
			requestIdCounter = requestIdCounter + 1;
			return requestIdCounter;
		}
	}

	/**
	 * Replays the exact stored request object, so the request id and token are those it was built
	 * with, even if the counter has moved on since.
	 */
	@Override
	public void resendPendingRequest()
	{
		sendRequest(pendingRequest, pendingState);
	}

	/**
	 * With a new enough websocket version, the start request announces a platform and a feature
	 * list; otherwise it sends null for both.
	 */
	@Override
	public void sendStart()
	{
		StartRequest req;
		if(IDnowCommonUtils.isVersionAtLeast(SessionConfigHolder.getInstance().websocketVersion))
		{
			// Both recording features are always announced; the remaining entries depend on
			// configuration and hardware below.
			List<DeviceFeature> features = new ArrayList<>();
			features.add(DeviceFeature.SECURITY_FEATURE_RECORDING);
			features.add(DeviceFeature.LIVENESS_RECORDING);

			List<String> deviceFeatures = AppConfig.getInstance().deviceFeatures;
			// OTP_AUTH is announced only when the configured device features contain its enum
			// name; a null list counts as absent.
			boolean otpAuthEnabled = deviceFeatures != null && deviceFeatures.contains(DeviceFeature.OTP_AUTH.name());
			if(otpAuthEnabled)
			{
				features.add(DeviceFeature.OTP_AUTH);
			}

			final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(IDnowOrchestrator.getAppContext());
			// A device without an NFC adapter announces neither NFC feature; EMIRATES_NFC
			// additionally needs the toolkit to be available.
			if(nfcAdapter != null)
			{
				features.add(DeviceFeature.NFC);
				if (ToolkitManager.getInstance().isAvailable())
				    features.add(DeviceFeature.EMIRATES_NFC);
			}
			// True only when a context exists and its package name matches neither of the two
			// fixed names, which selects ANDROID_SDK; a null context or either fixed package
			// selects ANDROID_IDNOW.
			boolean isSDK = IDnowOrchestrator.getAppContext() != null &&
			                !IDnowOrchestrator.getAppContext().getPackageName().equals("io.idnow.autoident") &&
			                !IDnowOrchestrator.getAppContext().getPackageName().equals("de.valvidex.androidaidemo");

			req = RequestFactory.createStartRequest(nextRequestId(),
			                                        clientToken,
			                                        isSDK ? Platform.ANDROID_SDK : Platform.ANDROID_IDNOW,
			                                        features);
		}
		else
		{
			req = RequestFactory.createStartRequest(nextRequestId(), clientToken, null, null);
		}
		// Stored under START, so a resendPendingRequest before any other send replays this start
		// request.
		sendRequest(req, SessionState.START);
	}

	@Override
	public void sendOcr(
			SessionState state,
			byte[] compressedFrame,
			Corners corners,
			List<ClassificationResult> classificationResult,
			int requestId
	                                    )
	{
		// The trailing literal is a fixed argument, not taken from configuration or the caller.
		final WebSocketRequest req = RequestFactory.createOcrRequest(
		requestId,
		                                                             compressedFrame,
		                                                             clientToken,
		                                                             state,
		                                                             corners,
		                                                             classificationResult,
		                                                             "de");
		sendRequest(req, state);
	}

	/**
	 * Opening a socket is asynchronous: this only creates it and sets connecting; connected
	 * becomes true later in onOpen. Without network no socket is made, the flags stay as they
	 * were, and the no-network callback runs if one is set.
	 */
	@Override
	public void connect()
	{
		// Cancelling here stops a pending reconnect timeout from firing while a new connection is
		// being attempted.
		cancelTimeout();
		closedByUser = false;
		boolean connected = IDnowCommonUtils.isNetworkConnected(IDnowOrchestrator.getAppContext());

		if(connected)
		{
			Request clientRequest = new Request.Builder().url(
					ServerEnvironment.resolveUrl(IDnowOrchestrator.config.environment, ServerEnvironment.EndpointType.WEBSOCKET))
			                                    .build();
			// Already connecting, or already open since onOpen leaves connecting true, so a second
			// socket is never created; the request built above is discarded.
			if(connecting)
			{
				return;
			}
			webSocket = this.httpClient.newWebSocket(clientRequest, this.socketListener);
			connecting = true;
		}
		else if(noNetworkCallback != null)
		{
			noNetworkCallback.run();
		}
	}

	/**
	 * Tears the connection down and sets closedByUser, so the failure
	 * handler does not call connect again.
	 */
	@Override
	public void disconnect()
	{
		closedByUser = true;
		connected = false;
		connecting = false;
		// With no socket the method returns early, so the no-network callback and any pending
		// timeout are left in place.
		if(webSocket == null)
		{
			return;
		}
		// Sends close code 1001, the standard going-away code, so the later onClosed does not
		// treat it as the normal 1000 close that posts the peer-closed notice.
		webSocket.close(1001, "Manual disconnect");
		webSocket = null;
		noNetworkCallback = null;
		cancelTimeout();
	}

	@Override
	public boolean isClosedByUser()
	{
		return closedByUser;
	}

	@Override
	public long getQueueSize()
	{
		return webSocket == null ? 0 : webSocket.queueSize();
	}

	@Override
	public boolean sendManualClassification(
			SessionState state,
			int requestId,
			String countryCode,
			DocumentType documentType, DocumentOrientation orientation
	                               )
	{
		// Unlike most send methods this one returns the sendRequest result, so the caller learns
		// when the request was rejected or the socket was down; the empty string is a fixed
		// argument.
		final WebSocketRequest req = RequestFactory.createManualClassificationRequest(requestId,
		                                                                              clientToken,
		                                                                              state,
		                                                                              countryCode,
		                                                                              documentType,
		                                                                              "",
		                                                                              orientation);
		return sendRequest(req, state);
	}

	@Override
	public void sendSecurityFeature(
			SessionState state,
			byte[] compressedImage,
			Corners corners,
			int requestId,
			long documentTimestamp
	                               )
	{
		// Requests built here usually carry the FRONT_SECURITY_FEATURE state, in which an
		// oversized request is dropped without cancelling the socket.
		final WebSocketRequest req = RequestFactory.createSecurityFeatureRequest(requestId,
		                                                                         clientToken,
		                                                                         state,
		                                                                         compressedImage,
		                                                                         corners,
		                                                                         documentTimestamp);
		sendRequest(req, state);
	}

	@Override
	public void sendUserInput(
			SessionState state,
			List<UserInputResult> userInputs,
			int requestId
	                         )
	{
		final WebSocketRequest req = RequestFactory.createSaveDocumentDataRequest(requestId,
		                                                                          clientToken,
		                                                                          state,
		                                                                          userInputs);
		sendRequest(req, state);
	}

	@Override
	public void sendBankTransferEnd(SessionState state, int requestId, boolean success)
	{
		WebSocketRequest req = RequestFactory.createBankTransferEndRequest(requestId,
		                                                                   clientToken,
		                                                                   state,
		                                                                   success);
		sendRequest(req, state);
	}

	@Override
	public void sendEsigningSigningSubmitted(SessionState state, int requestId)
	{
		final WebSocketRequest req = RequestFactory.createEsigningSigningSubmittedRequest(requestId,
		                                                                                  clientToken,
		                                                                                  state);
		sendRequest(req, state);
	}

	@Override
	public void sendOcrConfirmation(SessionState state, boolean confirmed, int requestId)
	{
		final WebSocketRequest req = RequestFactory.createOcrConfirmationRequest(requestId,
		                                                                         clientToken,
		                                                                         state,
		                                                                         confirmed);
		sendRequest(req, state);
	}

	@Override
	public void sendFaceTecLiveness(
			int requestId,
			SessionState state,
			String faceScan,
			byte[] frontImage,
			byte[] leftImage,
			byte[] rightImage,
			byte[] upImage,
			byte[] downImage,
			byte[] afterImage,
			byte[] lowQualityImage
	                            )
	{
		// Carries up to seven images in one request, so it is the most likely to reach the queue
		// cap in sendRequest.
		final WebSocketRequest req = RequestFactory.createFaceTecLivenessRequest(requestId,
		                                                                         clientToken,
		                                                                         state,
		                                                                         faceScan,
		                                                                         frontImage,
		                                                                         leftImage,
		                                                                         rightImage,
		                                                                         upImage,
		                                                                         downImage,
		                                                                         afterImage,
		                                                                         lowQualityImage);
		sendRequest(req, state);
	}

	@Override
	public void sendStartDocumentComponent(int requestId, SessionState state)
	{
		WebSocketRequest req = RequestFactory.createStartDocumentComponentRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendEsigningConsentScreenAndSendOtpSms(SessionState state, int requestId)
	{
		final WebSocketRequest req = RequestFactory.createEsigningConsentScreenAndSendOtpSmsRequest(requestId,
		                                                                                            clientToken,
		                                                                                            state,
		                                                                                            true);
		sendRequest(req, state);
	}

	@Override
	public void sendOtpAuth(
			SessionState state,
			int requestId,
			OtpAuthOperation otpAuthOperation,
			String otp
	                       )
	{
		final WebSocketRequest req = RequestFactory.createEnterOtpRequest(requestId,
		                                                                   clientToken,
		                                                                   state,
		                                                                   otpAuthOperation,
		                                                                   otp);
		sendRequest(req, state);
	}

	@Override
	public void sendEmiratesNfcDataProcess(SessionState state, int requestId, String xml)
	{
		WebSocketRequest req = RequestFactory.createEmiratesNfcDataProcessRequest(requestId,
		                                                                           clientToken,
		                                                                           state,
		                                                                           xml);
		sendRequest(req, state);
	}

	@Override
	public void sendEsigningGetApprovalPhrases(SessionState state, int requestId)
	{
		final WebSocketRequest req = RequestFactory
				.createEsigningGetApprovalPhrasesRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendFinishDocumentComponent(int requestId, SessionState state)
	{
		WebSocketRequest req = RequestFactory.createFinishDocumentComponentRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendDocumentImageCapture(
			SessionState state,
			byte[] compressedImageData,
			Corners corners,
			int requestId
	                             )
	{
		final WebSocketRequest req = RequestFactory.createDocumentImageCaptureRequest(requestId,
		                                                                               clientToken,
		                                                                               state,
		                                                                               compressedImageData,
		                                                                               corners);
		sendRequest(req, state);
	}

	@Override
	public void sendBankTransferStart(SessionState state, int requestId)
	{
		final WebSocketRequest req = RequestFactory.createBankTransferStartRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendDocumentInstruction(int requestId, SessionState state)
	{
		// The request carries no state; the given state is only used by sendRequest.
		WebSocketRequest req = RequestFactory.createDocumentInstructionRequest(requestId, clientToken);
		sendRequest(req, state);
	}

	@Override
	public void sendLivenessDetection(SessionState state, int requestId)
	{
		WebSocketRequest req = RequestFactory.createLivenessDetectionRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendDocumentSupportsNfc(SessionState state, int requestId, boolean nfcSupported)
	{
		final WebSocketRequest req = RequestFactory.createDocumentSupportsNfcRequest(requestId,
		                                                                                 clientToken,
		                                                                                 state,
		                                                                                 nfcSupported);
		sendRequest(req, state);
	}

	@Override
	public void addConnectionListener(ConnectionListener listener)
	{
		// Appends to the list that configure replaces, so listeners must be added after the last
		// getInstance call with a new token.
		listeners.add(listener);
	}

	@Override
	public boolean sendReconnect()
	{
		// The request is not stored as pending, and the reconnect timeout is armed even when the
		// send fails because the client is disconnected.
		Analytics.logEvent("RECONNECT*");
		final WebSocketRequest req = RequestFactory
				.createReconnectRequest(nextRequestId(), clientToken);
		return sendRequest(req, null);
	}

	@Override
	public void sendLookRightFaceImage(SessionState state, byte[] compressedFrame, int requestId)
	{
		WebSocketRequest req = RequestFactory.createRightFaceImageVerificationRequest(requestId,
		                                                                               clientToken,
		                                                                               state,
		                                                                               compressedFrame);
		sendRequest(req, state);
	}

	/**
	 * Sends an abort request with a null state. It becomes the pending request that resendPendingRequest() would
	 * resend.
	 */
	@Override
	public boolean sendAbort(String reason)
	{
		WebSocketRequest request = RequestFactory
				.createAbortRequest(nextRequestId(), clientToken, reason);
		return sendRequest(request, null);
	}

	/**
	 * Only stores the runnable. It runs from connect when there is no network, and it is cleared by
	 * disconnect and by the close handler.
	 */
	@Override
	public void setNoNetworkCallback(Runnable runnable)
	{
		noNetworkCallback = runnable;
	}

	@Override
	public void sendEsigningInputMobileNumber(SessionState state, int requestId, String phonePrefix, String phoneNumber)
	{
		final WebSocketRequest req = RequestFactory.createEsigningInputMobileNumberRequest(requestId,
		                                                                                   clientToken,
		                                                                                   state,
		                                                                                   phonePrefix,
		                                                                                   phoneNumber);
		sendRequest(req, state);
	}

	@Override
	public void sendFaceComparison(SessionState state, int requestId)
	{
		final WebSocketRequest req = RequestFactory
				.createFaceComparisonRequest(requestId, clientToken, state);
		sendRequest(req, state);
	}

	@Override
	public void sendTrackingConfirmation(SessionState state, boolean tracked, int requestId)
	{
		final WebSocketRequest req = RequestFactory.createTrackingConfirmationRequest(requestId,
		                                                                              clientToken,
		                                                                              state,
		                                                                              tracked);
		sendRequest(req, state);
	}

	private void postSocketClosedNotice()
	{
		// onClosed runs on an OkHttp thread, so the notice is posted to the main looper before it
		// reaches the orchestrator.
		new Handler(Looper.getMainLooper()).post(() -> notifyBackendClosed());
	}

	private void notifyBackendClosed()
	{
		IDnowOrchestrator
				.getInstance()
				.sendActivityMessage(closedMessage);
	}

	/**
	 * Called by connect, disconnect, sendRequest for reconnects, and by the event listener on
	 * close and on each incoming message.
	 */
	public final void cancelTimeout()
	{
		handler.removeCallbacks(timeoutTask);
	}

	/**
	 * Bound to the looper of the thread that creates the client, so the reconnect timeout runs on
	 * that thread.
	 */
	private final Handler handler = new Handler(Looper.myLooper());

	/**
	 * A single shared instance, so removeCallbacks in cancelTimeout removes exactly the task
	 * postDelayed scheduled.
	 */
	private final Runnable timeoutTask = new ReconnectTimeoutRunnable(this);

	/**
	 * Called by the event listener only for close code 1000 from the current socket.
	 */
	void onPeerClosed()
	{
		postSocketClosedNotice();
	}

	@Override
	public void sendInstruction(SessionState state)
	{
		// Takes its request id from nextRequestId instead of the caller, like sendStart,
		// sendReconnect and sendAbort.
		final WebSocketRequest req = RequestFactory.createInstructionRequest(nextRequestId(), clientToken, state);
		sendRequest(req, state);
	}

	/**
	 * Both methods are called from OkHttp's callback thread: onConnected after the socket is
	 * stored and marked connected, onMessage with each non-empty binary frame; text frames are
	 * ignored.
	 */
	public interface ConnectionListener
	{
		void onConnected();

		void onMessage(byte[] data);
	}
}
