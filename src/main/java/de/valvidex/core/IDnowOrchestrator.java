/*
 * Drives the start of an identification and holds the session state shared by its network
 * callbacks and screens. After initialize stores the activity, config and app context, each
 * callback in the chain reads and writes this single instance. The client info and start-ident
 * responses set the client name and session key, ResourcesCallback applies the server
 * customizations and starts the font downloads, the font and config callbacks count completions,
 * and startFlow opens the first screen. During the session, startServiceController builds the
 * tracker, image operations, dispatcher thread and web socket client, and cleanup or
 * finishWithResult tears them down. Results leave through notifyResult to the registered listener.
 */
package de.valvidex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import de.valvidex.core.capture.CaptureDimensions;
import de.valvidex.core.data.AnimationRegistry;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.data.RenderScriptImageOps;
import de.valvidex.core.data.SecurityFrameListener;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.data.rest.IDnowCancelRequest;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowEmiratesNfcResources;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.facetec.FaceTecLicense;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.network.NetworkCalls;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.network.WebSocketBackendClient;
import de.valvidex.core.nfc.ReadIdNfcConfig;
import de.valvidex.core.processing.IDnowFakeTracker;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTracker;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.services.SessionDispatcher;
import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.RecordingStatusFragment;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.StringListTypeToken;
import de.valvidex.core.util.ToolkitManager;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.BoolFlags;
import de.valvidex.render.StringIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

public class IDnowOrchestrator {
    /**
     * Static so the callbacks can read the token and language directly. It is set by initialize
     * and dereferenced in the start chain, so initialize must run first.
     */
    public static IDnowConfig config = null;
    /**
     * Application context taken from the activity in initialize; getAppContext reports an error
     * while it is still null.
     */
    public static Context appContext = null;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile IDnowOrchestrator instance = null;
    /**
     * Set by ClientInfoCallback just before the start-ident call is queued.
     */
    static long lastStartTime = 0;
    public Activity activity;
    /**
     * Short name from client info; it is sent with the start-ident and cancel calls.
     */
    String clientShortname;
    IDnowClientInfo clientInfo;
    /**
     * Resources try counter from 0 to 2: 0 uses the configured language, 1 the device language,
     * and 2 English.
     */
    int resourcesAttempt;
    public IDnowActivity identActivity;
    public IDnowTrackerInterface tracker;
    public AiSocketListener webSocketClient;
    public SessionDispatcher serviceController;
    public CaptureDimensions captureDimensions;
    /**
     * Taken from the client setting; false when the setting is missing.
     */
    boolean autoIdent;
    public IDnowSDK.IDnowResultListener resultListener;
    public String sessionKey;
    /**
     * Guard that lets downloadEmiratesConfigs act only once per start; ClientInfoCallback clears
     * it.
     */
    boolean emiratesConfigRequested;
    public ImageOps imageOps;
    public DataCenter sessionData;
    /**
     * Plain int incremented by FontDownloadCallback and compared with the font list size;
     * ClientInfoCallback resets it to 0.
     */
    int downloadedFontCount;
    /**
     * Atomic because each config download callback increments it and compares the result with the
     * entry count. It is reset per start.
     */
    final AtomicInteger configDownloadCount;
    final AtomicBoolean flowStarted;
    /**
     * Set by the first config download error so that only one failure is reported per start.
     */
    final AtomicBoolean configFailed;

    /**
     * getInstance is the only path to this constructor inside the class. It throws a
     * RuntimeException once instance is already set, so a second orchestrator cannot be built.
     */
    private IDnowOrchestrator() {
        super();
        this.sessionData = new DataCenter();
        this.downloadedFontCount = 0;
        this.configDownloadCount = new AtomicInteger(0);
        this.flowStarted = new AtomicBoolean(false);
        this.configFailed = new AtomicBoolean(false);
        if (ValueChecks.isNotNull(IDnowOrchestrator.instance)) {
            throw new RuntimeException("Use the getInstance method to get the instance of Orchestrator");
        }
    }

    /**
     * Only startFlow calls this, and only when a signing flow is set; OriginalDataCallback then
     * picks the screen.
     */
    private void fetchQesOriginalData() {
        OriginalDataCallback callback = new OriginalDataCallback(this);
        NetworkCalls.enqueueCall(ServerEnvironment.createCustomizationInterface()
                        .getQesOriginalData(this.sessionKey),
                callback);
    }

