/*
 * Runs the identification flow as a server-driven state machine on the main thread. Server answers
 * reach messageHandler, which sets currentState and lastUiState and queues feedback messages.
 * Unless tracking is suspended, it then either shows the next feedback screen or calls
 * handleServerMessage to finish the step that was answered. advanceToState opens the screen,
 * camera mode or external activity for the new state, usually sends a StateEvent through the
 * orchestrator, and stores the state in previousState so stateChanged can tell a first entry from
 * a repeat. Tracking results draw the card border, and ReadID and FaceTec results return through
 * onActivityResult and onResume.
 */
package de.valvidex.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.facetec.sdk.FaceTecCancelButtonCustomization;
import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecSDK;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;
import com.facetec.sdk.FaceTecSessionStatus;
import com.facetec.sdk.FaceTecVocalGuidanceCustomization;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.FaceTecLivenessResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.AbstractWebSocketMessage;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.capture.CaptureSession;
import de.valvidex.core.capture.FrameCapture;
import de.valvidex.core.capture.video.RecorderService;
import de.valvidex.core.data.DataOption;
import de.valvidex.core.data.Frame;
import de.valvidex.core.dto.ConfirmationEvent;
import de.valvidex.core.dto.DocumentCaptureEvent;
import de.valvidex.core.dto.DocumentTypeSelectedEvent;
import de.valvidex.core.dto.FrontalEvent;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.SessionResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.dto.TrackingConfirmationEvent;
import de.valvidex.core.dto.UserInputEvent;
import de.valvidex.core.dto.NfcDataEvent;
import de.valvidex.core.facetec.FaceTecConfig;
import de.valvidex.core.facetec.FaceTecLicense;
import de.valvidex.core.facetec.FaceTecRequestCanceller;
import de.valvidex.core.facetec.FaceTecResultListener;
import de.valvidex.core.facetec.FaceTecSessionHandler;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.nfc.NfcChipSupportConverter;
import de.valvidex.core.nfc.ReadIdNfcConfig;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.AbortReasonFragment;
import de.valvidex.core.ui.main.BankTransferFragment;
import de.valvidex.core.ui.main.BankTransferLandingFragment;
import de.valvidex.core.ui.main.CodeEntryFragment;
import de.valvidex.core.ui.main.CountryPickerFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.ui.main.DocumentViewerFragment;
import de.valvidex.core.ui.main.FaceCheckFragment;
import de.valvidex.core.ui.main.FeedbackFragment;
import de.valvidex.core.ui.main.FinishedFragment;
import de.valvidex.core.ui.main.IdSelectionFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.ui.main.IntroFragment2;
import de.valvidex.core.ui.main.NfcFragment;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.core.ui.main.OtpEntryFragment;
import de.valvidex.core.ui.main.PhoneNumberFragment;
import de.valvidex.core.ui.main.RatingFragment;
import de.valvidex.core.ui.main.RecordingStatusFragment;
import de.valvidex.core.ui.main.SelfieCaptureFragment;
import de.valvidex.core.ui.main.SigningDataFragment;
import de.valvidex.core.ui.main.UnsuccessfulFinishFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment2;
import de.valvidex.core.ui.main.UserInputAdapter;
import de.valvidex.core.ui.main.UserInputFragment;
import de.valvidex.core.ui.main.VideoSelfieInstructionFragment;
import de.valvidex.core.ui.presenters.LaunchPresenter;
import de.valvidex.core.ui.presenters.LogTagHolder;
import de.valvidex.core.ui.presenters.MessageQueuePresenter;
import de.valvidex.core.ui.test.TestUIPresenterLoader;
import de.valvidex.core.ui.viewinterface.ProgressView;
import de.valvidex.core.ui.viewinterface.SessionResultView;
import de.valvidex.core.ui.views.ActivityStateController;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.SessionStateRouter;
import de.valvidex.core.ui.views.StatusPanel;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.CameraPermission;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.Matrix3;
import de.valvidex.core.util.ToolkitManager;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.core.util.Vector3;
import de.valvidex.render.AnimRes;
import de.valvidex.render.BoolFlags;
import de.valvidex.render.ColorResources;
import de.valvidex.render.DimenRes;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main activity that hosts the ident flow: manages the camera, forwards tracking results,
 * and shows the fragments/screen returned by the server.
 */