    /**
     * Last step of the start-up chain. It can be reached from downloadEmiratesConfigs and from the
     * last EmiratesConfigCallback, so the flowStarted guard makes it run once per start.
     * ClientInfoCallback clears the guard for the next start.
     */
    final void startFlow() {
        if (!this.flowStarted.get()) {
            // TextUtils.isEmpty treats null and an empty string alike, so having no signing flow
            // goes straight to the privacy or ident screen.
            if (TextUtils.isEmpty(SessionConfigHolder.getInstance().signingFlow)) {
                this.showNextScreen();
            } else {
                this.fetchQesOriginalData();
            }

            // Set after dispatching, so a second call in the same start finds it true and does
            // nothing.
            this.flowStarted.set(true);
        }
    }

    /**
     * With the consent screen setting on, the privacy screen shows first; otherwise the ident screen opens directly. Both
     * use request code 0 on the host activity.
     */
    final void showNextScreen() {
        if (AppConfig.getInstance().isConsentScreenEnabled()) {
            this.startPrivacyActivity();
        } else {
            this.startIdentActivity();
        }
    }

    private void startPrivacyActivity() {
        Intent intent = new Intent(this.activity, IDnowPrivacyActivity.class);
        this.activity.startActivityForResult(intent, 0);
    }

    private void startIdentActivity() {
        Intent intent = new Intent(this.activity, IDnowActivity.class);
        this.activity.startActivityForResult(intent, 0);
    }

    /**
     * Called by OriginalDataCallback for the QES_ONLY and CONTRACT flows when name confirmation is
     * on; it also uses request code 0.
     */
    final void startQesNameConfirmActivity() {
        Intent intent = new Intent(this.activity, IDnowQesNameConfirmingActivity.class);
        this.activity.startActivityForResult(intent, 0);
    }