public class IDnowActivity extends BaseActivity
        implements FrameCapture.BitmapRequester, CaptureSession.CaptureListener, FaceTecResultListener {
    final String logTag = IDnowActivity.class.getSimpleName();
    /**
     * Target states for which an answer to a classification step may still be deferred in
     * shouldDeferStateChange. Holds only the front and back segmentation states, so a
     * classification answer that sends the flow back to segmentation can be resent instead of
     * shown.
     */
    private final ArrayList<SessionState> segmentationStates;
    /**
     * Target states for which an answer to a document image capture step may still be deferred.
     * Holds the two segmentation states plus the front and back classification states, so either
     * way back is resent after a delay when manual capture is on.
     */
    private final ArrayList<SessionState> classificationStates;
    public Handler messageHandler;
    public IDnowIDCardBorder idCardBorder;
    /**
     * State the server asked for next. messageHandler overwrites it from each answer's next state
     * and leaves it as it was when that state is NONE or null. Most decisions in
     * handleServerMessage and advanceToState read it, and stateChanged compares it with
     * previousState.
     */
    public SessionState currentState;
    /**
     * Holds the feedback messages taken from answers in messageHandler. Its showing flag is set
     * when a document-not-allowed message arrives and is cleared by onDocumentTypeSelected once
     * the user picks a type.
     */
    public MessageQueuePresenter messageQueuePresenter;
    public StatusPanel loaderView;
    /**
     * Created in onCreate. handleFaceComparisonStart sets it on its first call, so later calls see
     * it set and go to the router instead. dismissQuestionDialog clears it when it removes the
     * face check screen.
     */
    public AtomicBoolean webNavigationPending;
    /**
     * While set, messageHandler only stores each answer in pendingMessage and handles nothing.
     * Feedback screens and manual classification set it; resumeCapture, resumeSegmentation and
     * onDocumentTypeSelected clear it again.
     */
    public boolean trackingSuspended;
    /**
     * Told on the UI thread when the network callback reports a network gained or lost. Nothing is
     * called while it is null.
     */
    public ConnectionListener connectionListener;
    SessionStateRouter fragmentHelper;
    /**
     * Counts approval phrase retries in retryApprovalPhrases. It is reset by a BANKTRANSFER_START
     * answer for a new state that opens the bank transfer screen or carries no data.
     */
    int approvalRetryCount;
    int esigningPhraseAttempts;
    /**
     * Copied from isSelfieSelectByUser on SHOW_FACE_COMPARISON_INSTRUCTION. When set,
     * FACE_FRONTAL_IMAGE_VERIFICATION opens the selfie capture screen; when clear, it uses the
     * face check screen and a delayed frontal event. It is also passed to the router with the face
     * comparison result.
     */
    boolean faceComparisonEnabled;
    /**
     * Starts true. Many steps clear it and nothing here sets it back. updateCardBorderVisibility
     * clears it the first time the tracked border is shown.
     */
    private boolean autoCaptureEnabled;
    private boolean statusScreenShown;
    /**
     * One-shot flag set by resumeCapture and resumeSegmentation just before they reprocess
     * pendingMessage. shouldDeferStateChange consumes it so the replayed answer is not deferred a
     * second time, and the look-left/right branch of advanceToState consumes it to reopen the
     * instruction screen instead of only resending the state.
     */
    private boolean skipNextCapture;
    private RelativeLayout container;
    /**
     * Timer from waitForCancelCallback. Each call replaces it, and onDestroy cancels the current
     * one.
     */
    private CountDownTimer retryTimer;
    /**
     * Cancelled and cleared by cancelTimeout, which runs on entering a security state, on a
     * security answer and in onDestroy.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Overlay state shared with the tracking code: the reference corners set through
     * setCardCorners, the four edge colors and the drawn y values written by onTrackingResult, and
     * the progress, border and main layers switched by the other methods.
     */
    private ActivityStateController overlayManager;
    private IDnowOrchestrator orchestrator;
    private ConstraintLayout contentLayout;
    private TextView titleView;
    private TextView subtitleView;
    private LottieAnimationView helpAnimation;
    private LottieAnimationView captureAnimation;
    /**
     * True from the start of a ReadID activity until its result arrives in onActivityResult. While
     * set, onPause leaves the services, tracker and socket running even though this activity is no
     * longer in front.
     */
    private boolean externalActivityRunning;
    private boolean timeoutFlag;
    private ConstraintLayout rootLayout;
    private PreviewView previewView;
    /**
     * Document type the capture screens work with. onDocumentTypeSelected sets it from the user's
     * choice, and entering the front OCR instruction forces it to IDCARD.
     */
    private DocumentType selectedDocumentType;
    /**
     * Document type name from the START_DOCUMENT_COMPONENT answer, handed to every
     * DocumentCaptureFragment2 created by showFragmentForState.
     */
    private String documentTypeName;
    /**
     * OCR results from the last OCR answer for a new state. OCR_CONFIRMATION shows them, or
     * confirms straight away when the list is null or empty.
     */
    public List<OcrResult> ocrResults;
    private LottieAnimationView closeButton;
    /**
     * Options from the front classification answer. FRONT_MANUAL_CLASSIFICATION offers them to the
     * user.
     */
    private Map<String, DocumentOption> documentOptions;
    /**
     * Created in initViews, so it stays null until camera permission is granted. onDestroy and
     * onResume check it for null; most other methods expect it to exist.
     */
    private CaptureSession cameraController;
    /**
     * Guards uploadVideoOrContinue so that it runs once per security check.
     */
    private boolean recoveryInProgress;
    /**
     * Cleared when an OCR state is entered and set when its answer arrives for a new state.
     */
    private boolean ocrSuccessful;
    /**
     * Taken from the orchestrator in startIdentSession and null before that. finishWithError picks
     * its path by whether it is null, and onDestroy disconnects and clears it.
     */
    private AiSocketListener webSocketClient;
    /**
     * Built in registerNetworkCallbacks and registered with the orchestrator in startIdentSession.
     * It forwards every tracking result to onTrackingResult.
     */
    private IDnowOnTrackingListener trackingListener;
    /**
     * Data of the last ReadID activity result, stored by onActivityResult and read once in
     * onResume while pendingActivityResult is set.
     */
    private Intent readIdResultIntent;
    /**
     * Result code of that ReadID activity. RESULT_OK selects the success path in onResume; any
     * other code selects the error path.
     */
    private int activityResultCode;
    /**
     * Request code of that activity: 100 for the MRZ scan and 101 for the NFC read. onResume uses
     * it to pick the result class.
     */
    private int activityRequestCode;
    /**
     * Set when startNfcFlow runs in NFC_MRZ_SCANNING, so that a later NFC_DATA_VERIFICATION starts
     * the ReadID NFC read directly instead of showing the NFC screen. Cleared when ReadID returns
     * with errors.
     */
    private boolean nfcRetryNeeded;
    /**
     * Failures counted by handleReadIdFailure. Any RESULT_OK from ReadID puts it back to zero in
     * onResume.
     */
    private int readIdRetries;
    private LogTagHolder logTagHolder;
    /**
     * True from startFaceTecVideoSelfie until a result arrives in onActivityResult with a request
     * code other than 100, 101 or 102. While set, onPause keeps the services running, and a
     * repeated FACETEC_LIVENESS cancels the running session before restarting.
     */
    private boolean faceTecRunning;
    /**
     * Recreated on each startFaceTecVideoSelfie. It holds the FaceTec result callback and records
     * in sessionStarted whether the scan blob led to a next step, which onActivityResult checks.
     */
    private FaceTecSessionHandler faceTecController;
    /**
     * Cleared when the FaceTec activity returns data and set again on a new start, on a failed
     * liveness answer and on a completed session. While clear, a processed FACETEC_LIVENESS answer
     * advances the flow instead of handing the blob back to FaceTec.
     */
    private boolean faceTecRetryAllowed;
    /**
     * The session config singleton, cached in initViews. START_DOCUMENT_COMPONENT fills its user
     * input fields and SUBMIT_DOCUMENT_DATA_INPUT clears them.
     */
    private SessionConfigHolder sessionData;
    /**
     * Last state passed to advanceToState, written at its end whichever branch ran.
     */
    private SessionState previousState;
    /**
     * State the latest answer was sent for, taken from HandlerResult.lastState in messageHandler.
     * handleServerMessage switches on it, and postStateToUi also sets it.
     */
    private SessionState lastUiState;
    /**
     * Set when the liveness instruction opens. While set, a status screen keeps the selfie layout
     * visible instead of hiding it.
     */
    private boolean manualCaptureRequested;
    /**
     * Step last given to a capture fragment: 3 after the security capture, 10 for the OCR
     * instruction, 11 for capture and 12 after a successful OCR. onTrackingConfirmed checks it for
     * 3.
     */
    private int currentStep;
    /**
     * Latest answer from messageHandler. Each new answer overwrites it, so after a pause
     * resumeCapture or resumeSegmentation reprocess only the newest one.
     */
    private HandlerResult pendingMessage;
    /**
     * Set while a security feature check runs. It blocks new FRONT/BACK_SECURITY_FEATURE entries
     * and makes the security instruction answer be dropped; a passed check or a tracking
     * confirmation clears it.
     */
    private boolean securityFeatureActive;
    /**
     * Copied from useFullFrameForSecurityFeature on entering a security state. When set, the
     * tracking path never starts the check and the progress state is shown even without a match.
     */
    private boolean securityFeatureSkipped;
    /**
     * Set on entering a security state so that updateSecurityFeatureState starts the check on the
     * next match. It is cleared there or when the security answer arrives.
     */
    private boolean securityResultPending;
    /**
     * Time of the last entry into a look-left or look-right state. The success messages for face
     * comparison and head-turn answers wait until three seconds after it.
     */
    private long lastFaceCheckTime;
    /**
     * Set by retryState, cleared by SHOW_FACETEC_INSTRUCTION.
     */
    private boolean facetecResumed;
    /**
     * Whether the latest tracking result matched. updateSecurityFeatureState reads it on the UI
     * thread.
     */
    private boolean trackingSuccessful;
    /**
     * Set together with the ReadID result fields in onActivityResult and cleared in onResume once
     * they are handled.
     */
    private boolean pendingActivityResult;

    /**
     * Sets the starting flags and builds the two state lists that shouldDeferStateChange receives
     * for classification and image capture answers.
     */
    public IDnowActivity() {
        autoCaptureEnabled = true;
        recoveryInProgress = false;
        externalActivityRunning = false;
        nfcRetryNeeded = false;
        faceTecRunning = false;
        readIdRetries = 0;
        faceTecRetryAllowed = true;
        facetecResumed = false;
        approvalRetryCount = 0;
        SessionState frontSeg = SessionState.FRONT_SEGMENTATION;
        SessionState backSeg = SessionState.BACK_SEGMENTATION;
        segmentationStates = new ArrayList<>(Arrays.asList(frontSeg, backSeg));
        SessionState frontClass = SessionState.FRONT_CLASSIFICATION;
        SessionState backClass = SessionState.BACK_CLASSIFICATION;
        classificationStates = new ArrayList<>(
                Arrays.asList(frontSeg, backSeg, frontClass, backClass));
        pendingActivityResult = false;
    }

    /**
     * Retries ReadID until readIdRetries reaches getNfcRetryCount. For example, with a limit of 3,
     * the first two failures restart the NFC flow and the third gives up. A successful ReadID
     * result resets the counter to 0.
     */
    private void handleReadIdFailure() {
        if (++readIdRetries < AppConfig.getInstance().getNfcRetryCount()) {
            startNfcFlow();
            return;
        }
        // Without a ReadID session id, a later NFC_DATA_VERIFICATION answer puts the NFC screen
        // into type 3 instead of type 2.
        SessionConfigHolder.getInstance().readIdSessionId = null;
        NfcFragment nfc = NfcFragment.find(this);
        if (nfc != null && nfc.isVisible()) {
            nfc.startProcessing(currentState);
        }
        // After the last retry the current state is sent with no payload, and the server's next
        // answer decides how the flow goes on.
        StateEvent event = new StateEvent<>(currentState, null);
        IDnowOrchestrator.getInstance().sendServiceMessage(event);
    }

    /**
     * Ends the front security capture; finishSecurityCapture calls it on the UI thread. With
     * security feature recording the camera is released and recording stopped first. Only the
     * first call while no check is active hides the border, records step 3 for onTrackingConfirmed
     * and stops the camera. The services are paused on every call.
     */
    private void finishTrackingCapture() {
        if (SessionConfigHolder.getInstance().recording != null
                && SessionConfigHolder.getInstance().recording.getSfEnabled()) {
            if (cameraController.captureController != null) {
                cameraController.captureController.releaseCamera();
                cameraController.captureController.stopRecording();
            }
        }
        if (!securityFeatureActive) {
            securityFeatureActive = true;
            idCardBorder.setVisibility(View.GONE);
            hideLottieView();
            currentStep = 3;
            cameraController.stop();
        }
        orchestrator.pauseServices();
    }

    /**
     * Without a tracking match, the border is hidden, and on FRONT_SECURITY_FEATURE the progress
     * state is shown only when the check is skipped. With a match, the pending check is started
     * once and the progress state is shown.
     */
    private void updateSecurityFeatureState() {
        if (!trackingSuccessful) {
            updateCardBorderVisibility(false);
            if (currentState != SessionState.FRONT_SECURITY_FEATURE) {
                return;
            }
            if (securityFeatureSkipped) {
                overlayManager.showProgressState(true);
                return;
            }
            overlayManager.showProgressState(false);
            return;
        }
        if (currentState != SessionState.FRONT_SECURITY_FEATURE) {
            return;
        }

        Localization.getLocalizedName("idnow.platform.securityfeature.v3.message");

        // securityResultPending makes the check start only on the first match after entering the
        // state. A skipped check is never started here, yet the flag is still cleared.
        if (securityResultPending) {
            if (!securityFeatureSkipped) {
                DocumentCaptureFragment dcf = DocumentCaptureFragment.findIn(overlayManager.activity);
                if (dcf != null && dcf.isVisible()) {
                    dcf.startSecurityFeatureCheck();
                }
            }
            securityResultPending = false;
        }
        overlayManager.showProgressState(true);
    }

    /**
     * Opens DocumentCaptureFragment2, the capture screen of the manual capture and document
     * component flows, at the given step with the current document type name and type. It replaces
     * the container content and goes on the back stack.
     */
    private void showFragmentForState(SessionState state, int step) {
        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        txn.replace(
                ResourceIds.fragmentContainer,
                DocumentCaptureFragment2.newInstance(step, state, documentTypeName, selectedDocumentType),
                DocumentCaptureFragment2.TAG
        );
        txn.addToBackStack(null);
        txn.commit();
    }

    /**
     * Records the step for later checks, hides the close button and replaces the container with
     * DocumentCaptureFragment at that step. lastUiState is passed along as the state the previous
     * answer was for.
     */
    private void showDocumentFragment(SessionState state, int step, DocumentType docType) {
        currentStep = step;
        hideLottieView();
        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        txn.replace(
                ResourceIds.fragmentContainer,
                DocumentCaptureFragment.newInstance(step, lastUiState, state, docType),
                DocumentCaptureFragment.TAG
        );
        txn.addToBackStack(null);
        txn.commit();
    }

    /**
     * Turns a tracker result into the card border drawn over the preview. A match maps the corners
     * of the tracker's target image through the homography and scales them from frame to preview
     * size. With stored reference corners the border keeps their x values and takes its y values
     * from the stored or current edges; without them the mapped corners are drawn as they are. The
     * border visibility and security check are then updated for OCR states.
     */
    private void onTrackingResult(Frame frame, IDnowTrackingResult result) {
        boolean found = (trackingSuccessful = result.successful());

        if (found) {
            // Corners of the target image in homogeneous form. With a 1000 x 630 target they are
            // (0,0), (999,0), (999,629) and (0,629), each with w = 1. With no tracker both sizes
            // fall back to 1.
            int refWidth = IDnowOrchestrator.getInstance().tracker != null
                    ? IDnowOrchestrator.getInstance().tracker.getTargetWidth() : 1;
            int refHeight = IDnowOrchestrator.getInstance().tracker != null
                    ? IDnowOrchestrator.getInstance().tracker.getTargetHeight() : 1;

            Vector3 raw0 = new Vector3(0f, 0f, 1f);
            Vector3 raw1 = new Vector3(refWidth - 1, 0f, 1f);
            Vector3 raw2 = new Vector3(refWidth - 1, refHeight - 1, 1f);
            Vector3 raw3 = new Vector3(0f, refHeight - 1, 1f);

            // Apply homography for perspective correction, then normalize.
            Vector3 c0 = result.getHomography().transform(raw0).normalize();
            Vector3 c1 = result.getHomography().transform(raw1).normalize();
            Vector3 c2 = result.getHomography().transform(raw2).normalize();
            Vector3 c3 = result.getHomography().transform(raw3).normalize();

            // Scale from tracker image coords to view coords.
            float scaleY = (float) previewView.getHeight() / frame.height;
            float scaleX = (float) previewView.getWidth() / frame.width;

            // Diagonal scale from frame pixels to preview pixels. A 720 x 1280 frame shown in a
            // 1080 x 1920 preview gives 1.5 on both axes, so a corner at (100, 200) lands at (150,
            // 300).
            Matrix3 scale = new Matrix3(scaleX, 0f, 0f,
                                        0f, scaleY, 0f,
                                        0f, 0f, 1f);

            Vector3 s0 = scale.transform(c0);
            Vector3 s1 = scale.transform(c1);
            Vector3 s2 = scale.transform(c2);
            Vector3 s3 = scale.transform(c3);

            ActivityStateController overlay = overlayManager;
            IDnowIDCardBorder border = idCardBorder;

            // Corners takes the points as top-left, top-right, bottom-left and bottom-right of the
            // target, which is why s3, the image's (0, h-1), comes before s2.
            Corners corners = new Corners(
                    s0.coords[0], s0.coords[1],
                    s1.coords[0], s1.coords[1],
                    s3.coords[0], s3.coords[1],
                    s2.coords[0], s2.coords[1]
            );

            int trackingColor = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_TRACKING);

            // Reference corners set from outside through setCardCorners; null until then.
            Corners prev = overlay.corners;

            if (prev != null) {
                // Every edge starts in the tracking color. An edge switches to the normal border
                // color when the matching current corner lies further out horizontally than the
                // stored one: x1 or x3 further left, x2 or x4 further right. Each edgeColorN
                // follows xN.
                overlay.edgeColor1 = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_TRACKING);
                overlay.edgeColor2 = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_TRACKING);
                overlay.edgeColor4 = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_TRACKING);
                overlay.edgeColor3 = ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_TRACKING);

                if (corners.getX1() < prev.getX1()) {
                    overlay.edgeColor1 = ThemeColors.getColor(ThemeColors.ColorRole.IDCARD_BORDER_NORMAL);
                }
                if (corners.getX2() > prev.getX2()) {
                    overlay.edgeColor2 = ThemeColors.getColor(ThemeColors.ColorRole.IDCARD_BORDER_NORMAL);
                }
                if (corners.getX4() > prev.getX4()) {
                    overlay.edgeColor4 = ThemeColors.getColor(ThemeColors.ColorRole.IDCARD_BORDER_NORMAL);
                }
                if (corners.getX3() < prev.getX3()) {
                    overlay.edgeColor3 = ThemeColors.getColor(ThemeColors.ColorRole.IDCARD_BORDER_NORMAL);
                }

                // Keep the previous x-positions and pick the y-edges from the previous or current corners.
                if (overlay.corners.getY1() <= corners.getY1()) {
                    // Here the current top edge is not above the stored one. The bottom pair is
                    // chosen by y3 alone: with a stored y3 of 700 and a current y3 of 680 the
                    // stored 700 and its y4 are drawn, while a current y3 of 720 draws the current
                    // bottom pair.
                    if (corners.getY3() <= overlay.corners.getY3()) {
                        overlay.drawnY3 = overlay.corners.getY3();
                        overlay.drawnY4 = overlay.corners.getY4();
                    } else {
                        overlay.drawnY3 = corners.getY3();
                        overlay.drawnY4 = corners.getY4();
                    }
                    // In this branch the top corners come straight from the stored corners, and
                    // the x values of all four corners are the stored ones.
                    border.updateCorners(
                            (float) overlay.corners.getX1(), (float) overlay.corners.getY1(),
                            (float) overlay.corners.getX2(), (float) overlay.corners.getY2(),
                            (float) overlay.corners.getX3(), (float) overlay.drawnY3,
                            (float) overlay.corners.getX4(), (float) overlay.drawnY4,
                            overlay.edgeColor1, overlay.edgeColor2, overlay.edgeColor3, overlay.edgeColor4
                    );
                } else {
                    // Reached when the current y1 lies above the stored y1. The top pair goes into
                    // drawnY1 and drawnY2, while the bottom corners stay the stored ones.
                    if (corners.getY1() > overlay.corners.getY1()) {
                        overlay.drawnY1 = overlay.corners.getY1();
                        overlay.drawnY2 = overlay.corners.getY2();
                    } else {
                        overlay.drawnY1 = corners.getY1();
                        overlay.drawnY2 = corners.getY2();
                    }
                    border.updateCorners(
                            (float) overlay.corners.getX1(), (float) overlay.drawnY1,
                            (float) overlay.corners.getX2(), (float) overlay.drawnY2,
                            (float) overlay.corners.getX3(), (float) overlay.corners.getY3(),
                            (float) overlay.corners.getX4(), (float) overlay.corners.getY4(),
                            overlay.edgeColor1, overlay.edgeColor2, overlay.edgeColor3, overlay.edgeColor4
                    );
                }
            } else {
                // No reference yet, so the mapped corners are drawn unchanged with all four edges
                // in the tracking color.
                border.updateCorners(
                        (float) corners.getX1(), (float) corners.getY1(),
                        (float) corners.getX2(), (float) corners.getY2(),
                        (float) corners.getX3(), (float) corners.getY3(),
                        (float) corners.getX4(), (float) corners.getY4(),
                        trackingColor, trackingColor, trackingColor, trackingColor
                );
            }

            // The matched border is made visible only in the OCR states and in the front security
            // state before its check starts.
            if (isOcrState()) updateCardBorderVisibility(true);
        } else {
            updateCardBorderVisibility(false);
        }

        // updateSecurityFeatureState works on views, so it is posted to the UI thread. During the
        // security instruction the border is hidden whatever the tracker found.
        if (isOcrState()) {
            runOnUiThread(() -> updateSecurityFeatureState());
        } else if (currentState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
            updateCardBorderVisibility(false);
        }
    }

    /**
     * Finishes the step the answer belongs to, chosen by lastUiState, and in most cases then calls
     * advanceToState for currentState. Cases that return early either wait for the user or a
     * timer, defer the state, or advance on their own. Answers whose next state is NONE are
     * dropped, and a null lastUiState goes straight to advanceToState.
     */
    private void handleServerMessage(HandlerResult hr) {
        if (hr.response.getNextState() == SessionState.NONE) return;

        Objects.toString(lastUiState);
        SessionState uiState = lastUiState;
        if (uiState == null) {
            advanceToState(currentState);
            return;
        }

        switch (uiState) {
            // The first answer only removes the start loader before the common advance.
            case START:
                loaderView.hideLoading();
                break;

            // An OTP answer is handed to the visible entry screen and the flow stays where it is.
            // Any other answer type closes the entry screen and advances.
            case ENTER_OTP: {
                AbstractWebSocketMessage response = hr.response;
                if (response instanceof EnterOtpResponse) {
                    EnterOtpResponse.Data data = (EnterOtpResponse.Data) response.getData();
                    OtpEntryFragment otp = OtpEntryFragment.find(this);
                    if (otp != null && otp.isVisible()) {
                        otp.onOtpResponse(data, currentState);
                    }
                    return;
                }
                OtpEntryFragment.dismiss(this);
                break;
            }

            // Instruction and manual classification answers advance at once, so deferral never
            // applies to them.
            case SHOW_FRONT_OCR_INSTRUCTION:
            case SHOW_BACK_OCR_INSTRUCTION:
            case FRONT_MANUAL_CLASSIFICATION:
                advanceToState(currentState);
                return;

            // With manual capture a repeated segmentation state is resent after one second instead
            // of being shown again; see shouldDeferStateChange.
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                if (shouldDeferStateChange(null)) return;
                break;

            // The document options are read only for a front classification answer. If a
            // document-not-allowed message came with it, tracking is suspended and the user picks
            // the type on the manual classification screen instead of continuing.
            case FRONT_CLASSIFICATION:
            case BACK_CLASSIFICATION:
                if (lastUiState == SessionState.FRONT_CLASSIFICATION) {
                    ClassificationResponse cls = (ClassificationResponse) hr.response;
                    documentOptions = cls.getData().getDocumentOptions();
                    ToolkitManager.getInstance();
                    // An answer that ToolkitManager reports as AE-classified initializes the
                    // toolkit with this activity.
                    if (ToolkitManager.isAeClassified(cls)) {
                        ToolkitManager.getInstance().initialize(this);
                    }
                    if (messageQueuePresenter.showing) {
                        trackingSuspended = true;
                        advanceToState(SessionState.FRONT_MANUAL_CLASSIFICATION);
                        return;
                    }
                }
                // Example with manual capture: a classification answer that sends the flow back to
                // FRONT_SEGMENTATION finds that state in the list, so it is resent after one
                // second rather than shown.
                if (shouldDeferStateChange(segmentationStates)) return;
                break;

            // Same deferral, but the list also allows the classification states as targets.
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
                if (shouldDeferStateChange(classificationStates)) return;
                break;

            // The camera stops on every OCR answer. A repeated state is simply entered again. A
            // new one stores the results and document number, and on success removes the border
            // and stops the tracker before step 12 is shown.
            case FRONT_OCR:
            case BACK_OCR:
                setRecordingActive(false);
                if (!stateChanged()) {
                    advanceToState(currentState);
                    return;
                }
                ocrSuccessful = true;
                OcrResponse ocr = (OcrResponse) hr.response;
                ocrResults = ocr.getData().getOcrResults();
                AppConfig.getInstance().documentNumber = ocr.getData().getDocumentNumber();
                if (ocr.getData().isOcrSuccess()) {
                    idCardBorder.setVisibility(View.GONE);
                    orchestrator.stopTracker();
                    // Manual capture gets a fresh capture screen at step 12; otherwise the
                    // existing capture screen is reset in place and only the step is recorded.
                    if (AppConfig.getInstance().isManualCaptureEnabled()) {
                        showDocumentFragment(currentState, 12, selectedDocumentType);
                    } else {
                        overlayManager.resetCaptureToState(currentState);
                        currentStep = 12;
                    }
                } else {
                    // A failed OCR hides the border and stops the tracker before the next state is
                    // entered.
                    updateCardBorderVisibility(false);
                    orchestrator.stopTracker();
                    advanceToState(currentState);
                }
                return;

            // Confirmation answered: the result screen closes and auto capture stays off.
            case OCR_CONFIRMATION:
                autoCaptureEnabled = false;
                OcrResultFragment.dismiss(this);
                break;

            // Card number, birthday and expiry date from the component start are stored for the
            // Emirates NFC read. A repeated state is ignored.
            case START_EMIRATES_NFC_COMPONENT:
                if (!stateChanged()) return;
                if (hr.response != null &&
                        ((StartEmiratesNfcComponentResponse) hr.response).getData() != null) {
                    SessionConfigHolder.getInstance().setCardNumber(
                            ((StartEmiratesNfcComponentResponse) hr.response).getData().getCardNumber());
                    SessionConfigHolder.getInstance().setBirthday(
                            ((StartEmiratesNfcComponentResponse) hr.response).getData().getBirthday());
                    SessionConfigHolder.getInstance().setExpiryDate(
                            ((StartEmiratesNfcComponentResponse) hr.response).getData().getExpiryDate());
                }
                advanceToState(currentState);
                return;

            // The timeout is stored for the coming security check. While a check is already active
            // the answer is dropped without advancing.
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                if (!securityFeatureActive) {
                    SessionConfigHolder.getInstance().securityTimeoutSeconds =
                            ((SecurityFeatureShowFrontInstructionResponse) hr.response)
                                    .getData().getTimeoutSeconds();
                    break;
                }
                return;

            case BACK_SECURITY_FEATURE:
            case FRONT_SECURITY_FEATURE: {
                // The timer, camera and pending check start are cleared before the result is read,
                // whatever it says.
                cancelTimeout();
                setRecordingActive(false);
                securityResultPending = false;
                boolean passed = ((SecurityFeatureResponse) hr.response).getData().getSecurity();

                // On a new state, a passed check clears securityFeatureActive and resets the
                // capture screen to the state. A failed check pauses the services and continues five seconds
                // later. If the server repeats the state, the flow continues immediately.
                if (stateChanged()) {
                    updateCardBorderVisibility(false);
                    orchestrator.stopTracker();
                    if (passed) {
                        securityFeatureActive = false;
                        overlayManager.resetCaptureToState(currentState);
                    } else {
                        orchestrator.pauseServices();
                        container.postDelayed(() -> uploadVideoOrContinue(), 5000L);
                    }
                } else {
                    uploadVideoOrContinue();
                }
                autoCaptureEnabled = false;
                return;
            }

            // A passed comparison on a new state shows its finished message no earlier than three
            // seconds after lastFaceCheckTime: with 1200 ms elapsed it is posted 1800 ms later.
            // Otherwise the selfie and face check screens close and the next state is entered.
            case FACE_COMPARISON: {
                if (((FaceComparisonResponse) hr.response).getData().getResult() && stateChanged()) {
                    long elapsed = System.currentTimeMillis() - lastFaceCheckTime;
                    if (elapsed <= 3000L) {
                        container.postDelayed(() -> fragmentHelper.onSessionUpdate(currentState,
                                Localization.getLocalizedName("idnow.platform.facecomparison.v2.finished"),
                                true, faceComparisonEnabled), 3000L - elapsed);
                        return;
                    }
                    fragmentHelper.onSessionUpdate(currentState,
                            Localization.getLocalizedName("idnow.platform.facecomparison.v2.finished"),
                            true, faceComparisonEnabled);
                    return;
                }
                SessionStateRouter fh = fragmentHelper;
                Fragment selfieFrag = SelfieCaptureFragment.find(fh.host);
                Fragment faceCheckFrag = FaceCheckFragment.find(fh.host);
                if (selfieFrag != null && selfieFrag.isVisible()) {
                    SelfieCaptureFragment.dismiss(fh.host);
                }
                if (faceCheckFrag != null && faceCheckFrag.isVisible()) {
                    FaceCheckFragment.dismiss(fh.host);
                }
                advanceToState(currentState);
                return;
            }

            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
                // The answer type gives the direction, and a look-right answer sets lookingRight
                // for the router. An answer of any other type just advances.
                WebSocketResponse response = hr.response;
                boolean verified;
                boolean lookingRight = false;
                if (response instanceof LookLeftFaceImageVerificationResponse) {
                    verified = ((LookLeftFaceImageVerificationResponse) response).getData().getResult();
                } else if (response instanceof LookRightFaceImageVerificationResponse) {
                    verified = ((LookRightFaceImageVerificationResponse) response).getData().getResult();
                    lookingRight = true;
                } else {
                    advanceToState(currentState);
                    return;
                }
                if (verified) {
                    // The text depends on the next state: the liveness finished text when
                    // FACE_LIVENESS follows, the picture taken text otherwise.
                    String label = currentState == SessionState.FACE_LIVENESS
                            ? Localization.getLocalizedName("idnow.platform.liveness.v2.finished")
                            : Localization.getLocalizedName("idnow.platform.liveness.v2.picture.taken");
                    // Same three second rule as for face comparison: with 500 ms elapsed the
                    // update is posted 2500 ms later.
                    long elapsed = System.currentTimeMillis() - lastFaceCheckTime;
                    if (elapsed <= 3000L) {
                        boolean right = lookingRight;
                        container.postDelayed(() -> fragmentHelper.onSessionUpdate(currentState, label, right, true),
                                3000L - elapsed);
                        return;
                    }
                    fragmentHelper.onSessionUpdate(currentState, label, lookingRight, true);
                    return;
                }
                advanceToState(currentState);
                return;
            }

            // The sending message stays up when PROCESSING_DATA follows, since that state shows
            // the same message again.
            case FACE_LIVENESS:
                if (currentState != SessionState.PROCESSING_DATA) {
                    loaderView.hideMessage();
                }
                advanceToState(currentState);
                return;

            // Stores what the document component needs: the type name for DocumentCaptureFragment2
            // and the user input fields in the session config.
            case START_DOCUMENT_COMPONENT:
                loaderView.hideLoading();
                StartDocumentComponentResponse sdc = (StartDocumentComponentResponse) hr.response;
                documentTypeName = sdc.getData().getDocumentType();
                sessionData.userInputFields = sdc.getData().getUserInputFields();
                break;

            case SHOW_FACE_COMPARISON_INSTRUCTION:
            case SHOW_LIVENESS_INSTRUCTION:
            case SHOW_DOCUMENT_INSTRUCTION:
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                advanceToState(currentState);
                return;

            // Input submitted: the stored fields are dropped, the input screen closes and the
            // close button is hidden.
            case SUBMIT_DOCUMENT_DATA_INPUT:
                sessionData.userInputFields = null;
                UserInputFragment.close(this);
                hideLottieView();
                break;

            // The id is kept for sendFaceComparisonResult, which sends it in the capture event.
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                setRecordingActive(false);
                SessionConfigHolder.getInstance().additionalDocumentId =
                        ((AddDocumentImageCaptureResponse) hr.response).getId();
                advanceToState(currentState);
                loaderView.hideLoading();
                return;

            case DOCUMENT_IMAGE_CONFIRMATION:
                advanceToState(currentState);
                return;

            // The document component ends by popping its capture fragment.
            case FINISH_DOCUMENT_COMPONENT:
                DocumentCaptureFragment2.popFragment(this);
                break;

            // A tracking confirmation ends the security check and closes a step 3 capture screen.
            case FRONT_TRACKING_CONFIRMATION:
            case BACK_TRACKING_CONFIRMATION:
                onTrackingConfirmed();
                break;

            // The server's document data is kept for startReadIdNfc, which builds an access key
            // from it when no MRZ scan gave one. The OAuth token is the one startReadIdMrz uses.
            case START_NFC_COMPONENT:
                SessionConfigHolder.getInstance().nfcDocumentType =
                        ((StartNfcComponentResponse) hr.response).getData().getDocumentType();
                SessionConfigHolder.getInstance().nfcDocumentNumber =
                        ((StartNfcComponentResponse) hr.response).getData().getDocumentNumber();
                SessionConfigHolder.getInstance().nfcExpiryDate =
                        ((StartNfcComponentResponse) hr.response).getData().getExpiryDate();
                SessionConfigHolder.getInstance().nfcDocumentCode =
                        ((StartNfcComponentResponse) hr.response).getData().getDocumentCode();
                SessionConfigHolder.getInstance().nfcIssuingCountry =
                        ((StartNfcComponentResponse) hr.response).getData().getIssuingCountry();
                SessionConfigHolder.getInstance().nfcBirthday =
                        ((StartNfcComponentResponse) hr.response).getData().getBirthday();
                SessionConfigHolder.getInstance().nfcOauthToken =
                        ((StartNfcComponentResponse) hr.response).getData().getOauthToken();
                break;

            case DOCUMENT_SUPPORTS_NFC:
                advanceToState(currentState);
                return;

            // This token, not the one from the NFC component start, configures the ReadID NFC
            // read.
            case GENERATE_OAUTH_TOKEN:
                SessionConfigHolder.getInstance().generatedOauthToken =
                        ((GenerateOauthTokenResponse) hr.response).getData().getToken();
                break;

            // When the NFC screen is not showing, the state is entered normally. When it is, the
            // answer only updates that screen: type 3 after a verification answer with no ReadID
            // session id, type 2 otherwise, always for currentState.
            case NFC_MRZ_SCANNING:
            case NFC_DATA_VERIFICATION:
            case EMIRATES_NFC_DATA_PROCESS: {
                NfcFragment nfc = NfcFragment.find(this);
                if (nfc == null || !nfc.isVisible()) {
                    advanceToState(currentState);
                    return;
                }
                if (lastUiState == SessionState.NFC_DATA_VERIFICATION &&
                        SessionConfigHolder.getInstance().readIdSessionId == null) {
                    nfc.fragmentType = 3;
                } else {
                    nfc.fragmentType = 2;
                }
                nfc.sessionState = currentState;
                nfc.refresh();
                return;
            }

            case SHOW_FACETEC_INSTRUCTION: {
                if (hr.response instanceof ShowFacetecInstructionResponse) {
                    ShowFacetecInstructionResponse sfr = (ShowFacetecInstructionResponse) hr.response;
                    if (sfr != null && sfr.getData() != null) {
                        SessionConfigHolder.getInstance().facetecSessionToken =
                                sfr.getData().getSessionToken();
                    }
                }
                // Clearing facetecResumed makes a repeated FACETEC_LIVENESS in advanceToState
                // restart the instruction screen. retryState sets it again.
                facetecResumed = false;
                if (stateChanged()) VideoSelfieInstructionFragment.dismiss(this);
                advanceToState(currentState);
                return;
            }
            // A processed scan with a blob closes the instruction. While retries are allowed the
            // blob goes back to FaceTec through proceedToNextStep and the flow waits for the
            // FaceTec activity result; otherwise the flow advances. Any other answer cancels the
            // FaceTec session and allows a retry.
            case FACETEC_LIVENESS: {
                Boolean processed = ((FaceTecLivenessResponse) hr.response).getData().getWasProcessed();
                String blob = ((FaceTecLivenessResponse) hr.response).getData().getScanResultBlob();
                if (processed != null && processed && blob != null) {
                    VideoSelfieInstructionFragment.dismiss(this);
                    if (faceTecRetryAllowed) {
                        if (faceTecController.resultCallback != null) {
                            faceTecController.sessionStarted =
                                    faceTecController.resultCallback.proceedToNextStep(blob);
                        }
                    } else {
                        advanceToState(currentState);
                    }
                    return;
                }
                Analytics.logEvent("Video_selfie try again screen shown");
                faceTecRetryAllowed = true;
                faceTecController.cancelSession();
                return;
            }
            // Opens the bank transfer screen with the wizard key unless it is already visible. A
            // repeated state is ignored.
            case BANKTRANSFER_START:
                if (!stateChanged()) return;
                if (((BankTransferStartResponse) hr.response).getData() != null) {
                    Fragment btf = BankTransferFragment.findInstance(this);
                    if (btf == null || !btf.isVisible()) {
                        BankTransferFragment.showWithSession(this,
                                ((BankTransferStartResponse) hr.response).getData().getWizardKey());
                    } else {
                        return;
                    }
                }
                approvalRetryCount = 0;
                return;

            // Closes the bank transfer screen, and also the landing screen when BANKTRANSFER_START
            // opened it.
            case BANKTRANSFER_END:
                BankTransferFragment.dismiss(this);
                if (SessionConfigHolder.getInstance().showBankTransferLanding) {
                    BankTransferLandingFragment.dismiss(this);
                }
                advanceToState(currentState);
                return;

            // An invalid number shows an error and leaves the phone number screen open without
            // advancing.
            case ESIGNING_INPUT_MOBILE_NUMBER:
                if (!((EsigningInputMobileNumberResponse) hr.response).getData().isValidNumber()) {
                    String errMsg = Localization.lookup(
                            "idnow.platform.qes.contract.confirmNumber.alert.invalidPhoneNumber.message",
                            "Phone number not valid!");
                    showErrorDialog(errMsg);
                    return;
                }
                break;

            case ESIGNING_GET_APPROVAL_PHRASES:
                esigningPhraseAttempts = 0;
                // The flow advances only from onSuccess, which may run later. A null data block
                // counts as a failure, like onError.
                if (((EsigningGetApprovalPhrasesResponse) hr.response).getData() != null) {
                    IDnowCommonUtils.setupApprovalPhrases(
                            ((EsigningGetApprovalPhrasesResponse) hr.response).getData().getApprovalPhrases(),
                            ((EsigningGetApprovalPhrasesResponse) hr.response).getData().getDocuments(),
                            new SigningDataDownloadCallback(this));
                } else {
                    retryApprovalPhrases();
                }
                return;

            // SMS sent: the loader shown by retryState is removed and its timed event ended.
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                loaderView.hideMessage();
                Analytics.endEvent("TS_Sending SMS loader");
                break;

            // The code entry closes only when the next state is not another OTP entry.
            case ESIGNING_ENTER_OTP:
                if (currentState != SessionState.ESIGNING_ENTER_OTP) {
                    CodeEntryFragment.closeCodeEntry(this);
                }
                advanceToState(currentState);
                return;

            case ESIGNING_SIGNING_SUBMITTED:
                advanceToState(currentState);
                return;

            // The sending message stays when FINISHED follows, until the finished screen removes
            // it.
            case PROCESSING_DATA:
                if (currentState != SessionState.FINISHED) {
                    loaderView.hideMessage();
                }
                break;

            // States without a case are dropped and the flow does not advance.
            default:
                return;
        }

        // Cases that break rather than return share this advance to the new state.
        advanceToState(currentState);
    }

    /**
     * Installs the network callback and builds the tracking listener. It has to run before
     * startIdentSession, which registers trackingListener with the orchestrator.
     */
    private void registerNetworkCallbacks() {
        setNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public final void onAvailable(Network network) {
                // Unless the user closed it, the socket connects again once the network comes back.
                if (webSocketClient != null && !webSocketClient.isClosedByUser()) {
                    webSocketClient.connect();
                }
                // The listener is always called through runOnUiThread, whichever thread the
                // network callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (ValueChecks.isNotNull(connectionListener)) {
                            connectionListener.onConnected();
                        }
                    }
                });
            }

            @Override
            public final void onLost(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (ValueChecks.isNotNull(connectionListener)) {
                            connectionListener.onDisconnected();
                        }
                    }
                });
            }
        });

        trackingListener = (frame, result) -> onTrackingResult(frame, result);
    }

    /**
     * Builds the views once camera permission is granted, then shows the consent screen or starts
     * the session, and creates the camera session and the feedback presenter. Fields read by later
     * callbacks, such as idCardBorder, loaderView and overlayManager, are assigned here, so
     * nothing that uses them may run before this method.
     */
    private void initViews() {
        // Test mode swaps in its own layout and creates the test presenter.
        int layoutRes = BoolFlags.testMode ? LayoutIds.testActivity : LayoutIds.mainActivity;
        setContentView(layoutRes);

        if (BoolFlags.testMode) {
            TestUIPresenterLoader.createPresenter();
        }

        registerNetworkCallbacks();

        sessionData = SessionConfigHolder.getInstance();
        // Cleared for each start; only an MRZ result reporting SUPPORTED sets it again.
        sessionData.nfcChipSupported = false;

        orchestrator = IDnowOrchestrator.getInstance();
        container = findViewById(ResourceIds.fragmentContainer);
        idCardBorder = findViewById(ResourceIds.idCardBorder);
        idCardBorder.setOnClickListener(null);
        closeButton = findViewById(ResourceIds.closeButton);
        rootLayout = findViewById(ResourceIds.rootLayout);
        rootLayout.setBackgroundColor(getResources().getColor(ColorResources.rootBackground));
        helpAnimation = findViewById(ResourceIds.helpAnimation);
        contentLayout = findViewById(ResourceIds.contentLayout);

        titleView = findViewById(ResourceIds.title);
        IDnowCommonUtils.applyTypeface(this, titleView, "bold");

        subtitleView = findViewById(ResourceIds.subtitle);
        captureAnimation = findViewById(ResourceIds.captureAnimation);

        // The status panel drives the loader, the help and capture animations and the title texts.
        loaderView = new StatusPanel(rootLayout, helpAnimation, contentLayout,
                                                   captureAnimation, titleView, subtitleView);

        fragmentHelper = new SessionStateRouter(this);
        overlayManager = new ActivityStateController(this);

        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(closeButton, "disabledState",
                ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        // When the intro screen is enabled and steps are pending, the consent screen comes first. Otherwise
        // the session starts immediately.
        if (AppConfig.getInstance().isIntroScreenEnabled()
                && !ValueChecks.isEmptyCollection(SessionConfigHolder.getInstance().introItems)) {
            showConsentDialog();
        } else {
            startIdentSession();
        }

        previewView = findViewById(ResourceIds.previewView);
        // The capture session gets the manual capture flag, and its settings are shared with the
        // orchestrator as captureDimensions.
        cameraController = new CaptureSession(this, this, previewView,
                IDnowOrchestrator.getInstance().sessionData, AppConfig.getInstance().isManualCaptureEnabled());
        cameraController.listener = this;
        IDnowOrchestrator.getInstance().captureDimensions = cameraController.settings;

        // Callbacks for the feedback queue. onSessionResult shows one queued message with its
        // cancel reason. showStatus stops the service, lowers the border and disables the main
        // layer before showing a status screen.
        messageQueuePresenter = new MessageQueuePresenter(new SessionResultView() {
            @Override
            public final void onSessionResult(SessionResult sr) {
                idCardBorder.setElevation(0f);
                trackingSuspended = true;
                UserFeedbackFragment.show(IDnowActivity.this, currentState,
                        IDnowCommonUtils.formatTranslatedText(sr.titleKey, sr.titleParams),
                        IDnowCommonUtils.formatTranslatedText(sr.descriptionKey, sr.descriptionParams),
                        sr.cancelReason, Boolean.TRUE);
            }

            @Override
            public final void showStatus(String titleKey, String msgKey, int duration) {
                idCardBorder.setElevation(0f);
                IDnowOrchestrator.getInstance().stopService();

                FaceCheckFragment fcf = FaceCheckFragment.find(fragmentHelper.host);
                if (fcf != null) fcf.setMessageVisible(false);

                SelfieCaptureFragment selfie = SelfieCaptureFragment.find(fragmentHelper.host);
                if (selfie != null) {
                    selfie.rootLayout.setVisibility(manualCaptureRequested ? View.VISIBLE : View.INVISIBLE);
                }

                overlayManager.setMainLayerEnabled(false);
                SelfieCaptureFragment selfieFragment = SelfieCaptureFragment.find(fragmentHelper.host);
                if (selfieFragment != null) selfieFragment.hideLoading();

                trackingSuspended = true;
                // Only one status screen is shown at a time. statusScreenShown stays set until
                // resumeCapture or resumeSegmentation clears it.
                if (statusScreenShown) return;

                statusScreenShown = true;

                SessionState state = currentState;
                boolean isFaceState = state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION ||
                        state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION ||
                        state == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION;
                // Face verification states use FeedbackFragment, titles about a document that is
                // not allowed use UserFeedbackFragment with localized texts, and everything else
                // uses UserFeedbackFragment2 with the raw keys.
                if (isFaceState) {
                    FeedbackFragment.show(IDnowActivity.this, state, titleKey, msgKey, duration);
                } else if (titleKey.contains("document.not.allowed")) {
                    UserFeedbackFragment.show(IDnowActivity.this, state,
                            Localization.getLocalizedName(titleKey),
                            Localization.getLocalizedName(msgKey), "", Boolean.FALSE);
                } else {
                    UserFeedbackFragment2.show(IDnowActivity.this, state, msgKey, titleKey);
                }
            }
        });

        IDnowCommonUtils.applyTypeface(this, subtitleView, "regular");
    }

    final void retryApprovalPhrases() {
        // Allows ten retries. The eleventh failure ends the ident with the retry-limit code. The
        // counter is reset on BANKTRANSFER_START. In the consent screen state, any
        // failure ends the ident immediately with the no-contract code.
        if (approvalRetryCount < 10) {
            approvalRetryCount++;
            if (currentState == SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS) {
                finishWithError("APP_CANCELLATION_APPROVAL_PHRASE_NO_CONTRACT");
            } else {
                advanceToState(SessionState.ESIGNING_GET_APPROVAL_PHRASES);
            }
        } else {
            finishWithError("APP_CANCELLATION_APPROVAL_PHRASE_RETRY_LIMIT_REACHED");
        }
    }

    /**
     * Shows the document type selection only when it is not already visible. It is added over the
     * capture screen rather than replacing it, and receives the presenter's showing flag.
     */
    private void showDocumentOptions(Map<String, DocumentOption> options) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag(IdSelectionFragment.TAG);
        if (existing != null && existing.isVisible()) return;

        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        txn.add(
                ResourceIds.fragmentContainer,
                IdSelectionFragment.newInstance(options, messageQueuePresenter.showing),
                IdSelectionFragment.TAG
        );
        txn.addToBackStack(null);
        txn.commit();
    }

    /**
     * A non-empty signing flow selects the second intro screen.
     */
    private void showConsentDialog() {
        if (!TextUtils.isEmpty(SessionConfigHolder.getInstance().signingFlow)) {
            IntroFragment2.show(this);
        } else {
            IntroFragment.show(this);
        }
    }

    /**
     * Returns true when the current state should be re-sent to the server after one second instead
     * of advancing now. Deferral happens only when isManualCaptureEnabled is set and skipNextCapture is
     * clear. A set skipNextCapture is consumed here, so exactly one message skips deferral. With a
     * null list, only an unchanged state is deferred. With a list, an unchanged state or a state
     * in the list is deferred.
     */
    private boolean shouldDeferStateChange(ArrayList<SessionState> allowedStates) {
        if (skipNextCapture || !AppConfig.getInstance().isManualCaptureEnabled()) {
            skipNextCapture = false;
            return false;
        }
        // Example with manual capture: an answer to FRONT_CLASSIFICATION that points to
        // FRONT_SEGMENTATION, with previousState FRONT_CLASSIFICATION, is in segmentationStates
        // and is resent after one second. One that points to FRONT_DOCUMENT_IMAGE_CAPTURE is not
        // in the list and advances.
        if (currentState != previousState && (allowedStates == null || !allowedStates.contains(currentState))) {
            return false;
        }
        scheduleStateSend(currentState);
        return true;
    }

    /**
     * Closes whichever intro screen showConsentDialog chose, using the same signing flow test.
     */
    private void hideConsentDialog() {
        if (!TextUtils.isEmpty(SessionConfigHolder.getInstance().signingFlow)) {
            IntroFragment2.hide(this);
        } else {
            IntroFragment.dismiss(this);
        }
    }

    /**
     * Hides the close button and replaces the container with SelfieCaptureFragment at the given
     * step: 0 for the liveness instruction, 4 for head turns and 2 after a frontal still.
     */
    private void showInstructionFragment(SessionState state, int step) {
        hideLottieView();
        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        txn.replace(
                ResourceIds.fragmentContainer,
                SelfieCaptureFragment.newInstance(step, state),
                SelfieCaptureFragment.TAG
        );
        txn.addToBackStack(null);
        txn.commit();
    }

    /**
     * Runs only on a new state. The front OCR instruction always means an ID card, and the capture
     * screen opens at step 10 with the selected type.
     */
    private void prepareOcrDocumentType() {
        if (!stateChanged()) return;
        if (currentState == SessionState.SHOW_FRONT_OCR_INSTRUCTION) {
            selectedDocumentType = DocumentType.IDCARD;
        }
        showDocumentFragment(currentState, 10, selectedDocumentType);
    }

    /**
     * Starts the NFC part of the flow for currentState. Entering the MRZ state marks that the
     * later verification state may start the ReadID NFC read directly; otherwise the NFC screen is
     * launched unless it is already visible. handleReadIdFailure also calls it for retries.
     */
    private void startNfcFlow() {
        if (currentState == SessionState.NFC_MRZ_SCANNING) {
            nfcRetryNeeded = true;
        }
        if (currentState == SessionState.NFC_DATA_VERIFICATION && nfcRetryNeeded) {
            startReadIdNfc();
            return;
        }
        if (NfcFragment.find(this) == null || !NfcFragment.find(this).isVisible()) {
            NfcFragment.launch(this, currentState);
        }
    }

    /**
     * Records the state as lastUiState and shows the unsuccessful finish screen for it on the UI
     * thread.
     */
    private void postStateToUi(SessionState state) {
        lastUiState = state;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                UnsuccessfulFinishFragment.show(IDnowActivity.this, state);
            }
        });
    }

    /**
     * Ends the active security check. The capture screen closes only after finishTrackingCapture
     * has set step 3.
     */
    final void onTrackingConfirmed() {
        securityFeatureActive = false;
        if (currentStep == 3) {
            DocumentCaptureFragment.dismiss(this);
        }
    }

    /**
     * recoveryInProgress is cleared when a security check starts, so this runs at most once per
     * check. With security recording, the camera pauses and the upload loader is shown.
     * Otherwise the flow advances.
     */
    final void uploadVideoOrContinue() {
        if (recoveryInProgress) return;
        recoveryInProgress = true;

        if (SessionConfigHolder.getInstance().recording != null
                && SessionConfigHolder.getInstance().recording.getSfEnabled()) {
            cameraController.pause();
            loaderView.showMessage(
                    "idnow.platform.recording.upload.loader.title",
                    "Uploading...",
                    "idnow.platform.recording.upload.loader.message",
                    "Please wait while uploading video...");
        } else {
            advanceToState(currentState);
        }
    }

    /**
     * Avoids a second finished screen. The flag passed in is whether an e-signing flow is set.
     */
    private void showFinishedScreen() {
        Fragment finished = FinishedFragment.findIn(this);
        if (finished == null || !finished.isVisible()) {
            FinishedFragment.showIn(this, !TextUtils.isEmpty(SessionConfigHolder.getInstance().signingFlow));
        }
    }

    /**
     * Waits for the socket to empty its send queue before cancelling. onTick is empty, so only the
     * 500 ms expiry counts.
     */
    private void waitForCancelCallback(String reason) {
        retryTimer = new CountDownTimer(500L, 1000L) {
            @Override
            public final void onTick(long ms) {
            }

            @Override
            public final void onFinish() {
                // The ident is cancelled once the socket has nothing left in its send queue, or on the
                // second expiry. So the wait is at most about 1000 ms: the first expiry sets
                // timeoutFlag and restarts, and the second cancels regardless. timeoutFlag is
                // never cleared, so any later call cancels after a single 500 ms wait.
                if ((webSocketClient != null && webSocketClient.getQueueSize() == 0L) || timeoutFlag) {
                    cancelIdent(reason);
                } else {
                    timeoutFlag = true;
                    waitForCancelCallback(reason);
                }
            }
        };
        retryTimer.start();
    }

    /**
     * Builds the ReadID base configuration through reflection, so the ReadID classes are only
     * looked up at run time. It sets the base URL, the instruction screens, the given OAuth token,
     * the background timeout and an event tracker. Any failing lookup or call is printed and the
     * method returns null.
     */
    private Object buildReadIdConfiguration(String oauthToken) {
        try {
            Class<?> configCls = Class.forName("com.readid.core.configuration.Configuration");
            Object cfg = configCls.getConstructor().newInstance();
            configCls.getMethod("setBaseUrl", String.class).invoke(cfg, ReadIdNfcConfig.baseUrl);
            configCls.getMethod("setShowInstructionsEnabled", Boolean.TYPE).invoke(cfg, Boolean.TRUE);
            configCls.getMethod("setShowInstructionsAlwaysEnabled", Boolean.TYPE).invoke(cfg, Boolean.TRUE);
            configCls.getMethod("setOAuthToken", String.class).invoke(cfg, oauthToken);
            configCls.getMethod("setBackgroundTimeout", Long.TYPE).invoke(cfg, 1L);

            Class<?> trackerCls = Class.forName("com.readid.core.events.ReadIDTracker");
            // A dynamic proxy implements the ReadID tracker interface. Each trackEvent call logs
            // the event name, and the known started and finished names start and end the matching
            // timed analytics event. Every call returns null.
            Object tracker = Proxy.newProxyInstance(
                    trackerCls.getClassLoader(),
                    new Class<?>[]{trackerCls},
                    new InvocationHandler() {
                        @Override
                        public final Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("trackEvent") && args.length > 0) {
                                try {
                                    Class<?> eventCls = Class.forName("com.readid.core.events.ReadIDEvent");
                                    String name = (String) eventCls.getMethod("getName").invoke(args[0]);
                                    Analytics.logEvent("ReadID " + name);
                                    // Names are matched ignoring case, and a name without a pair
                                    // below only gets the plain log entry.
                                    if (name.equalsIgnoreCase("document_selection_started")) {
                                        Analytics.startEvent("TS_ReadID document_Selection");
                                    } else if (name.equalsIgnoreCase("document_selection_finished")) {
                                        Analytics.endEvent("TS_ReadID document_Selection");
                                    } else if (name.equalsIgnoreCase("mrz_process_started")) {
                                        Analytics.startEvent("TS_ReadID mrz_Process");
                                    } else if (name.equalsIgnoreCase("mrz_process_finished")) {
                                        Analytics.endEvent("TS_ReadID mrz_Process");
                                    } else if (name.equalsIgnoreCase("nfc_process_started")) {
                                        Analytics.startEvent("TS_ReadID nfc_Process");
                                    } else if (name.equalsIgnoreCase("nfc_process_finished")) {
                                        Analytics.endEvent("TS_ReadID nfc_Process");
                                    } else if (name.equalsIgnoreCase("mrz_started")) {
                                        Analytics.startEvent("TS_ReadID mrz scan screen");
                                    } else if (name.equalsIgnoreCase("mrz_finished")) {
                                        Analytics.endEvent("TS_ReadID mrz scan screen");
                                    } else if (name.equalsIgnoreCase("mrz_result_started")) {
                                        Analytics.startEvent("TS_ReadID mrz_Result");
                                    } else if (name.equalsIgnoreCase("mrz_result_finished")) {
                                        Analytics.endEvent("TS_ReadID mrz_Result");
                                    } else if (name.equalsIgnoreCase("nfc_started")) {
                                        Analytics.startEvent("TS_ReadID nfc scan screen");
                                    } else if (name.equalsIgnoreCase("nfc_finished")) {
                                        Analytics.endEvent("TS_ReadID nfc scan screen");
                                    } else if (name.equalsIgnoreCase("nfc_read_process_started")) {
                                        Analytics.startEvent("TS_ReadID nfc_Read_Process");
                                    } else if (name.equalsIgnoreCase("nfc_read_process_finished")) {
                                        Analytics.endEvent("TS_ReadID nfc_Read_Process");
                                    } else if (name.equalsIgnoreCase("nfc_verification_started")) {
                                        Analytics.startEvent("TS_ReadID nfc_Verification");
                                    } else if (name.equalsIgnoreCase("nfc_verification_finished")) {
                                        Analytics.endEvent("TS_ReadID nfc_Verification");
                                    } else if (name.equalsIgnoreCase("nfc_result_started")) {
                                        Analytics.startEvent("TS_ReadID nfc_Result");
                                    } else if (name.equalsIgnoreCase("nfc_result_finished")) {
                                        Analytics.endEvent("TS_ReadID nfc_Result");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ex.getMessage();
                                }
                            }
                            return null;
                        }
                    }
            );
            configCls.getMethod("setReadIDTracker", trackerCls).invoke(cfg, tracker);
            return cfg;
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
            return null;
        }
    }

    /**
     * Keeps a visible capture screen and moves it to step 11 in place; otherwise opens a new one
     * at step 11.
     */
    private void showDocumentCaptureScreen() {
        DocumentCaptureFragment dcf = DocumentCaptureFragment.findIn(this);
        if (dcf != null && dcf.isVisible()) {
            currentStep = 11;
            dcf.updateState(11, lastUiState, currentState, selectedDocumentType);
        } else {
            showDocumentFragment(currentState, 11, selectedDocumentType);
        }
    }

    /**
     * Marks manual capture as requested for status screens and opens the selfie instruction at
     * step 0.
     */
    private void showLivenessInstruction(SessionState state) {
        manualCaptureRequested = true;
        showInstructionFragment(state, 0);
    }

    /**
     * Does nothing when no timer is set.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Starts the ReadID MRZ scan with request code 100, using the OAuth token from the NFC
     * component start. Its result comes back through onActivityResult and is handled in onResume.
     */
    private void startReadIdMrz() {
        // Set before the lookups, so onPause, which runs as the ReadID screen comes to the front,
        // keeps the session running.
        externalActivityRunning = true;
        try {
            Class<?> mrzCfgCls = Class.forName("com.readid.core.configuration.MRZConfiguration");
            Object mrzCfg = mrzCfgCls.getConstructor().newInstance();
            mrzCfgCls.getMethod("setManualInputEnabled", Boolean.TYPE).invoke(mrzCfg, Boolean.FALSE);

            Class<?> resultModeCls = Class.forName("com.readid.core.configuration.MRZResultMode");
            Object modeNone = Enum.valueOf((Class<Enum>) resultModeCls, "NONE");
            mrzCfgCls.getMethod("setMRZResultMode", resultModeCls).invoke(mrzCfg, modeNone);

            Class<?> cfgCls = Class.forName("com.readid.core.configuration.Configuration");
            String oauthToken = SessionConfigHolder.getInstance().nfcOauthToken;
            Object cfg = buildReadIdConfiguration(oauthToken);

            applyReadIdTheme();

            Class<?> nfcCfgCls = Class.forName("com.readid.core.configuration.NFCConfiguration");
            Class<?> readIdCls = Class.forName("com.readid.core.ReadID");
            // createIntent gets the MRZ configuration and null for NFC, so only the scan runs.
            Intent mrzIntent = (Intent) readIdCls
                    .getMethod("createIntent", Context.class, cfgCls, mrzCfgCls, nfcCfgCls)
                    .invoke(null, this, cfg, mrzCfg, null);

            startActivityForResult(mrzIntent, 100);
            overridePendingTransition(AnimRes.slideIn, AnimRes.slideOut);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * Starts the ReadID NFC read with request code 101, an access key and the generated OAuth
     * token.
     */
    private void startReadIdNfc() {
        externalActivityRunning = true;
        try {
            Object accessKey = SessionConfigHolder.getInstance().nfcAccessKey;
            // A key stored from an earlier MRZ scan wins. Without one, a key is built from the
            // server's document number, birthday, expiry date and type, as long as the number is
            // not empty; otherwise the key passed on stays null.
            if (accessKey == null && !TextUtils.isEmpty(SessionConfigHolder.getInstance().nfcDocumentNumber)) {
                Class<?> accessKeyCls = Class.forName("com.readid.core.results.ICAONFCAccessKey");
                Class<?> docTypeCls = Class.forName("com.readid.core.configuration.DocumentType");
                accessKey = accessKeyCls
                        .getConstructor(String.class, String.class, String.class, docTypeCls)
                        .newInstance(
                                SessionConfigHolder.getInstance().nfcDocumentNumber,
                                SessionConfigHolder.getInstance().nfcBirthday,
                                SessionConfigHolder.getInstance().nfcExpiryDate,
                                ReadIdNfcConfig.toReadIdDocumentType(SessionConfigHolder.getInstance().nfcDocumentType)
                        );
            }

            Class<?> nfcCfgCls = Class.forName("com.readid.core.configuration.NFCConfiguration");
            Object nfcCfg = nfcCfgCls.getConstructor().newInstance();
            nfcCfgCls.getMethod("setShowVerificationResultEnabled", Boolean.TYPE).invoke(nfcCfg, Boolean.FALSE);
            nfcCfgCls.getMethod("setShowSecurityResultEnabled", Boolean.TYPE).invoke(nfcCfg, Boolean.FALSE);
            nfcCfgCls.getMethod("setNFCAccessKey",
                    Class.forName("com.readid.core.results.NFCAccessKey")).invoke(nfcCfg, accessKey);

            Class<?> nfcResultModeCls = Class.forName("com.readid.core.configuration.NFCResultMode");
            Object modeNone = Enum.valueOf((Class<Enum>) nfcResultModeCls, "NONE");
            nfcCfgCls.getMethod("setNFCResultMode", nfcResultModeCls).invoke(nfcCfg, modeNone);
            nfcCfgCls.getMethod("setSkipButtonAttempts", Integer.TYPE).invoke(nfcCfg, -1);

            Class<?> cfgCls = Class.forName("com.readid.core.configuration.Configuration");
            String oauthToken = SessionConfigHolder.getInstance().generatedOauthToken;
            Object cfg = buildReadIdConfiguration(oauthToken);

            applyReadIdTheme();

            Class<?> mrzCfgCls = Class.forName("com.readid.core.configuration.MRZConfiguration");
            Class<?> readIdCls = Class.forName("com.readid.core.ReadID");
            // Here the MRZ configuration is null, so only the NFC read runs.
            Intent nfcIntent = (Intent) readIdCls
                    .getMethod("createIntent", Context.class, cfgCls, mrzCfgCls, nfcCfgCls)
                    .invoke(null, this, cfg, null, nfcCfg);

            startActivityForResult(nfcIntent, 101);
            overridePendingTransition(AnimRes.slideIn, AnimRes.slideOut);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * The first call opens the face check screen and sets webNavigationPending. While it stays
     * set, later calls let the router handle the state change instead.
     */
    private void handleFaceComparisonStart(SessionState state) {
        if (webNavigationPending.getAndSet(true)) {
            fragmentHelper.onStateChanged(state, previousState);
        } else {
            FaceCheckFragment.show(this, state);
        }
    }

    /**
     * Colors the ReadID screens through its static resources configuration. A failure is printed
     * and ignored, and settings after the failing call are not applied.
     */
    private void applyReadIdTheme() {
        try {
            Class<?> readIdDataCls = Class.forName("com.readid.core.ReadIDData");
            Object resCfg = readIdDataCls.getMethod("getResourcesConfiguration").invoke(null);

            Class<?> resCfgCls = Class.forName("com.readid.core.configuration.ResourcesConfiguration");
            resCfgCls.getMethod("setPrimaryButtonColor", Integer.class)
                    .invoke(resCfg, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));

            // The header logo is a plain bitmap, screen width by header height, filled with the
            // primary background color.
            Bitmap logo = Bitmap.createBitmap(
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDimensionPixelSize(DimenRes.headerHeight),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(logo);
            canvas.drawColor(ContextCompat.getColor(this, ColorResources.primaryBackground));

            resCfgCls.getMethod("setHeaderLogo", Bitmap.class).invoke(resCfg, logo);
            resCfgCls.getMethod("setProgressBarColor", Integer.class)
                    .invoke(resCfg, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
            resCfgCls.getMethod("setTextColor", Integer.class)
                    .invoke(resCfg, ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
            resCfgCls.getMethod("setH2TextColor", Integer.class)
                    .invoke(resCfg, ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
            resCfgCls.getMethod("setHeaderColor", Integer.class)
                    .invoke(resCfg, getResources().getColor(ColorResources.primaryBackground));
            resCfgCls.getMethod("setBackgroundColor", Integer.class)
                    .invoke(resCfg, getResources().getColor(ColorResources.primaryBackground));
            resCfgCls.getMethod("setStatusBarColor", Integer.class)
                    .invoke(resCfg, getResources().getColor(ColorResources.primaryBackground));

        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * Switches the camera to mode 0 with tracking on or off, restarting it only when isModeChanged
     * reports a difference. Auto capture is cleared either way.
     */
    private void setCameraTrackingEnabled(boolean enabled) {
        if (cameraController.isModeChanged(0, enabled, false)) {
            cameraController.settings.mode = 0;
            cameraController.start(enabled, false);
        }
        autoCaptureEnabled = false;
    }

    /**
     * Prepares a new FaceTec session handler that reports back through onSessionResult, and marks
     * FaceTec as running so onPause keeps the session up.
     */
    void startFaceTecVideoSelfie() {
        Analytics.logEvent("Video_selfie get ready screen shown");
        Analytics.startEvent("TS_Video_selfie");
        faceTecRunning = true;
        faceTecRetryAllowed = true;
        faceTecController = new FaceTecSessionHandler(this);
        faceTecController.resultListener = this;
    }

    /**
     * Stops camera tracking and shows the video selfie instruction unless it is visible. Used to
     * return to the instruction after a cancelled, timed out or failed scan.
     */
    private void startFaceTecLiveness() {
        setCameraTrackingEnabled(false);
        Fragment f = VideoSelfieInstructionFragment.find(this);
        if (f == null || !f.isVisible()) {
            VideoSelfieInstructionFragment.show(this, SessionState.FACETEC_LIVENESS);
        }
    }

    /**
     * Starts the server session behind the loader. Without a socket a failure event is recorded
     * and no no-network callback is set. The activity then registers itself and the tracking
     * listener with the orchestrator.
     */
    public final void startIdentSession() {
        hideConsentDialog();
        loaderView.showLoading(this);

        IDnowOrchestrator.getInstance().startServiceController();
        webSocketClient = IDnowOrchestrator.getInstance().webSocketClient;

        if (webSocketClient != null) {
            // A lost connection reported by the socket shows the no-connection dialog on the UI
            // thread.
            webSocketClient.setNoNetworkCallback(new Runnable() {
                @Override
                public final void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            showErrorDialog(getResources().getString(StringIds.noConnection));
                        }
                    });
                }
            });
        } else {
            String logMessage = "could not get webSocketClient instance";
            Analytics.recordEvent("Ident Start Failure", logMessage);
        }

        IDnowOrchestrator.getInstance().identActivity = this;
        IDnowOrchestrator.getInstance().addTrackingListener(trackingListener);
    }

    /**
     * Lets a visible capture screen show its position hint.
     */
    public final void hideDocumentProgress() {
        DocumentCaptureFragment dcf = DocumentCaptureFragment.findIn(this);
        if (dcf != null && dcf.isVisible()) {
            dcf.showPositionHint();
        }
    }

    /**
     * Closes a feedback screen and resumes: tracking, border elevation and the main layer come
     * back, and the presenter's lastShownAt is reset. Another queued message is shown next; when
     * none is left, the stored answer is processed with deferral skipped once.
     */
    public final void resumeCapture() {
        trackingSuspended = false;
        idCardBorder.setElevation(1f);
        overlayManager.setMainLayerEnabled(true);
        messageQueuePresenter.lastShownAt = System.currentTimeMillis();
        if (statusScreenShown) {
            FeedbackFragment.dismiss(this);
            statusScreenShown = false;
        }
        if (messageQueuePresenter.hasPending()) {
            messageQueuePresenter.dispatchNext(false);
        } else {
            skipNextCapture = true;
            handleServerMessage(pendingMessage);
        }
    }

    /**
     * Stores the reference corners that onTrackingResult compares each new match with.
     */
    public final void setCardCorners(Corners corners) {
        overlayManager.corners = corners;
    }

    /**
     * Resume path after UserFeedbackFragment2. In segmentation states the capture screen shows its
     * hint and analysis pauses, then the stored answer is processed with deferral skipped once.
     */
    public final void resumeSegmentation() {
        idCardBorder.setElevation(1f);
        overlayManager.setMainLayerEnabled(true);
        statusScreenShown = false;
        if (currentState == SessionState.FRONT_SEGMENTATION ||
                        currentState == SessionState.BACK_SEGMENTATION ) {
            hideDocumentProgress();
            cameraController.captureController.pauseAnalysis();
        }
        trackingSuspended = false;
        UserFeedbackFragment2.removeFragment(this);
        skipNextCapture = true;
        handleServerMessage(pendingMessage);
    }

    /**
     * Enters a state: opens its screen, sets the camera mode and usually sends a StateEvent so the
     * server can answer. stateChanged inside compares currentState with previousState, not with
     * the argument, and previousState is set to the argument after the switch.
     */
    public final void advanceToState(SessionState state) {
        Objects.toString(state);
        switch (state) {
            // The OTP screen opens only on a new state and only when it is not already visible.
            case ENTER_OTP: {
                Fragment otp = OtpEntryFragment.find(this);
                if (stateChanged() && (otp == null || !otp.isVisible())) {
                    OtpEntryFragment.show(this);
                }
                break;
            }

            // Opens the OCR instruction on a new state, then sets the camera; with manual capture
            // the preview is requested.
            case SHOW_FRONT_OCR_INSTRUCTION:
            case SHOW_BACK_OCR_INSTRUCTION:
                prepareOcrDocumentType();
                if (AppConfig.getInstance().isManualCaptureEnabled()) {
                    startSegmentation(true);
                    break;
                } else {
                    startSegmentation(false);
                    break;
                }

            // Shows the document options from the front classification. Nothing is sent until the
            // user picks one.
            case FRONT_MANUAL_CLASSIFICATION:
                autoCaptureEnabled = false;
                showDocumentOptions(documentOptions);
                break;

            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                // With isManualCaptureEnabled set, only the capture fragment is shown and nothing is sent.
                // Otherwise the capture screen is opened on first entry and the state is sent
                // every time.
                if (AppConfig.getInstance().isManualCaptureEnabled()) {
                    showFragmentForState(state, 0);
                } else {
                    if (state != previousState) {
                        showDocumentCaptureScreen();
                    }
                    IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                }
                break;

            // Classification has no screen of its own; the state is only sent.
            case FRONT_CLASSIFICATION:
            case BACK_CLASSIFICATION:
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            case FACE_COMPARISON:
                hideLottieView();
                // fall through
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // On a new state without manual capture the capture screen opens at step 11; a repeat
            // or manual capture only records step 11. The state is sent in both cases.
            case FRONT_OCR:
            case BACK_OCR:
                ocrSuccessful = false;
                if (stateChanged() && !AppConfig.getInstance().isManualCaptureEnabled()) {
                    showDocumentCaptureScreen();
                } else {
                    currentStep = 11;
                }
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // With no results to show, the confirmation is sent as approved.
            case OCR_CONFIRMATION:
                if (ocrResults != null && !ocrResults.isEmpty()) {
                    OcrResultFragment.show(this, ocrResults);
                } else {
                    sendOcrConfirmation(true);
                }
                break;

            // The NFC start states reset the status panel flow and only send the state.
            case START_EMIRATES_NFC_COMPONENT:
            case START_NFC_COMPONENT:
            case DOCUMENT_SUPPORTS_NFC:
            case GENERATE_OAUTH_TOKEN:
                StatusPanel.resetFlow(this);
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // With security recording the camera is switched to its other mode, otherwise
            // segmentation runs without preview. On a new state the instruction screen then opens
            // at step 10.
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                if (SessionConfigHolder.getInstance().recording != null &&
                        SessionConfigHolder.getInstance().recording.getSfEnabled()) {
                    cameraController.setMode(false, true);
                } else {
                    startSegmentation(false);
                }
                prepareOcrDocumentType();
                break;

            case BACK_SECURITY_FEATURE:
            case FRONT_SECURITY_FEATURE:
                // Runs only while no security check is active. useFullFrameForSecurityFeature decides whether
                // the progress state is shown without tracking. securityResultPending lets
                // updateSecurityFeatureState start the check once. The torch is switched on unless
                // the flashlight is disabled.
                if (!securityFeatureActive) {
                    cancelTimeout();
                    recoveryInProgress = false;
                    securityFeatureSkipped = AppConfig.getInstance().useFullFrameForSecurityFeature();
                    securityResultPending = true;
                    IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                    showDocumentCaptureScreen();
                    setRecordingActive(!AppConfig.getInstance().isFlashlightDisabled());
                }
                break;

            // A repeated state only resends the state. A new state, or the first call after a
            // resume, opens the instruction at step 4 and sends nothing. The entry time is taken
            // in both cases.
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                lastFaceCheckTime = System.currentTimeMillis();
                if (!stateChanged() && !skipNextCapture) {
                    IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                    break;
                }
                showInstructionFragment(state, 4);
                skipNextCapture = false;
                break;

            // Closes any face check screen, shows the sending results message and sends the state.
            case FACE_LIVENESS:
                dismissQuestionDialog();
                loaderView.showMessage(
                        "idnow.platform.sendingResults.header",
                        "",
                        "idnow.platform.FinishIdent.sendingResult",
                        "");
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // The state is sent one second after the loader appears.
            case START_DOCUMENT_COMPONENT:
                loaderView.showLoading(this);
                contentLayout.postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                IDnowActivity.dispatchRequest(new StateEvent<>(state, null));
                            }
                        },
                        1000L);
                break;

            case SHOW_FACE_COMPARISON_INSTRUCTION:
                StatusPanel.resetFlow(this);
                faceComparisonEnabled = AppConfig.getInstance().isSelfieSelectByUser();
                // When the user selects the selfie, the selfie screen opens with camera tracking on.
                // Otherwise the case falls through to the liveness instruction with tracking off.
                if (faceComparisonEnabled) {
                    setCameraTrackingEnabled(true);
                    hideLottieView();
                    SelfieCaptureFragment.launch(this, 0, state);
                    break;
                }
                // fall through
            case SHOW_LIVENESS_INSTRUCTION:
                // Liveness instruction: tracking goes off, and on a new state the border is hidden
                // and the instruction opened.
                setCameraTrackingEnabled(false);
                if (stateChanged()) {
                    updateCardBorderVisibility(false);
                    showLivenessInstruction(state);
                }
                break;

            // The camera switches to preview mode on every entry; the instruction screen opens at
            // step 2 only on a new state.
            case SHOW_DOCUMENT_INSTRUCTION:
                startSegmentation(true);
                if (stateChanged()) {
                    showFragmentForState(state, 2);
                }
                break;

            case FACE_FRONTAL_IMAGE_VERIFICATION:
                // When the user chooses the selfie, the selfie screen opens at step 1 and nothing
                // is sent here.
                if (faceComparisonEnabled) {
                    hideLottieView();
                    SelfieCaptureFragment.launch(this, 1, state);
                } else {
                    // The face check screen opens once per new state. The frontal event is sent
                    // after getFaceComparisonFirstImageDelay milliseconds on every call.
                    if (stateChanged() && lastUiState != SessionState.FACE_COMPARISON) {
                        handleFaceComparisonStart(state);
                    }
                    container.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            IDnowActivity.dispatchRequest(new FrontalEvent(state, false));
                        }
                    }, AppConfig.getInstance().getFaceComparisonFirstImageDelay());
                }
                break;

            // The close button is hidden each time; the input screen opens only on a new state.
            case SUBMIT_DOCUMENT_DATA_INPUT:
                hideLottieView();
                if (!stateChanged()) {
                    break;
                }
                UserInputFragment.open(this);
                break;

            // Every entry reopens the capture screen at step 0 with preview.
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                loaderView.hideLoading();
                startSegmentation(true);
                showFragmentForState(state, 0);
                break;

            // Confirmation of the captured image at step 1, opened once per new state.
            case DOCUMENT_IMAGE_CONFIRMATION:
                if (stateChanged())
                    showFragmentForState(state, 1);
                break;

            case FINISH_DOCUMENT_COMPONENT:
                overlayManager.showCaptureSuccess();
                // The state is sent three seconds after the success is shown.
                container.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        IDnowActivity.dispatchRequest(new StateEvent<>(state, null));
                    }
                }, 3000L);
                break;

            // The event also carries lastUiState, the state the previous answer was for.
            case FRONT_TRACKING_CONFIRMATION:
            case BACK_TRACKING_CONFIRMATION:
                IDnowOrchestrator.getInstance().sendServiceMessage(
                        new TrackingConfirmationEvent(state, lastUiState));
                break;

            // Both ReadID states reset the panel flow and go through startNfcFlow.
            case NFC_MRZ_SCANNING:
            case NFC_DATA_VERIFICATION:
                StatusPanel.resetFlow(this);
                startNfcFlow();
                break;

            case EMIRATES_NFC_DATA_PROCESS:
                startNfcFlow();
                break;

            // The instruction is added only when none exists, visible or not.
            case SHOW_FACETEC_INSTRUCTION:
                StatusPanel.resetFlow(this);
                setCameraTrackingEnabled(false);
                if (VideoSelfieInstructionFragment.find(this) == null) {
                    VideoSelfieInstructionFragment.show(this, state);
                }
                break;

            // A repeat not caused by retryState restarts: a running FaceTec session is cancelled
            // and the instruction shown again. A new state, or a retry, shows the recording status
            // screen first when liveness recording is on, and otherwise starts the video selfie.
            case FACETEC_LIVENESS:
                if (!stateChanged() && !facetecResumed) {
                    if (faceTecRunning && faceTecController != null) {
                        faceTecController.cancelSession();
                    }
                    startFaceTecLiveness();
                    break;
                }
                if (SessionConfigHolder.getInstance().recording != null &&
                        SessionConfigHolder.getInstance().recording.getLivenessEnabled()) {
                    RecordingStatusFragment.show(this, 2);
                    break;
                }
                startFaceTecVideoSelfie();
                break;

            // The landing screen opens, and a flag tells BANKTRANSFER_END to close it.
            case BANKTRANSFER_START:
                StatusPanel.resetFlow(this);
                BankTransferLandingFragment.show(this);
                SessionConfigHolder.getInstance().showBankTransferLanding = true;
                break;

            case BANKTRANSFER_END:
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            case ESIGNING_INPUT_MOBILE_NUMBER:
                PhoneNumberFragment.show(this);
                break;

            // Closes the phone number screen, shows the signing data loader and asks the server
            // for the approval phrases.
            case ESIGNING_GET_APPROVAL_PHRASES:
                PhoneNumberFragment.hide(this);
                loaderView.showMessage(
                        "idnow.platform.qes.contract.loader.data.title",
                        "Loading signing data",
                        "idnow.platform.qes.contract.loader.data.message",
                        "Please wait while we fetch the signing data. This might take a few seconds.");
                Analytics.logEvent("Signing data loader shown");
                Analytics.startEvent("TS_Signing data loader");
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // Signing data loaded: the loader is replaced by the signing data screen.
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                loaderView.hideMessage();
                SigningDataFragment.show(this);
                break;

            // Here lastUiState, not previousState, keeps the code entry from opening twice.
            case ESIGNING_ENTER_OTP:
                if (lastUiState != SessionState.ESIGNING_ENTER_OTP) {
                    CodeEntryFragment.openCodeEntry(this);
                }
                break;

            case ESIGNING_SIGNING_SUBMITTED:
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // Stops the camera and shows the sending results message while the data is processed.
            case PROCESSING_DATA:
                StatusPanel.resetFlow(this);
                setRecordingActive(false);
                loaderView.showMessage(
                        "idnow.platform.sendingResults.header",
                        "",
                        "idnow.platform.FinishIdent.sendingResult",
                        "");
                IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(state, null));
                break;

            // Ends the flow through LaunchPresenter. showProgress shows the finished screen, and
            // hideProgress reports FINISHED and closes the activity. showError treats its argument
            // as a URL, tries to open it, then finishes the same way.
            case FINISHED:
                stopNetworkMonitoring();
                LaunchPresenter presenter = new LaunchPresenter(new ProgressView() {
                    @Override
                    public final void hideProgress() {
                        IDnowOrchestrator.getInstance().finishWithResult(
                                new IDnowResult(IDnowResult.IDnowStatusCode.FINISHED, ""));
                        IDnowActivity.this.finish();
                    }

                    @Override
                    public final void showProgress() {
                        showFinishedScreen();
                        loaderView.hideLoading();
                        loaderView.hideMessage();
                    }

                    @Override
                    public final void showError(String url) {
                        loaderView.hideLoading();
                        loaderView.hideMessage();
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String debugMsg = "redirectToUrl exception " + e.getMessage();
                            Analytics.logEvent(debugMsg);
                        }
                        hideProgress();
                    }
                });
                presenter.start();
                Analytics.logEvent("Ident finshed");
                break;

            // A failed process stops the service and shows the unsuccessful finish screen.
            case PROCESS_FAILED:
                orchestrator.stopService();
                postStateToUi(state);
                break;

            default:
                break;
        }
        // Recorded for every state, listed or not, so the next stateChanged call sees this entry.
        previousState = state;
    }

    /**
     * Closes the face check screen if present and clears webNavigationPending, so the next frontal
     * verification opens it again.
     */
    public final void dismissQuestionDialog() {
        if (FaceCheckFragment.find(this) != null) {
            FaceCheckFragment.dismiss(this);
            webNavigationPending.set(false);
        }
    }

    /**
     * Called when the user picks a document type. A visible capture fragment is updated in place.
     * Leaving the "not allowed" flow with isManualCaptureEnabled set resumes the flow without sending the
     * selection. In every other case the selection is sent to the server.
     */
    public final void onDocumentTypeSelected(String selectedValue, DocumentType docType) {
        Objects.toString(docType);

        // Outside manual capture the capture screen shows its hint and analysis pauses while the
        // selection is sent.
        if (!AppConfig.getInstance().isManualCaptureEnabled()) {
            hideDocumentProgress();
            cameraController.captureController.pauseAnalysis();
        }

        IdSelectionFragment.hide(this);
        selectedDocumentType = docType;

        ActivityStateController overlay = overlayManager;
        if (AppConfig.getInstance().isManualCaptureEnabled()) {
            DocumentCaptureFragment2 df = DocumentCaptureFragment2.findIn(overlay.activity);
            if (df != null && df.isVisible()) {
                df.applyDocumentType(docType);
                df.updateCardBorder();
            }
        } else {
            DocumentCaptureFragment df = DocumentCaptureFragment.findIn(overlay.activity);
            if (df != null && df.isVisible()) {
                df.applyDocumentType(docType);
                df.updateCardBorder();
            }
        }

        // When the selection answered a document-not-allowed message, tracking resumes and the
        // flag is cleared.
        MessageQueuePresenter queue = messageQueuePresenter;
        if (queue.showing) {
            trackingSuspended = false;
            queue.showing = false;
            if (AppConfig.getInstance().isManualCaptureEnabled()) {
                advanceToState(currentState);
                return;
            }
        }

        DocumentTypeSelectedEvent event =
                new DocumentTypeSelectedEvent(currentState, selectedValue, docType);
        IDnowOrchestrator.getInstance().sendServiceMessage(event);
    }

    /**
     * Sends the user's OCR decision for currentState. In the OCR instruction states the capture
     * screen shows its hint and analysis pauses first.
     */
    public final void sendOcrConfirmation(boolean approved) {
        if (currentState == SessionState.SHOW_FRONT_OCR_INSTRUCTION ||
                currentState == SessionState.SHOW_BACK_OCR_INSTRUCTION) {
            hideDocumentProgress();
            cameraController.captureController.pauseAnalysis();
        }
        IDnowOrchestrator.getInstance().sendServiceMessage(
                new ConfirmationEvent(currentState, approved));
    }

    /**
     * Retries the current step after the user asks for it. facetecResumed is set for every state,
     * so a FACETEC_LIVENESS retry reaches the start branch of advanceToState: previousState and
     * currentState are both FACETEC_LIVENESS, the restart test fails, and the recording screen or
     * video selfie starts.
     */
    public final void retryState(SessionState state) {
        Objects.toString(state);
        Objects.toString(currentState);
        facetecResumed = true;

        if (currentState == SessionState.FACETEC_LIVENESS) {
            VideoSelfieInstructionFragment.dismiss(this);
            advanceToState(currentState);
            return;
        }

        // The ReadID MRZ scan and NFC read are started again directly.
        if (currentState == SessionState.NFC_MRZ_SCANNING) {
            startReadIdMrz();
            return;
        }
        if (currentState == SessionState.NFC_DATA_VERIFICATION) {
            startReadIdNfc();
            return;
        }
        // The ready flag is set before the Emirates NFC activity starts, so onPause keeps the
        // services running and onResume reads its XML result.
        if (currentState == SessionState.EMIRATES_NFC_DATA_PROCESS) {
            ToolkitManager.getInstance();
            ToolkitManager.setReady();
            startActivity(new Intent(this, IDnowEmiratesNfcActivity.class));
            overridePendingTransition(AnimRes.slideIn, AnimRes.slideOut);
            return;
        }

        // The consent retry shows the SMS loader, which the next answer removes, then sends the
        // state. Every other state is only resent.
        if (currentState == SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS) {
            SigningDataFragment.dismiss(this);
            loaderView.showMessage(
                    "idnow.platform.qes.contract.loader.SMS.title",
                    "Sending SMS",
                    "idnow.platform.qes.contract.loader.SMS.message",
                    "Sending you an SMS with the signing code...");
            Analytics.logEvent("Sending SMS loader shown");
            Analytics.startEvent("TS_Sending SMS loader");
            IDnowOrchestrator.getInstance().sendServiceMessage(
                    new StateEvent<>(currentState, null));
        } else {
            IDnowOrchestrator.getInstance().sendServiceMessage(
                    new StateEvent<>(currentState, null));
        }
    }

    /**
     * Reports CANCELLED with the reason, ends the analytics session, stops the recorder service
     * and closes the activity.
     */
    public final void cancelIdent(String reason) {
        String debugMsg = "Cancel at " + currentState;
        Analytics.logEvent(debugMsg);
        IDnowOrchestrator.getInstance().finishWithResult(
                new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, reason));
        Analytics.endSession();
        stopService(new Intent(this, RecorderService.class));
        finish();
    }

    @Override
    public final void onSessionResult(FaceTecSessionResult result) {
        if (result != null) {
            SessionConfigHolder.getInstance().faceScanBase64 = result.getFaceScanBase64();
            SessionConfigHolder.getInstance().auditTrailBase64 = result.getAuditTrailCompressedBase64();
            SessionConfigHolder.getInstance().lowQualityAuditTrailBase64 =
                    result.getLowQualityAuditTrailCompressedBase64();
        }
        IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(currentState, null));
    }

    /**
     * With a socket, the error code is passed to sendAbort and cancellation waits up to about one
     * second in waitForCancelCallback. Without a socket, the orchestrator is told directly and the
     * activity finishes at once.
     */
    public final void finishWithError(String errorCode) {
        if (webSocketClient != null) {
            webSocketClient.sendAbort(errorCode);
            waitForCancelCallback(errorCode);
        } else {
            IDnowOrchestrator.getInstance().cancelIdent(errorCode);
            cancelIdent(errorCode);
        }
    }

    /**
     * The capture session learns the state before the still is taken. Without a capture controller
     * nothing happens.
     */
    public final void takePicture() {
        cameraController.sessionState = currentState;
        if (cameraController.captureController != null) {
            cameraController.captureController.takePicture();
        }
    }

    /**
     * Opens the cancel sheet only when it is not already visible.
     */
    public final void showCancelSheet() {
        Fragment f = AbortPopupFragment.find(this);
        if (f == null || !f.isVisible()) {
            AbortPopupFragment.show(this);
        }
    }

    /**
     * true switches the torch on if it is off. false stops the whole camera controller.
     */
    public final void setRecordingActive(boolean active) {
        if (active) {
            if (cameraController.captureController != null &&
                    !cameraController.captureController.isTorchOn()) {
                cameraController.captureController.switchTorchOn();
            }
        } else {
            cameraController.stop();
        }
    }

    /**
     * Sends the user's decision together with the additional document id stored from the capture
     * answer.
     */
    public final void sendFaceComparisonResult(boolean passed) {
        IDnowOrchestrator.getInstance().sendServiceMessage(
                new DocumentCaptureEvent(currentState,
                        SessionConfigHolder.getInstance().additionalDocumentId, passed));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 || requestCode == 101) {
            externalActivityRunning = false;
            activityRequestCode = requestCode;
            activityResultCode = resultCode;
            readIdResultIntent = data;
            pendingActivityResult = true;
        } else if (requestCode == 102) {
            // Only on RESULT_OK is the recorder service started in the foreground with the
            // granted result, and the video selfie begins. Otherwise the recording status
            // screen is shown in mode 1.
            if (resultCode == RESULT_OK) {
                Intent svc = new Intent(this, RecorderService.class);
                svc.putExtra("resultCode", resultCode);
                svc.putExtra("resultIntent", data);
                ContextCompat.startForegroundService(this, svc);
                RecordingStatusFragment.hide(this);
                startFaceTecVideoSelfie();
            } else {
                RecordingStatusFragment.show(this, 1);
            }
        } else {
            // FaceTec has returned. With data, retries are blocked until a completed session
            // allows them again, so a processed answer in between advances the flow.
            faceTecRunning = false;
            if (data != null) {
                faceTecRetryAllowed = false;
                FaceTecSessionResult ftResult = FaceTecSessionActivity.getSessionResultFromActivityResult(data);
                if (ftResult != null) {
                    Objects.toString(ftResult.getStatus());
                    // A user cancel clears pending FaceTec requests, returns to the instruction
                    // and offers the cancel sheet. A timeout only clears the requests and returns
                    // to the instruction.
                    if (ftResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED ||
                            ftResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON) {
                        FaceTecRequestCanceller.cancelAllRequests();
                        startFaceTecLiveness();
                        showCancelSheet();
                        Analytics.logEvent("Video_selfie canceled");
                    } else if (ftResult.getStatus() == FaceTecSessionStatus.TIMEOUT) {
                        FaceTecRequestCanceller.cancelAllRequests();
                        startFaceTecLiveness();
                    } else if (ftResult.getStatus() == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
                            && faceTecController != null && faceTecController.sessionStarted) {
                        // A completed session counts only when the blob started a next step. With
                        // liveness recording the recorder stops and the upload loader shows;
                        // otherwise the flow advances. Any other status returns to the
                        // instruction.
                        faceTecRetryAllowed = true;
                        Analytics.endEvent("TS_Video_selfie");
                        Analytics.logEvent("Video_selfie finished with success");
                        if (SessionConfigHolder.getInstance().recording != null &&
                                SessionConfigHolder.getInstance().recording.getLivenessEnabled()) {
                            stopService(new Intent(this, RecorderService.class));
                            loaderView.showMessage(
                                    "idnow.platform.recording.upload.loader.title",
                                    "Uploading...",
                                    "idnow.platform.recording.upload.loader.message",
                                    "Please wait while uploading video...");
                        } else {
                            advanceToState(currentState);
                        }
                    } else {
                        startFaceTecLiveness();
                    }
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof UserInputFragment) {
            UserInputFragment uif = (UserInputFragment) fragment;
            // Input results are sent as a UserInputEvent for currentState; choosing an option
            // opens the country picker for that field's position.
            uif.resultListener = new UserInputFragment.ResultListener() {
                @Override
                public final void onResults(List<UserInputResult> results) {
                    IDnowActivity.dispatchRequest(
                            new UserInputEvent(currentState, results));
                }

                @Override
                public final void onOptionSelected(int position, String key, List<DataOption> options) {
                    CountryPickerFragment.show(IDnowActivity.this, position, key, options);
                }
            };
        } else if (fragment instanceof CountryPickerFragment) {
            ((CountryPickerFragment) fragment).countryListener = new CountryPickerFragment.CountrySelectListener() {
                // The picked option is written into the field at its position, the row refreshed
                // and the change reported; a null option only hides the keyboard.
                @Override
                public final void onCountryPicked(DataOption option) {
                    UserInputFragment parent = UserInputFragment.find(IDnowActivity.this);
                    if (parent != null) {
                        UserInputAdapter adapter = parent.adapter;
                        if (option != null) {
                            int index = option.position;
                            adapter.items.get(index).value = option.value;
                            adapter.items.get(index).label = option.label;
                            adapter.notifyItemChanged(index);
                            adapter.changeListener.onItemsChanged(adapter.items);
                        }
                        IDnowCommonUtils.hideSoftKeyboard(
                                parent.getContext(), parent.continueButton);
                    }
                }
            };
        } else if (fragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment) fragment).resultCallback = new AbortPopupFragment.AbortResultCallback() {
                // Confirming the cancel ends the ident with an empty code. Staying in
                // FACETEC_LIVENESS brings the instruction back.
                @Override
                public final void onResult(Boolean cancel) {
                    AbortPopupFragment.dismiss(IDnowActivity.this);
                    if (cancel) {
                        IDnowActivity.this.finishWithError("");
                    } else {
                        if (currentState == SessionState.FACETEC_LIVENESS) {
                            IDnowActivity.this.startFaceTecLiveness();
                        }
                    }
                }
            };
        } else if (fragment instanceof AbortReasonFragment) {
            ((AbortReasonFragment) fragment).abortListener = new AbortReasonFragment.AbortReasonListener() {
                @Override
                public final void onAbort() {
                }

                // Only a given reason ends the ident, passing the reason as the error code.
                @Override
                public final void onAbortWithReason(String reason) {
                    IDnowActivity.this.finishWithError(reason);
                }
            };
        } else if (fragment instanceof VideoSelfieInstructionFragment) {
            // The loader is hidden when initialization completes, whether it succeeded or not. A
            // successful initialization enables the instruction's Start button.
            FaceTecSDK.InitializeCallback initListener = new FaceTecSDK.InitializeCallback() {
                @Override
                public void onCompletion(boolean successful) {
                    runOnUiThread(() -> loaderView.hideLoading());
                    if (successful) runOnUiThread(new EnableVideoSelfieButtonRunnable(IDnowActivity.this));
                }
            };
            // Without a production key text, the SDK initializes in development mode.
            if (TextUtils.isEmpty(FaceTecLicense.productionKeyText)) {
                FaceTecSDK.initializeInDevelopmentMode(this,
                        FaceTecLicense.deviceKeyIdentifier,
                        FaceTecConfig.publicKey, initListener);
            } else {
                FaceTecSDK.initializeInProductionMode(this,
                        FaceTecLicense.productionKeyText,
                        FaceTecLicense.deviceKeyIdentifier,
                        FaceTecConfig.publicKey, initListener);
            }

            // The three customizations below differ only in a few colors; each turns vocal
            // guidance off and uses the app's regular and bold fonts.
            FaceTecVocalGuidanceCustomization vocGuide =
                    new FaceTecVocalGuidanceCustomization();
            vocGuide.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

            FaceTecCustomization ftCust = new FaceTecCustomization();
            ftCust.vocalGuidanceCustomization = vocGuide;

            Typeface normalFont = FontCache.loadTypeface(this, "regular");
            Typeface boldFont = FontCache.loadTypeface(this, "bold");
            int bgColor = ContextCompat.getColor(this, ColorResources.faceTecBackground);
            int fgColor = ContextCompat.getColor(this, ColorResources.faceTecForeground);

            // The overlay shows no branding image.
            ftCust.getOverlayCustomization().backgroundColor = bgColor;
            ftCust.getOverlayCustomization().showBrandingImage = false;
            ftCust.getOverlayCustomization().brandingImage = 0;

            // Guidance screens: buttons use the theme's primary button colors in all states, and
            // border widths and the oval fill are set to 0.
            ftCust.getGuidanceCustomization().backgroundColors = bgColor;
            ftCust.getGuidanceCustomization().foregroundColor = fgColor;
            ftCust.getGuidanceCustomization().buttonTextNormalColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            ftCust.getGuidanceCustomization().buttonBackgroundNormalColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON);
            ftCust.getGuidanceCustomization().buttonTextHighlightColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            ftCust.getGuidanceCustomization().buttonBackgroundHighlightColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_PRESSED);
            ftCust.getGuidanceCustomization().buttonTextDisabledColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            ftCust.getGuidanceCustomization().buttonBackgroundDisabledColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED);
            ftCust.getGuidanceCustomization().buttonBorderColor = 0;
            ftCust.getGuidanceCustomization().buttonBorderWidth = 0;
            ftCust.getGuidanceCustomization().buttonCornerRadius =
                    AppConfig.getInstance().getButtonCornerRadius();
            ftCust.getGuidanceCustomization().readyScreenOvalFillColor = 0;
            ftCust.getGuidanceCustomization().readyScreenTextBackgroundColor = fgColor;
            ftCust.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
            ftCust.getGuidanceCustomization().retryScreenImageBorderColor = 0;
            ftCust.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
            ftCust.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
            ftCust.getGuidanceCustomization().retryScreenOvalStrokeColor = fgColor;
            ftCust.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
            ftCust.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
            ftCust.getGuidanceCustomization().headerFont = normalFont;
            ftCust.getGuidanceCustomization().subtextFont = normalFont;
            ftCust.getGuidanceCustomization().buttonFont = boldFont;
            ftCust.getGuidanceCustomization().readyScreenHeaderFont = boldFont;
            ftCust.getGuidanceCustomization().readyScreenSubtextFont = normalFont;
            ftCust.getGuidanceCustomization().retryScreenHeaderFont = boldFont;
            ftCust.getGuidanceCustomization().retryScreenSubtextFont = normalFont;

            // Result screen: upload progress fills in the primary color and the result animation
            // uses the success color.
            ftCust.getResultScreenCustomization().backgroundColors = bgColor;
            ftCust.getResultScreenCustomization().foregroundColor = fgColor;
            ftCust.getResultScreenCustomization().activityIndicatorColor = fgColor;
            ftCust.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
            ftCust.getResultScreenCustomization().resultAnimationBackgroundColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR);
            ftCust.getResultScreenCustomization().resultAnimationForegroundColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.WHITE);
            ftCust.getResultScreenCustomization().showUploadProgressBar = true;
            ftCust.getResultScreenCustomization().uploadProgressTrackColor =
                    ContextCompat.getColor(this, ColorResources.uploadProgressTrack);
            ftCust.getResultScreenCustomization().uploadProgressFillColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
            ftCust.getResultScreenCustomization().messageFont = normalFont;

            // The feedback bar gets its own background with text in the foreground color.
            ftCust.getFeedbackCustomization().backgroundColors =
                    ContextCompat.getColor(this, ColorResources.feedbackBackground);
            ftCust.getFeedbackCustomization().textColor = fgColor;
            ftCust.getFeedbackCustomization().cornerRadius = 5;
            ftCust.getFeedbackCustomization().elevation = 10;
            ftCust.getFeedbackCustomization().textFont = normalFont;

            // The frame has no border, rounded corners or elevation.
            ftCust.getFrameCustomization().backgroundColor = bgColor;
            ftCust.getFrameCustomization().borderColor = 0;
            ftCust.getFrameCustomization().borderWidth = 0;
            ftCust.getFrameCustomization().cornerRadius = 0;
            ftCust.getFrameCustomization().elevation = 0;

            // The oval stroke uses the foreground color and its progress the primary color.
            ftCust.getOvalCustomization().strokeColor = fgColor;
            ftCust.getOvalCustomization().progressColor1 =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
            ftCust.getOvalCustomization().progressColor2 =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);

            // Custom cancel image at a custom rectangle; the same image and rectangle are set in
            // all three customizations.
            ftCust.getCancelButtonCustomization().customImage = DrawableIds.faceTecCancel;
            ftCust.getCancelButtonCustomization().setLocation(
                    FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
            ftCust.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

            FaceTecSDK.setCustomization(ftCust);

            // Low light variant: its foreground color comes from the primary background, feedback
            // text keeps the FaceTec foreground, and the result animation foreground is black.
            FaceTecVocalGuidanceCustomization lowLightVocGuide =
                    new FaceTecVocalGuidanceCustomization();
            lowLightVocGuide.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

            FaceTecCustomization lowLightCust = new FaceTecCustomization();
            lowLightCust.vocalGuidanceCustomization = lowLightVocGuide;

            Typeface lowLightNormalFont = FontCache.loadTypeface(this, "regular");
            Typeface lowLightBoldFont = FontCache.loadTypeface(this, "bold");
            int lowLightBgColor = ContextCompat.getColor(this, ColorResources.faceTecBackground);
            int lowLightFgColor = ContextCompat.getColor(this, ColorResources.primaryBackground);

            lowLightCust.getOverlayCustomization().backgroundColor = lowLightBgColor;
            lowLightCust.getOverlayCustomization().showBrandingImage = false;
            lowLightCust.getOverlayCustomization().brandingImage = 0;

            lowLightCust.getGuidanceCustomization().backgroundColors = lowLightBgColor;
            lowLightCust.getGuidanceCustomization().foregroundColor = lowLightFgColor;
            lowLightCust.getGuidanceCustomization().buttonTextNormalColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            lowLightCust.getGuidanceCustomization().buttonBackgroundNormalColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON);
            lowLightCust.getGuidanceCustomization().buttonTextHighlightColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            lowLightCust.getGuidanceCustomization().buttonBackgroundHighlightColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_PRESSED);
            lowLightCust.getGuidanceCustomization().buttonTextDisabledColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            lowLightCust.getGuidanceCustomization().buttonBackgroundDisabledColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED);
            lowLightCust.getGuidanceCustomization().buttonBorderColor = 0;
            lowLightCust.getGuidanceCustomization().buttonBorderWidth = 0;
            lowLightCust.getGuidanceCustomization().buttonCornerRadius =
                    AppConfig.getInstance().getButtonCornerRadius();
            lowLightCust.getGuidanceCustomization().readyScreenOvalFillColor = 0;
            lowLightCust.getGuidanceCustomization().readyScreenTextBackgroundColor = lowLightFgColor;
            lowLightCust.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
            lowLightCust.getGuidanceCustomization().retryScreenImageBorderColor = 0;
            lowLightCust.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
            lowLightCust.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
            lowLightCust.getGuidanceCustomization().retryScreenOvalStrokeColor = lowLightFgColor;
            lowLightCust.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
            lowLightCust.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
            lowLightCust.getGuidanceCustomization().headerFont = lowLightNormalFont;
            lowLightCust.getGuidanceCustomization().subtextFont = lowLightNormalFont;
            lowLightCust.getGuidanceCustomization().buttonFont = lowLightBoldFont;
            lowLightCust.getGuidanceCustomization().readyScreenHeaderFont = lowLightBoldFont;
            lowLightCust.getGuidanceCustomization().readyScreenSubtextFont = lowLightNormalFont;
            lowLightCust.getGuidanceCustomization().retryScreenHeaderFont = lowLightBoldFont;
            lowLightCust.getGuidanceCustomization().retryScreenSubtextFont = lowLightNormalFont;

            lowLightCust.getResultScreenCustomization().backgroundColors = lowLightBgColor;
            lowLightCust.getResultScreenCustomization().foregroundColor = lowLightFgColor;
            lowLightCust.getResultScreenCustomization().activityIndicatorColor = lowLightFgColor;
            lowLightCust.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
            lowLightCust.getResultScreenCustomization().resultAnimationBackgroundColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR);
            lowLightCust.getResultScreenCustomization().resultAnimationForegroundColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.BLACK);
            lowLightCust.getResultScreenCustomization().showUploadProgressBar = true;
            lowLightCust.getResultScreenCustomization().uploadProgressTrackColor =
                    ContextCompat.getColor(this, ColorResources.uploadProgressTrack);
            lowLightCust.getResultScreenCustomization().uploadProgressFillColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
            lowLightCust.getResultScreenCustomization().messageFont = lowLightNormalFont;

            // Low light feedback background.
            lowLightCust.getFeedbackCustomization().backgroundColors =
                    ContextCompat.getColor(this, ColorResources.lowLightFeedbackBackground);
            lowLightCust.getFeedbackCustomization().textColor =
                    ContextCompat.getColor(this, ColorResources.faceTecForeground);
            lowLightCust.getFeedbackCustomization().cornerRadius = 5;
            lowLightCust.getFeedbackCustomization().elevation = 10;
            lowLightCust.getFeedbackCustomization().textFont = lowLightNormalFont;

            lowLightCust.getFrameCustomization().backgroundColor = lowLightBgColor;
            lowLightCust.getFrameCustomization().borderColor = 0;
            lowLightCust.getFrameCustomization().borderWidth = 0;
            lowLightCust.getFrameCustomization().cornerRadius = 0;
            lowLightCust.getFrameCustomization().elevation = 0;

            lowLightCust.getOvalCustomization().strokeColor = lowLightFgColor;
            lowLightCust.getOvalCustomization().progressColor1 =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
            lowLightCust.getOvalCustomization().progressColor2 =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);

            lowLightCust.getCancelButtonCustomization().customImage = DrawableIds.faceTecCancel;
            lowLightCust.getCancelButtonCustomization().setLocation(
                    FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
            lowLightCust.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

            FaceTecSDK.setLowLightCustomization(lowLightCust);

            // Dynamic dimming variant: same colors as the main one except for the low light
            // feedback background.
            FaceTecVocalGuidanceCustomization dimmingVocGuide =
                    new FaceTecVocalGuidanceCustomization();
            dimmingVocGuide.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

            FaceTecCustomization dimmingCust = new FaceTecCustomization();
            dimmingCust.vocalGuidanceCustomization = dimmingVocGuide;

            Typeface dimmingNormalFont = FontCache.loadTypeface(this, "regular");
            Typeface dimmingBoldFont = FontCache.loadTypeface(this, "bold");
            int dimmingBgColor = ContextCompat.getColor(this, ColorResources.faceTecBackground);
            int dimmingFgColor = ContextCompat.getColor(this, ColorResources.faceTecForeground);

            dimmingCust.getOverlayCustomization().backgroundColor = dimmingBgColor;
            dimmingCust.getOverlayCustomization().showBrandingImage = false;
            dimmingCust.getOverlayCustomization().brandingImage = 0;

            dimmingCust.getGuidanceCustomization().backgroundColors = dimmingBgColor;
            dimmingCust.getGuidanceCustomization().foregroundColor = dimmingFgColor;
            dimmingCust.getGuidanceCustomization().buttonTextNormalColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            dimmingCust.getGuidanceCustomization().buttonBackgroundNormalColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON);
            dimmingCust.getGuidanceCustomization().buttonTextHighlightColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            dimmingCust.getGuidanceCustomization().buttonBackgroundHighlightColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_PRESSED);
            dimmingCust.getGuidanceCustomization().buttonTextDisabledColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT);
            dimmingCust.getGuidanceCustomization().buttonBackgroundDisabledColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED);
            dimmingCust.getGuidanceCustomization().buttonBorderColor = 0;
            dimmingCust.getGuidanceCustomization().buttonBorderWidth = 0;
            dimmingCust.getGuidanceCustomization().buttonCornerRadius =
                    AppConfig.getInstance().getButtonCornerRadius();
            dimmingCust.getGuidanceCustomization().readyScreenOvalFillColor = 0;
            dimmingCust.getGuidanceCustomization().readyScreenTextBackgroundColor = dimmingFgColor;
            dimmingCust.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
            dimmingCust.getGuidanceCustomization().retryScreenImageBorderColor = 0;
            dimmingCust.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
            dimmingCust.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
            dimmingCust.getGuidanceCustomization().retryScreenOvalStrokeColor = dimmingFgColor;
            dimmingCust.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
            dimmingCust.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
            dimmingCust.getGuidanceCustomization().headerFont = dimmingNormalFont;
            dimmingCust.getGuidanceCustomization().subtextFont = dimmingNormalFont;
            dimmingCust.getGuidanceCustomization().buttonFont = dimmingBoldFont;
            dimmingCust.getGuidanceCustomization().readyScreenHeaderFont = dimmingBoldFont;
            dimmingCust.getGuidanceCustomization().readyScreenSubtextFont = dimmingNormalFont;
            dimmingCust.getGuidanceCustomization().retryScreenHeaderFont = dimmingBoldFont;
            dimmingCust.getGuidanceCustomization().retryScreenSubtextFont = dimmingNormalFont;

            dimmingCust.getResultScreenCustomization().backgroundColors = dimmingBgColor;
            dimmingCust.getResultScreenCustomization().foregroundColor = dimmingFgColor;
            dimmingCust.getResultScreenCustomization().activityIndicatorColor = dimmingFgColor;
            dimmingCust.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
            dimmingCust.getResultScreenCustomization().resultAnimationBackgroundColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.SUCCESS_COLOR);
            dimmingCust.getResultScreenCustomization().resultAnimationForegroundColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.WHITE);
            dimmingCust.getResultScreenCustomization().showUploadProgressBar = true;
            dimmingCust.getResultScreenCustomization().uploadProgressTrackColor =
                    ContextCompat.getColor(this, ColorResources.uploadProgressTrack);
            dimmingCust.getResultScreenCustomization().uploadProgressFillColor =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
            dimmingCust.getResultScreenCustomization().messageFont = dimmingNormalFont;

            dimmingCust.getFeedbackCustomization().backgroundColors =
                    ContextCompat.getColor(this, ColorResources.lowLightFeedbackBackground);
            dimmingCust.getFeedbackCustomization().textColor = dimmingFgColor;
            dimmingCust.getFeedbackCustomization().cornerRadius = 5;
            dimmingCust.getFeedbackCustomization().elevation = 10;
            dimmingCust.getFeedbackCustomization().textFont = dimmingNormalFont;

            dimmingCust.getFrameCustomization().backgroundColor = dimmingBgColor;
            dimmingCust.getFrameCustomization().borderColor = 0;
            dimmingCust.getFrameCustomization().borderWidth = 0;
            dimmingCust.getFrameCustomization().cornerRadius = 0;
            dimmingCust.getFrameCustomization().elevation = 0;

            dimmingCust.getOvalCustomization().strokeColor = dimmingFgColor;
            dimmingCust.getOvalCustomization().progressColor1 =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);
            dimmingCust.getOvalCustomization().progressColor2 =
                    ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY);

            dimmingCust.getCancelButtonCustomization().customImage = DrawableIds.faceTecCancel;
            dimmingCust.getCancelButtonCustomization().setLocation(
                    FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
            dimmingCust.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

            FaceTecSDK.setDynamicDimmingCustomization(dimmingCust);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentState == SessionState.FINISHED) return;

        Fragment abortFrag = AbortReasonFragment.find(this);
        if (abortFrag != null && abortFrag.isVisible()) {
            // Back is always consumed while the abort reason screen is visible. The screen is
            // closed only when an abort reason is not mandatory.
            if (!AppConfig.getInstance().isAbortReasonMandatory()) {
                AbortReasonFragment.dismiss(this);
            }
            return;
        }

        Fragment docFrag = DocumentViewerFragment.find(this);
        if (docFrag != null && docFrag.isVisible()) {
            DocumentViewerFragment.hide(this);
            return;
        }

        showCancelSheet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Analytics.handleConfigurationChange(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.initialize(this);
        Analytics.onActivityCreated(this);

        ThemeColors.applyStatusBar(this);

        // Nothing reads it until the face check flow starts.
        webNavigationPending = new AtomicBoolean();

        // All server traffic reaches the activity through this main-thread handler. what == 1
        // carries a HandlerResult and what == 2 carries an error reason that ends the ident. It
        // exists before initViews starts the session, as the session drops answers it can't hand on.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                IDnowOrchestrator controller;
                switch (msg.what) {
                    case 1:
                        // The answer is kept even while tracking is suspended, so the resume
                        // methods can process it later.
                        pendingMessage = (HandlerResult) msg.obj;

                        if (pendingMessage == null) return;

                        // A NONE next state leaves both states as they were. Otherwise a missing
                        // next state or last state keeps that one value.
                        if (pendingMessage.response.getNextState() != SessionState.NONE) {
                            if (pendingMessage.response.getNextState() != null) {
                                currentState = pendingMessage.response.getNextState();
                            }
                            if (pendingMessage.lastState != null) {
                                lastUiState = pendingMessage.lastState;
                            }
                        }

                        MessageQueuePresenter queue = messageQueuePresenter;
                        HandlerResult result = pendingMessage;
                        if (result != null && result.response != null) {
                            // Each feedback message is either the document-not-allowed trigger,
                            // which only sets showing, or is queued as a SessionResult.
                            List messages = result.response.getFeedbackMessages();
                            if (ValueChecks.isNotNull(messages)) {
                                for (de.valvidex.ai.websocket.core.Message feedbackMessage
                                        : (List<de.valvidex.ai.websocket.core.Message>) messages) {
                                    if (feedbackMessage.getDescriptionKey().contains("idnow.platform.userfeedback.document.not.allowed")) {
                                        queue.showing = true;
                                    } else {
                                        PriorityQueue<SessionResult> queueToUpdate = queue.pendingMessages;
                                        SessionResult.UiMessageType messageType = null;

                                        // Feedback keys are checked first and win, so a key
                                        // matching both lists stays USER_FEEDBACK. Matching is by
                                        // substring, and a message matching neither list also
                                        // becomes USER_FEEDBACK.
                                        for (String feedbackKey : queue.userFeedbackKeys) {
                                            if (feedbackMessage.getDescriptionKey().contains(feedbackKey)) {
                                                messageType = SessionResult.UiMessageType.USER_FEEDBACK;
                                            }
                                        }

                                        String cancelReason = "";

                                        if (messageType == null) {
                                            for (String confirmationKey : queue.confirmationKeys) {
                                                if (feedbackMessage.getDescriptionKey().contains(confirmationKey)) {
                                                    messageType = SessionResult.UiMessageType.USER_CONFIRMATION;
                                                    // Expired document and under-age confirmations carry
                                                    // a cancel reason; other confirmations carry an
                                                    // empty one.
                                                    if (confirmationKey.equals("idnow.platform.confirmation.expiredDocument")) {
                                                        cancelReason = "USER_CANCELLATION_DOCUMENT_EXPIRED";
                                                    } else if (confirmationKey.equals("idnow.platform.confirmation.underAge")) {
                                                        cancelReason = "USER_CANCELLATION_UNDERAGE";
                                                    }
                                                }
                                            }
                                        }

                                        SessionResult sr = new SessionResult(
                                                messageType != null ? messageType : SessionResult.UiMessageType.USER_FEEDBACK,
                                                feedbackMessage.getTitleKey(), feedbackMessage.getDescriptionKey(),
                                                feedbackMessage.getTitleParams(), feedbackMessage.getDescriptionParams(),
                                                feedbackMessage.getDisplayDuration(), cancelReason,
                                                MessageQueuePresenter.activeInstances++
                                        );
                                        queueToUpdate.add(sr);
                                    }
                                }
                            }
                        }

                        // Queued messages are shown before the answer is processed;
                        // handleServerMessage then runs from resumeCapture once the queue is
                        // empty.
                        if (!trackingSuspended) {
                            if (messageQueuePresenter.hasPending()) {
                                messageQueuePresenter.dispatchNext(true);
                            } else {
                                handleServerMessage(pendingMessage);
                            }
                        }
                        break;

                    // Error path: ends the ident with ERROR and the reason carried in the message.
                    case 2:
                        String cancelReason = (String) msg.obj;
                        controller = IDnowOrchestrator.getInstance();
                        IDnowResult.IDnowStatusCode statusCode =
                                IDnowResult.IDnowStatusCode.ERROR;
                        controller.finishWithResult(new IDnowResult(statusCode, cancelReason));
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };

        logTagHolder = new LogTagHolder();

        // Last, so that the handler above exists before initViews starts the session. Without
        // camera permission, views are not built yet. initViews runs later from
        // onRequestPermissionsResult once request code 1 is granted.
        if (CameraPermission.hasCameraPermission(this)) {
            initViews();
        } else {
            CameraPermission.requestCameraPermission(this);
        }
    }

    @Override
    protected void onDestroy() {
        FontCache.deleteFontFiles();
        cancelTimeout();

        if (retryTimer != null) retryTimer.cancel();

        if (cameraController != null &&
                cameraController.captureController != null &&
                cameraController.captureController.isActive()) {
            setRecordingActive(false);
            cameraController.captureController.release();
        }

        if (webSocketClient != null) {
            webSocketClient.disconnect();
            webSocketClient = null;
        }

        Analytics.endSession();
        faceTecController = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopNetworkMonitoring();

        if (!externalActivityRunning && !faceTecRunning) {
            ToolkitManager.getInstance();
            if (!ToolkitManager.isReady()) {
                AiSocketListener ws = IDnowOrchestrator.getInstance().webSocketClient;
                IDnowOrchestrator.getInstance().stopService();

                IDnowTrackerInterface tracker = IDnowOrchestrator.getInstance().tracker;
                if (tracker != null) {
                    tracker.releaseLockedThread();
                }

                if (ws != null) {
                    ws.disconnect();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denied permission cancels the ident with the camera-denied code; otherwise the
        // views are built now.
        if (requestCode == 1) {
            boolean granted = true;
            for (int res : grantResults) {
                if (res == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                Analytics.logEvent("Camera Access - OK");
                initViews();
            } else {
                Analytics.logEvent("Camera Access - Cancel Button");
                IDnowOrchestrator.getInstance().cancelIdent("USER_CANCELLATION_CAMERA_ACCESS_DENIED");
                IDnowOrchestrator.getInstance().finishWithResult(new IDnowResult(
                        IDnowResult.IDnowStatusCode.CANCELLED, "USER_CANCELLATION_CAMERA_ACCESS_DENIED"));
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startNetworkMonitoring();

        // The flashlight icon is on only while the torch is on.
        if (cameraController != null) {
            if (cameraController.captureController != null &&
                    cameraController.captureController.isTorchOn()) {
                overlayManager.setFlashLightOn(true);
            } else {
                overlayManager.setFlashLightOn(false);
            }
        }

        AiSocketListener ws = IDnowOrchestrator.getInstance().webSocketClient;
        if (ws != null) ws.connect();

        if (!IDnowCommonUtils.isNetworkConnected(this)) {
            showErrorDialog(getResources().getString(StringIds.noConnection));
        }

        // Ready is set by retryState before the Emirates activity starts and is cleared here, so
        // its result is read once; an empty XML result sends nothing.
        ToolkitManager.getInstance();
        if (ToolkitManager.isReady()) {
            ToolkitManager.getInstance();
            ToolkitManager.clearReady();
            if (!ToolkitManager.getInstance().getXmlResult().isEmpty()) {
                NfcFragment nfc = NfcFragment.find(this);
                if (nfc != null && nfc.isVisible()) {
                    nfc.startProcessing(currentState);
                }
                NfcDataEvent xmlEvent = new NfcDataEvent(currentState, ToolkitManager.getInstance().getXmlResult());
                IDnowOrchestrator.getInstance().sendServiceMessage(xmlEvent);
            }
        } else if (pendingActivityResult) {
            pendingActivityResult = false;
            int reqCode = activityRequestCode;

            // MRZ scan result. On RESULT_OK with a result, the access key and chip support are
            // stored and the state is sent; no result counts as a failure.
            if (reqCode == 100) {
                try {
                    Class<?> readIdCls = Class.forName("com.readid.core.ReadID");
                    if (activityResultCode == RESULT_OK) {
                        readIdRetries = 0;
                        Method getResultMethod = readIdCls.getMethod("getResult", Class.class, Intent.class);
                        Class<?> resultCls = Class.forName("com.readid.mrz.results.MRZResult");
                        Object mrzResult = getResultMethod.invoke(null, resultCls, readIdResultIntent);

                        if (mrzResult != null) {
                            // A null key keeps any key stored before.
                            Object nfcAccessKey = resultCls.getMethod("getNfcAccessKey").invoke(mrzResult);
                            if (nfcAccessKey != null) {
                                SessionConfigHolder.getInstance().nfcAccessKey = nfcAccessKey;
                            }

                            Enum<?> chipSupport = (Enum<?>) resultCls.getMethod("getNFCChipSupport").invoke(mrzResult);
                            Class<?> chipSupportCls = Class.forName("com.readid.core.results.NFCChipSupport");
                            Object expectedSupport = Enum.valueOf((Class<Enum>) chipSupportCls, "SUPPORTED");

                            // Only SUPPORTED sets the flag; initViews cleared it at the start.
                            if (chipSupport != null && chipSupport == expectedSupport) {
                                SessionConfigHolder.getInstance().nfcChipSupported = true;
                            }

                            Object mrzData = resultCls.getMethod("getMRZData").invoke(mrzResult);
                            String mrzString = (String) Class.forName("nl.innovalor.ocr.engine.mrz.MRZData")
                                    .getMethod("toString").invoke(mrzData);

                            if (chipSupport != null && mrzData != null) {
                                Map<String, Object> mrzInfo = new HashMap<>();
                                mrzInfo.put("FullMRZ", mrzString);
                                mrzInfo.put("NFCChipSupported", NfcChipSupportConverter.convert(chipSupport));
                                Analytics.logEvent("ReadID MRZ Document Info");
                            }

                            NfcFragment nfc = NfcFragment.find(this);
                            if (nfc != null && nfc.isVisible()) {
                                nfc.startProcessing(currentState);
                            }

                            StateEvent event = new StateEvent<>(currentState, null);
                            IDnowOrchestrator.getInstance().sendServiceMessage(event);
                        } else {
                            handleReadIdFailure();
                        }
                    } else {
                        // Not OK without errors reopens the scan without counting a retry. With
                        // errors the direct NFC start is dropped and a failure counted.
                        Method getErrorsMethod = readIdCls.getMethod("getErrors");
                        Map<String, Object> errors = (Map<String, Object>) getErrorsMethod.invoke(null);
                        if (errors.isEmpty()) {
                            startReadIdMrz();
                        } else {
                            nfcRetryNeeded = false;
                            handleReadIdFailure();
                        }
                    }
                    // ReadID data is cleared after either path; an exception skips this and counts
                    // as a failure.
                    readIdCls.getMethod("clearAllData").invoke(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ex.getMessage();
                    handleReadIdFailure();
                }
            } else if (reqCode == 101) {
                // NFC read result. The ReadID session id is stored for the verification answer and
                // the state sent. Errors follow the same rules as for the MRZ scan.
                try {
                    Class<?> readIdCls = Class.forName("com.readid.core.ReadID");
                    if (activityResultCode == RESULT_OK) {
                        readIdRetries = 0;
                        Method getResultMethod = readIdCls.getMethod("getResult", Class.class, Intent.class);
                        Class<?> resultCls = Class.forName("com.readid.nfc.results.NFCResult");
                        Object nfcResult = getResultMethod.invoke(null, resultCls, readIdResultIntent);

                        if (nfcResult != null) {
                            Method getSessionMethod = resultCls.getMethod("getReadIDSession");
                            Object readIdSession = getSessionMethod.invoke(nfcResult);

                            if (readIdSession != null) {
                                Class<?> sessionCls = Class.forName("nl.innovalor.mrtd.model.ReadIDSession");
                                Method getSessionIdMethod = sessionCls.getMethod("getSessionId");
                                String sessionId = (String) getSessionIdMethod.invoke(readIdSession);
                                SessionConfigHolder.getInstance().readIdSessionId = sessionId;

                                NfcFragment nfc = NfcFragment.find(this);
                                if (nfc != null && nfc.isVisible()) {
                                    nfc.startProcessing(currentState);
                                }

                                StateEvent event = new StateEvent<>(currentState, null);
                                IDnowOrchestrator.getInstance().sendServiceMessage(event);
                            }
                        } else {
                            handleReadIdFailure();
                        }
                    } else {
                        Method getErrorsMethod = readIdCls.getMethod("getErrors");
                        Map<String, Object> errors = (Map<String, Object>) getErrorsMethod.invoke(null);
                        if (errors.isEmpty()) {
                            startReadIdNfc();
                        } else {
                            nfcRetryNeeded = false;
                            handleReadIdFailure();
                        }
                    }
                    readIdCls.getMethod("clearAllData").invoke(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ex.getMessage();
                    handleReadIdFailure();
                }
            }
        }

        // A visible finished screen finishes on its own unless the rating screen is up.
        handleResumeDialogs(true);
    }

    @Override
    protected void onStart() {
        Analytics.onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopInsights();
    }

    /**
     * Pauses analysis, then shows the capture screen's position hint 250 ms later.
     */
    public final void showSecurityFeatureIntro() {
        if (cameraController != null) {
            cameraController.captureController.pauseAnalysis();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    hideDocumentProgress();
                }
            }, 250L);
        }
    }

    /**
     * With checkRating, a visible rating screen stops the finished screen's auto finish.
     */
    public final void handleResumeDialogs(boolean checkRating) {
        if (checkRating) {
            Fragment ratingFrag = RatingFragment.find(this);
            if (ratingFrag != null && ratingFrag.isVisible()) {
                return;
            }
        }

        FinishedFragment finished = FinishedFragment.findIn(this);
        if (finished != null && finished.isVisible()) {
            finished.autoFinish();
        }
    }

    /**
     * With security recording, capture pauses and this activity becomes the capture controller's
     * listener.
     */
    public final void beginSecurityCapture() {
        if (SessionConfigHolder.getInstance().recording != null &&
                SessionConfigHolder.getInstance().recording.getSfEnabled()) {
            if (cameraController.captureController != null) {
                cameraController.captureController.pauseCapture();
                cameraController.captureController.setListener(this);
            }
        }
    }

    /**
     * Acts only in FRONT_SECURITY_FEATURE, and always on the UI thread.
     */
    public final void finishSecurityCapture() {
        if (SessionState.FRONT_SECURITY_FEATURE == currentState) {
            runOnUiThread(() -> finishTrackingCapture());
        }
    }

    /**
     * A still captured for an additional document resends the state without touching the UI. Frontal
     * face stills return to the instruction in step 2. All others return the capture fragment to step
     * 1.
     */
    @Override
    public final void onStillCaptured() {
        if (currentState == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE) {
            IDnowOrchestrator.getInstance().sendServiceMessage(new StateEvent<>(currentState, null));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (currentState == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION) {
                        showInstructionFragment(currentState, 2);
                    } else {
                        showFragmentForState(currentState, 1);
                    }
                }
            });
        }
    }

    @Override
    public final void request(FrameCapture.BitmapListener listener, int height, int width) {
        try {
            ViewGroup preview = previewView;
            if (preview != null && preview.getChildCount() > 0 && width != -1 && height != -1) {
                View childAt = previewView.getChildAt(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && childAt instanceof SurfaceView) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    PixelCopy.request((SurfaceView) childAt, bitmap,
                            copyResult -> onPixelCopyDone(listener, bitmap, copyResult),
                            new Handler(Looper.myLooper()));
                    return;
                }
                if (childAt instanceof TextureView) {
                    listener.onBitmap(((TextureView) previewView.getChildAt(0)).getBitmap(width, height));
                    return;
                }
                listener.onBitmap(previewView.getBitmap());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStillCaptureFailed() {
        SelfieCaptureFragment sf = SelfieCaptureFragment.find(this);
        if (sf != null && sf.isVisible()) {
            sf.hideLoading();
            sf.captureButton.reset();
            return;
        }

        DocumentCaptureFragment2 df = DocumentCaptureFragment2.findIn(this);
        if (df != null && df.isVisible()) {
            df.setLoading(false);
            df.captureButton.reset();
        }
    }

    private void startSegmentation(boolean withPreview) {
        cameraController.setMode(withPreview, false);
    }

    private void onCloseClicked(View v) {
        showCancelSheet();
    }

    private static void onPixelCopyDone(FrameCapture.BitmapListener listener, Bitmap bitmap, int result) {
        // On failure the bitmap is dropped and the listener is not called.
        if (result == PixelCopy.SUCCESS) {
            listener.onBitmap(bitmap);
        }
    }

    /**
     * Static helper used by delayed runnables to send an event through the orchestrator.
     */
    public static void dispatchRequest(StateEvent event) {
        IDnowOrchestrator.getInstance().sendServiceMessage(event);
    }

    /**
     * && binds tighter than ||: FRONT_OCR and BACK_OCR always count, FRONT_SECURITY_FEATURE only
     * while no check is active.
     */
    private boolean isOcrState() {
        return currentState == SessionState.FRONT_OCR ||
                currentState == SessionState.BACK_OCR ||
                currentState == SessionState.FRONT_SECURITY_FEATURE &&
                        !securityFeatureActive;
    }

    /**
     * Hides the close button, which is the Lottie view.
     */
    private void hideLottieView() {
        closeButton.setVisibility(View.GONE);
    }

    /**
     * True when currentState differs from the last state entered through advanceToState.
     */
    private boolean stateChanged() {
        return previousState != currentState;
    }

    // Sends the state to the server after a one second delay.
    private void scheduleStateSend(SessionState state) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                IDnowActivity.dispatchRequest(new StateEvent<>(state, null));
            }
        }, 1000L);
    }

    /**
     * Runs on the UI thread, so tracking callbacks can call it. The tracked border shows only when
     * asked and the tracker is tracking, and then replaces the overlay's own border unless a
     * security check runs. Otherwise the tracked border hides and the overlay border shows.
     */
    public final void updateCardBorderVisibility(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                IDnowTrackerInterface tracker = IDnowOrchestrator.getInstance().tracker;
                if (visible && tracker != null && tracker.isTracking()) {
                    if (autoCaptureEnabled) {
                        autoCaptureEnabled = false;
                    }
                    idCardBorder.setVisibility(View.VISIBLE);
                    if (!securityFeatureActive) {
                        overlayManager.setCardBorderVisible(false);
                    }
                } else {
                    idCardBorder.setVisibility(View.GONE);
                    overlayManager.setCardBorderVisible(true);
                }
            }
        });
    }
}