    /**
     * Returns null until initialize has run. In that case, and only when the singleton exists, it
     * also sends an ERROR result, so the listener hears of it even though callers that null-check
     * the context do nothing more.
     */
    public static Context getAppContext() {
        if (IDnowOrchestrator.appContext == null && IDnowOrchestrator.instance != null) {
            IDnowOrchestrator.instance
                    .notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                            "The provided application context is null!"));
        }
        return IDnowOrchestrator.appContext;
    }

    /**
     * Double-checked locking: the unsynchronized read is cheap after creation, and the second
     * check inside the lock stops two threads from each building an instance.
     */
    @Keep
    public static IDnowOrchestrator getInstance() {
        if (IDnowOrchestrator.instance == null) {
            synchronized (IDnowOrchestrator.class) {
                if (IDnowOrchestrator.instance == null) {
                    IDnowOrchestrator.instance = new IDnowOrchestrator();
                }
            }
        }
        return IDnowOrchestrator.instance;
    }

    /**
     * Copies the server customizations into AppConfig and other static holders. Ten flags and
     * captureDelay are reset to defaults first, so a key missing from this response cannot keep a
     * value from an earlier session. Other fields, such as imageQuality or sessionTimeout, are
     * overwritten only when their key is present.
     */
    public static void applyResources(IDnowResources resource) {
        SessionConfigHolder conf = SessionConfigHolder.getInstance();
        AppConfig appConfig = AppConfig.getInstance();
        Map<String, String> customizations = resource.getCustomizations();
        appConfig.ratingAfterSuccess = Boolean.valueOf(false);
        appConfig.consentScreen = Boolean.valueOf(false);
        appConfig.enableIntroScreen = Boolean.valueOf(true);
        appConfig.showFinishScreen = Boolean.valueOf(true);
        appConfig.isFullFrameForSecurityFeature = Boolean.valueOf(false);
        appConfig.selfieSelectByUser = Boolean.valueOf(false);
        appConfig.enableManualCaptureApp = Boolean.valueOf(false);
        appConfig.abortFlag = Boolean.valueOf(false);
        appConfig.abortReasonMandatory = Boolean.valueOf(false);
        appConfig.disableFlashlight = Boolean.valueOf(false);
        appConfig.captureDelay = 0;

        // Boolean.valueOf gives true only for "true" in any case: "TRUE" sets true, while "yes" or
        // "1" sets false.
        if (customizations.get("public.idnow.platform.ratingAfterSuccess") != null) {
            appConfig.ratingAfterSuccess =
                    Boolean.valueOf(customizations.get(
                            "public.idnow.platform.ratingAfterSuccess"));
        }
        if (customizations.get("public.idnow.platform.consentScreen") != null) {
            appConfig.consentScreen =
                    Boolean.valueOf(customizations.get("public.idnow.platform.consentScreen"));
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric value such as "5s", which
        // leaves this method with only the fields set so far.
        if (customizations.get("public.idnow.platform.rating.waitingtime") != null) {
            appConfig.closeDelayMillis =
                    Integer.valueOf(customizations.get(
                            "public.idnow.platform.rating.waitingtime"));
        }
        if (customizations.get("public.idnow.platform.liveness.turningface.waitingtime") != null) {
            appConfig.turningFaceWaitingTime =
                    Integer.valueOf(customizations.get(
                            "public.idnow.platform.liveness.turningface.waitingtime"));
        }
        if (customizations.get("public.idnow.platform.showFinishScreen") != null) {
            appConfig.showFinishScreen =
                    Boolean.valueOf(customizations.get("public.idnow.platform.showFinishScreen"));
        }
        if (customizations.get("public.idnow.platform.imageQuality") != null) {
            appConfig.imageQuality =
                    Integer.valueOf(customizations.get("public.idnow.platform.imageQuality"));
        }
        if (customizations.get("public.idnow.platform.session.timeout") != null) {
            appConfig.sessionTimeout =
                    Integer.valueOf(customizations.get("public.idnow.platform.session.timeout"));
        }
        if (customizations.get("public.idnow.platform.button.corner.radius") != null) {
            appConfig.buttonCornerRadius =
                    Integer.valueOf(customizations.get("public.idnow.platform.button.corner.radius"));
        }
        if (customizations.get("public.idnow.platform.enableIntroScreen") != null) {
            appConfig.enableIntroScreen =
                    Boolean.valueOf(customizations.get("public.idnow.platform.enableIntroScreen"));
        }
        if (customizations.get("public.idnow.platform.isFullFrameForSecurityFeature") != null) {
            appConfig.isFullFrameForSecurityFeature = Boolean.valueOf(
                    customizations.get("public.idnow.platform.isFullFrameForSecurityFeature"));
        }
        if (customizations.get("public.idnow.platform.facecomparison.first.image.delay") != null) {
            appConfig.faceComparisonFirstImageDelay = Integer.valueOf(
                    customizations.get("public.idnow.platform.facecomparison.first.image.delay"));
        }
        if (customizations.get("public.idnow.platform.shouldSelfieSelectByUser") != null) {
            appConfig.selfieSelectByUser = Boolean.valueOf(
                    customizations.get("public.idnow.platform.shouldSelfieSelectByUser"));
        }
        if (customizations.get("public.idnow.platform.enableManualCaptureApp") != null) {
            appConfig.enableManualCaptureApp = Boolean.valueOf(
                    customizations.get("public.idnow.platform.enableManualCaptureApp"));
        }
        if (customizations.get("public.idnow.platform.abort.ident.choose.reason") != null) {
            appConfig.abortFlag = Boolean.valueOf(
                    customizations.get("public.idnow.platform.abort.ident.choose.reason"));
        }
        if (customizations.get("public.idnow.platform.abort.ident.choose.reasonIsMandatory") != null) {
            appConfig.abortReasonMandatory = Boolean.valueOf(
                    customizations.get("public.idnow.platform.abort.ident.choose.reasonIsMandatory"));
        }
        if (customizations.get("public.idnow.platform.security.feature.disable.flashlight") != null) {
            appConfig.disableFlashlight = Boolean.valueOf(
                    customizations.get("public.idnow.platform.security.feature.disable.flashlight"));
        }
        // Stored as a raw string on a static AppConfig field, without parsing.
        if (customizations.get("public.idnow.platform.android.enabledRatingApp") != null) {
            AppConfig.enabledRatingApp =
                    customizations.get("public.idnow.platform.android.enabledRatingApp");
        }
        if (customizations.get("public.idnow.platform.delayBeforeAutoCaptureApp") != null) {
            appConfig.delayBeforeAutoCapture = Integer.valueOf(customizations.get(
                    "public.idnow.platform.delayBeforeAutoCaptureApp"));
        }
        // The redirect link customization is stored in the message field.
        if (customizations.get("public.idnow.platform.redirectLink") != null) {
            appConfig.message =
                    customizations.get("public.idnow.platform.redirectLink");
        }
        if (customizations.get("public.idnow.platform.app.finishScreenButtonvisible") != null) {
            appConfig.autoRedirectEnabled = Boolean.valueOf(customizations.get(
                    "public.idnow.platform.app.finishScreenButtonvisible"));
        }
        if (customizations.get("public.android.successURL") != null) {
            appConfig.redirectUrl = customizations.get("public.android.successURL");
        }
        if (customizations.get("public.idnow.platform.app.delayBeforeUrlAutoRedirect") != null) {
            appConfig.delayBeforeUrlAutoRedirect = Integer.valueOf(customizations.get(
                    "public.idnow.platform.app.delayBeforeUrlAutoRedirect"));
        }
        if (customizations.get("public.idnow.platform.app.reconnectTimeout") != null) {
            appConfig.reconnectTimeout = Integer.valueOf(customizations.get(
                    "public.idnow.platform.app.reconnectTimeout"));
        }
        if (customizations.get("public.idnow.platform.app.nfcRetryCount") != null) {
            appConfig.nfcRetryCount = Integer.valueOf(customizations.get(
                    "public.idnow.platform.app.nfcRetryCount"));
        }
        if (customizations.get("public.idnow.platform.app.NameConfirmScreen") != null) {
            appConfig.nameConfirmScreen = Boolean.valueOf(customizations.get(
                    "public.idnow.platform.app.NameConfirmScreen"));
        }
        if (customizations.get("public.idnow.platform.app.autoHideInstruction") != null) {
            appConfig.autoHideInstruction = Boolean.valueOf(customizations.get(
                    "public.idnow.platform.app.autoHideInstruction"));
        }
        // instructionShowTime feeds captureDelay, which stays 0 when the key is absent.
        if (customizations.get("public.idnow.platform.app.instructionShowTime") != null) {
            appConfig.captureDelay = Integer.valueOf(
                    customizations.get("public.idnow.platform.app.instructionShowTime"));
        }
        // Parsed by Gson using the type from StringListTypeToken; malformed JSON makes Gson throw
        // out of this method.
        if (customizations.get("idnow.platform.components") != null) {
            Type type = new StringListTypeToken(appConfig).getType();
            appConfig.deviceFeatures = new Gson().fromJson(customizations.get(
                    "idnow.platform.components"), type);
        }
        // Colors and translations come from the same response, and the messages are the list that
        // ResourcesCallback checked for size.
        ThemeColors.applyCustomColors(resource.getCustomizations());
        Localization.setTranslations(resource.getMessages());
        Map<String, String> facetecLicence = resource.getFacetecLicense();

        // Without a license map, the license fields keep whatever they held before.
        if (facetecLicence != null) {
            FaceTecLicense.deviceKeyIdentifier = facetecLicence.get("device.license.identifier");
            FaceTecLicense.productionKeyText = facetecLicence.get("license.txt");
        }

        Map<String, String> nfcReaderIdConfig = resource.getReadidNfc();
        if (nfcReaderIdConfig != null) {
            ReadIdNfcConfig.baseUrl = nfcReaderIdConfig.get("readid_base_url");
        }

        ToolkitManager toolkitManager = ToolkitManager.getInstance();
        IDnowEmiratesNfcResources nfc = resource.getEmiratesNfcResources();

        // Entries are replaced only when file names are given; otherwise only configured is
        // cleared and the old entries stay.
        if (nfc != null && nfc.getConfigFileNames() != null) {
            toolkitManager.configured = nfc.isEnabled();
            toolkitManager.entries = nfc.getConfigFileNames();
        } else {
            toolkitManager.configured = false;
        }

        if (resource.getVersions() != null) {
            conf.websocketVersion = resource.getVersions().get("server.websocket.version");
        }

        // The intro items and recording are assigned even when the response lacks them, replacing
        // earlier values.
        conf.introItems = resource.getIntroItemDatas();
        AnimationRegistry.register(resource.getAnimations());
        FontCache.registerFontFiles(resource.getFonts());
        conf.recording = resource.getRecording();
    }

    /**
     * A null language, for example when the config has none, falls back to the device language.
     * Each call queues a new request with a fresh ResourcesCallback that carries the session key
     * for any further retry.
     */
    final void fetchResources(String language, String sessionKey) {
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }

        IDnowResourcesRequest request = new IDnowResourcesRequest(sessionKey, language);
        ResourcesCallback callback = new ResourcesCallback(this, sessionKey);
        NetworkCalls.enqueueCall(ServerEnvironment.createCustomizationInterface()
                        .getResources(request),
                callback);
    }

    /**
     * Writes a font body to the app's files directory as fontName plus ".otf" in 4096-byte chunks,
     * and returns whether that succeeded.
     */
    static boolean saveFont(ResponseBody body, String fontName) {
        OutputStream output = null;
        InputStream input = null;

        boolean result;
        try {
            File filesDir = getAppContext().getFilesDir();
            File file = new File(filesDir,
                    "/" + fontName + ".otf");
            // A name such as "../x" resolves outside the files directory and is refused with false
            // before anything is written.
            if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                return false;
            }
            byte[] buffer = new byte[4096];
            input = body.byteStream();
            output = new FileOutputStream(file);

            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    output.flush();
                    input.close();
                    output.close();
                    result = true;
                    break;
                }

                output.write(buffer, 0, read);
            }
        } catch (Exception writeError) {
            result = false;
        } finally {
            // The finally block closes whichever streams were opened; a failing close turns the
            // result into false.
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception closeError) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Builds and starts the session services. The web socket client and tracker are reused if
     * present and created otherwise, while a new SessionDispatcher is built on every call.
     */
    public final void startServiceController() {
        if (this.webSocketClient == null) {
            this.webSocketClient = WebSocketBackendClient.getInstance(this.sessionKey);
        }

        DataCenter data = this.sessionData;
        // Both ring buffers are cleared under their own locks, so a new session starts with empty
        // history.
        synchronized (data.ringLock) {
            data.primaryRing.clearHistory();
        }
        synchronized (data.secondaryLock) {
            data.secondaryRing.clearHistory();
        }
        if (this.tracker == null) {
            // BoolFlags.lockedFlag selects the fake tracker instead of the real one.
            if (BoolFlags.lockedFlag) {
                this.tracker = new IDnowFakeTracker(this.sessionData);
            } else {
                this.tracker = new IDnowTracker(this.sessionData);
            }
        }

        if (this.imageOps == null) {
            this.imageOps = new RenderScriptImageOps(appContext);
        }

        // The tracker is cast to both listener types, so any tracker class used here must
        // implement SecurityFrameListener and DataCenterListener, or this throws
        // ClassCastException.
        this.sessionData.securityListener = (SecurityFrameListener) this.tracker;
        this.sessionData.addListener(ServiceType.PLANE_SERVICE,
                (DataCenterListener) this.tracker);
        this.serviceController = new SessionDispatcher(this.webSocketClient, this.sessionData,
                this.tracker, this.imageOps);
        // The dispatcher runs on its own thread at maximum priority, and connect is called only
        // after that thread has started.
        Thread controllerThread = new Thread(this.serviceController,
                "SERVICE_CONTROLLER_THREAD");
        controllerThread.setPriority(Thread.MAX_PRIORITY);
        controllerThread.start();
        this.webSocketClient.connect();
    }

    /**
     * Tears down the web socket, tracker and dispatcher and nulls each of them, so the next
     * startServiceController builds fresh ones; imageOps and sessionData are kept.
     */
    public final void cleanup() {
        if (this.webSocketClient != null) {
            this.webSocketClient.disconnect();
            this.webSocketClient = null;
        }

        if (this.tracker != null) {
            this.tracker.stopTracking();
            this.tracker.releaseListener();
            this.tracker = null;
        }

        if (this.serviceController != null) {
            this.serviceController.resetAll();
            this.serviceController = null;
        }
    }

    /**
     * Resets the dispatcher but keeps the reference, unlike cleanup.
     */
    public final void stopService() {
        SessionDispatcher dispatcher = this.serviceController;
        if (this.serviceController != null) {
            dispatcher.resetAll();
        }

    }

    /**
     * Pauses only the dispatcher's security feature handler, and does nothing without a
     * dispatcher.
     */
    public final void pauseServices() {
        if (this.serviceController != null) {
            this.serviceController.securityFeatureHandler.pause();
        }

    }

    public final void refreshActivity() {
        if (this.identActivity != null) {
            RecordingStatusFragment.show(this.identActivity, 1);
        }

    }

    public final void stopTracker() {
        if (this.tracker != null) {
            this.tracker.stopTracking();
        }

    }

    /**
     * Cleanup runs before the listener is told, and identActivity is cleared last, so isNotStarted
     * returns true afterwards.
     */
    public final void finishWithResult(IDnowResult result) {
        this.cleanup();
        this.notifyResult(result);
        this.identActivity = null;
    }

    /**
     * Must run before the start chain, because the callbacks read config and getAppContext. A null
     * config throws RuntimeException and leaves the earlier activity and config in place.
     */
    @Keep
    public void initialize(Activity activity, IDnowConfig config) {
        if (config != null) {
            this.activity = activity;
            IDnowOrchestrator.config = config;
            appContext = activity.getApplicationContext();
        } else {
            throw new RuntimeException("config is NOT optional!!");
        }
    }

    /**
     * Wraps the event in a Message with what set to 2 for the dispatcher's handler; the event is
     * dropped when no dispatcher exists.
     */
    public final void sendServiceMessage(StateEvent data) {
        SessionDispatcher dispatcher = this.serviceController;
        if (this.serviceController != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = data;
            dispatcher.sendToHandler(msg);
        }

    }

    public final void addTrackingListener(IDnowOnTrackingListener listener) {
        if (this.tracker != null) {
            this.tracker.addOnTrackingListener(listener);
        }

    }

    /**
     * Sends the cancel with the reason, token and client short name. CancelCallback ignores the
     * answer, so only a transport failure reaches the listener.
     */
    public final void cancelIdent(String reason) {
        IDnowCancelRequest request = new IDnowCancelRequest(reason);
        CancelCallback callback = new CancelCallback(this);
        NetworkCalls.enqueueCall(ServerEnvironment.createRestInterface()
                        .cancelIdent(request, config.token, this.clientShortname),
                callback);
    }

    /**
     * Starts the configuration downloads once per start. It is reached from ResourcesCallback when
     * there are no fonts, and from FontDownloadCallback after the last font or after any font
     * error.
     */
    final void downloadEmiratesConfigs() {
        if (!this.emiratesConfigRequested) {
            ToolkitManager toolkitManager = ToolkitManager.getInstance();
            // When the toolkit is available, the cache directory is emptied and one download is
            // queued per entry, and EmiratesConfigCallback calls startFlow once all have arrived;
            // otherwise startFlow runs directly.
            if (toolkitManager.isAvailable()) {
                ToolkitManager.cleanCacheDirectory(getAppContext());

                for (String configName : toolkitManager.entries) {
                    EmiratesConfigCallback callback = new EmiratesConfigCallback(this,
                            configName);
                    NetworkCalls.enqueueCall(ServerEnvironment.createCustomizationInterface()
                                    .getEmiratesConfig(this.sessionKey, configName),
                            callback);
                }
            } else {
                this.startFlow();
            }

            // The guard is set after queuing, so every later call in this start does nothing.
            this.emiratesConfigRequested = true;
        }
    }

    /**
     * Closes the ident screen when one exists, then cleans up and reports through
     * finishWithResult.
     */
    public final void finishActivityWithResult(IDnowResult result) {
        if (this.identActivity != null) {
            this.identActivity.finish();
        }

        this.finishWithResult(result);
    }

    /**
     * Passes a string to the ident screen's handler with what set to 2. identActivity must be set,
     * because only its handler is checked for null.
     */
    public final void sendActivityMessage(String data) {
        if (this.identActivity.messageHandler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = data;
            this.identActivity.messageHandler.sendMessage(msg);
        }

    }

    /**
     * Every result, success or error, first releases the ToolkitManager; the listener call is
     * skipped when no listener is registered.
     */
    final void notifyResult(IDnowResult result) {
        ToolkitManager.getInstance().release();
        if (this.resultListener != null) {
            this.resultListener.onIdentResult(result);
        }

    }

    /**
     * True while identActivity is null, which includes the time after finishWithResult clears it.
     */
    public final boolean isNotStarted() {
        return this.identActivity == null;
    }

    /**
     * An inner class rather than a static one, so each subclass binds an orchestrator with
     * orchestrator.super() and onFailure can reach the enclosing instance.
     */
    abstract class OrchestratorCallback<T> implements NetworkCalls.ResponseCallback<T> {
        OrchestratorCallback() {
        }

        /**
         * Transport failures end the start for every callback. Unlike the onError paths, this goes
         * through finishWithResult, so services are cleaned up and requestFailedError is reported,
         * but only when a context exists.
         */
        @Override
        public final void onFailure() {
            Context context = IDnowOrchestrator.getAppContext();
            if (context != null) {
                IDnowOrchestrator.this.finishWithResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                        context.getResources().getString(StringIds.requestFailedError)));
            }

        }
    }
}
