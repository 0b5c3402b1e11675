/*
 * Routes the SDK's analytics through the Insights library. initialize sets Insights up from the
 * session's custom log settings, stores user properties and begins a manually controlled session;
 * endSession closes that session. Two static flags carry the state the other methods read:
 * insightsEnabled gates the activity hooks and event calls, and sessionStarted stops initialize
 * from repeating its setup until endSession clears it. Event calls are dropped quietly when
 * Insights is off or the name is empty, and several calls ignore an IllegalStateException from
 * Insights. The remaining static methods map a SessionState to the fixed event and screen names
 * passed to those event calls.
 */
package de.valvidex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.IDnowCustomLogData;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.insights.Insights;
import de.valvidex.insights.InsightsConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to integrate insights
 */
public final class Analytics {
    /**
     * Becomes true only after Insights has been initialized in initialize. No code here sets it
     * back to false, so after one successful setup the hooks and event methods stay active for the
     * life of the process, even after endSession.
     */
    private static AtomicBoolean insightsEnabled = new AtomicBoolean(false);

    /**
     * True from a successful Insights setup in initialize until the next endSession. While it is
     * true, initialize does nothing, and endSession acts only when it is true. If initialize finds
     * no usable custom log data, the flag stays false, so a later initialize call repeats the
     * whole check.
     */
    private static boolean sessionStarted;

    /**
     * Initialization for the analytics & insights
     */
    public static void initialize(@androidx.annotation.NonNull Context context) {
        if (sessionStarted == false) {
            // The config is read only for its token, which becomes the Insights device ID below.
            IDnowConfig idnowConfig = IDnowOrchestrator.config;

            // If we have custom log data with an app key and a server url, we initialize the Insights library
            IDnowCustomLogData customLogData = SessionConfigHolder.getInstance().customLog;
            if (customLogData != null) {
                // The app key and the server URL must both be non-empty, and TextUtils.isEmpty
                // treats null as empty. Otherwise Insights is left untouched and insightsEnabled
                // keeps whatever value it already had.
                if (!TextUtils.isEmpty(customLogData.getAppKey()) &&
                        !TextUtils.isEmpty(customLogData.getServerURL())) {
                    // We halt an existing instance
                    Insights.sharedInstance().halt();

                    // Initialize Insights
                    InsightsConfig insightsConfig = new InsightsConfig(context,
                            customLogData.getAppKey(),
                            customLogData.getServerURL());
                    // Insights' own logging is switched off, while crash reporting and the
                    // tracking options below are switched on.
                    insightsConfig.setLoggingEnabled(false);
                    insightsConfig.setDeviceId(idnowConfig.token);
                    insightsConfig.enableCrashReporting();

                    // IDnowActivity is passed as the auto-tracking exception class. Tracked views
                    // are reported under their short class names.
                    insightsConfig.setAutoTrackingExceptions(new Class[]{IDnowActivity.class})
                            .setTrackOrientationChanges(true)
                            .setRecordAllThreadsWithCrash()
                            .setViewTracking(true)
                            .setAutoTrackingUseShortName(true);

                    // Because session control is manual, initialize and endSession call
                    // beginSession, updateSession and endSession themselves.
                    insightsConfig.enableManualSessionControl();
                    insightsConfig.setUpdateSessionTimerDelay(20);
                    // Both flags are set only after init returns, so an exception from init leaves
                    // them unchanged for this call.
                    Insights.sharedInstance().init(insightsConfig);

                    insightsEnabled.set(true);
                    sessionStarted = true;
                }
            }

            //set user data
            if (SessionConfigHolder.getInstance().clientInfo != null) {
                String shortname = SessionConfigHolder.getInstance().clientInfo.getShortname();
                // User properties are written only when Insights is on. They are the Android API
                // level as OS_Version, the fixed SDK string and the client shortname, and save()
                // stores them. The extra user data map is passed empty.
                if (insightsEnabled.get()) {
                    String osVersion = String.valueOf(Build.VERSION.SDK_INT);
                    String sdkVersion = "4.19.1";
                    HashMap<String, String> extraUserData = new HashMap<>();

                    Insights.userData.setProperty("OS_Version", osVersion);
                    Insights.userData.setProperty("SDK", sdkVersion);
                    Insights.userData.setProperty("Shortname", shortname);
                    Insights.userData.setUserData(extraUserData);
                    Insights.userData.save();
                }
            }

            // insightsEnabled can still be true from an earlier setup even when this call skipped
            // setup. In that case the session is begun on the existing Insights instance.
            // updateSession follows beginSession straight away.
            if (insightsEnabled.get()) {
                try {
                    Insights.sharedInstance().sessions().beginSession();
                } catch (IllegalStateException ex) {
                    // insights was not initialized
                }

                updateSession();
            }

            // Goes through logEvent, which drops the event when Insights is off.
            logEvent("Ident Started");
        }
    }

    /**
     * call this on every activity create
     */
    public static void onActivityCreated(@androidx.annotation.NonNull Activity activity) {
        // Forwards to Insights only when it is enabled, so activities can call this whatever the
        // setup outcome.
        if (insightsEnabled.get()) {
            Insights.onCreate(activity);
        }
    }

    /**
     * call this on every activity start
     */
    public static void onActivityStarted(@androidx.annotation.NonNull Activity activity) {
        if (insightsEnabled.get()) {
            try {
                Insights.sharedInstance().onStart(activity);
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
        }
    }

    /**
     * call this on every activity stop
     */
    public static void stopInsights() {
        // Only forwards the activity stop to Insights; only endSession ends the session itself.
        if (insightsEnabled.get()) {
            try {
                Insights.sharedInstance().onStop();
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
        }
    }

    public static void handleConfigurationChange(@androidx.annotation.NonNull Configuration configuration) {
        if (insightsEnabled.get()) {
            try {
                Insights.sharedInstance().onConfigurationChanged(configuration);
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
        }
    }

    /**
     * Starts a named timed event, which endEvent closes when given the same name.
     */
    public static void startEvent(String eventName) {
        if (insightsEnabled.get() && !TextUtils.isEmpty(eventName)) {
            Insights.sharedInstance().events().startEvent(eventName);
        }
    }

    /**
     * The message becomes the only segmentation entry, under the key "message". A null message is
     * stored as null.
     */
    public static void recordEvent(String eventName, String message) {
        if (insightsEnabled.get() && !TextUtils.isEmpty(eventName)) {
            Map<String, Object> segmentation = new HashMap<>();
            segmentation.put("message", message);
            try {
                Insights.sharedInstance().events().recordEvent(eventName, segmentation);
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
        }
    }

    /**
     * Checks sessionStarted, not insightsEnabled. It ends the session, calls updateSession, and
     * then clears sessionStarted so that the next initialize runs setup again, including the halt
     * of the current instance.
     */
    public static void endSession() {
        if (sessionStarted) {
            try {
                Insights.sharedInstance().sessions().endSession();
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
            updateSession();
            sessionStarted = false;
        }
    }

    public static void endEvent(String eventName) {
        if (insightsEnabled.get() && !TextUtils.isEmpty(eventName)) {
            try {
                Insights.sharedInstance().events().endEvent(eventName);
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
        }
    }

    /**
     * The timer and timed-event methods here are plain aliases of startEvent and endEvent.
     * logMessage, logValue and the two-argument logEvent forward to logEvent or recordEvent, so
     * all of them share the same enabled and empty-name checks.
     */
    public static void startTimedEvent(String eventName) {
        startEvent(eventName);
    }

    public static void endTimedEvent(String eventName) {
        endEvent(eventName);
    }

    public static void startTimer(String eventName) {
        startEvent(eventName);
    }

    public static void stopTimer(String eventName) {
        endEvent(eventName);
    }

    public static void logMessage(String eventName) {
        logEvent(eventName);
    }

    public static void logValue(String eventName, String message) {
        recordEvent(eventName, message);
    }

    public static void logEvent(String eventName, String message) {
        recordEvent(eventName, message);
    }

    /**
     * Has no enabled check of its own; its callers check their flag first. An Insights that was
     * never initialized ends in the caught exception.
     */
    private static void updateSession() {
        try {
            Insights.sharedInstance().sessions().updateSession();
        } catch (IllegalStateException ex) {
            // insights was not initialized
        }
    }

    /**
     * Records a one-off event with no segmentation. Because of the empty-name check, the blank
     * strings from the name helpers below record nothing.
     */
    public static void logEvent(String eventName) {
        if (insightsEnabled.get() && !TextUtils.isEmpty(eventName)) {
            try {
                Insights.sharedInstance().events().recordEvent(eventName);
            } catch (IllegalStateException ex) {
                // insights was not initialized
            }
        }
    }

    /**
     * Each start/finished helper from here to getClassificationFinishedEvent covers exactly one
     * FRONT_ and one BACK_ state and returns an empty string for every other state. The event
     * methods ignore an empty name, so callers can pass the current state without checking it. For
     * example, BACK_DOCUMENT_IMAGE_CAPTURE gives the back-side name, while BACK_OCR gives an empty
     * string here.
     */
    public static String getDocumentCaptureStartEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
                return "Front Document Image Capture started*";
            case BACK_DOCUMENT_IMAGE_CAPTURE:
                return "Back Document Image Capture started*";
        }

        return "";
    }

    public static String getDocumentCaptureFinishedEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
                return "Front Document Image Capture finished*";
            case BACK_DOCUMENT_IMAGE_CAPTURE:
                return "Back Document Image Capture finished*";
        }

        return "";
    }

    /**
     * Only the two tracking confirmation states get a name; every other state, the capture states
     * included, yields an empty string.
     */
    public static String getTrackingConfirmStartEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_TRACKING_CONFIRMATION:
                return "Front Tracking Confirm started*";
            case BACK_TRACKING_CONFIRMATION:
                return "Back Tracking Confirm started*";
        }

        return "";
    }

    public static String getTrackingConfirmFinishedEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_TRACKING_CONFIRMATION:
                return "Front Tracking Confirm finished*";
            case BACK_TRACKING_CONFIRMATION:
                return "Back Tracking Confirm finished*";
        }

        return "";
    }

    /**
     * These two segmentation states are the same ones that getCaptureButton and the preview
     * helpers below map to Manual OCR names.
     */
    public static String getSegmentationStartEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
                return "Front Segmentation started*";
            case BACK_SEGMENTATION:
                return "Back Segmentation started*";
        }

        return "";
    }

    public static String getSegmentationFinishedEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
                return "Front Segmentation finished*";
            case BACK_SEGMENTATION:
                return "Back Segmentation finished*";
        }

        return "";
    }

    public static String getOcrStartEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_OCR:
                return "Front OCR started*";
            case BACK_OCR:
                return "Back OCR started*";
        }

        return "";
    }

    public static String getOcrFinishedEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_OCR:
                return "Front OCR finished*";
            case BACK_OCR:
                return "Back OCR finished*";
        }

        return "";
    }

    public static String getClassificationStartEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_CLASSIFICATION:
                return "Front Classification started*";
            case BACK_CLASSIFICATION:
                return "Back Classification started*";
        }

        return "";
    }

    public static String getClassificationFinishedEvent(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_CLASSIFICATION:
                return "Front Classification finished*";
            case BACK_CLASSIFICATION:
                return "Back Classification finished*";
        }

        return "";
    }

    /**
     * Only FRONT_SEGMENTATION and BACK_SEGMENTATION count as the Manual OCR flow. Every other
     * state, even an unrelated one, gets the Additional_Document name, so this method never
     * returns an empty string.
     */
    public static String getCaptureButton(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Capture_Capture button";
            default:
                return "Additional_Document_Capture button";
        }
    }

    public static String getCaptureScreenShown(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Capture screen shown";
            default:
                return "Additional_Document screen shown";
        }
    }

    /**
     * Same split as getCaptureButton: the two segmentation states get the Manual OCR name and
     * every other state the Additional_Document name.
     */
    public static String getImagePreviewScreen(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Image_Preview screen shown";
            default:
                return "Additional_Document_Image_Preview screen shown";
        }
    }

    public static String getImagePreviewContinueButton(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Image_Preview_Continue button";
            default:
                return "Additional_Document_Image_Preview _Continue button";
        }
    }

    public static String getImagePreviewRetakeButton(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Image_Preview_Retake button";
            default:
                return "Additional_Document_Image_Preview _Retake button";
        }
    }

    /**
     * Only three instruction states have a ready button name. Any other state gives an empty
     * string, which the event methods skip.
     */
    public static String getInstructionReadyButton(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                return "Front_ocr_Ready Button";
            case SHOW_BACK_OCR_INSTRUCTION:
                return "Back_ocr_Ready Button";
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return "SF_Ready Button";
            default:
                return "";
        }
    }

    /**
     * Covers the three states that have a ready button plus the three additional-document states.
     */
    public static String getInstructionCancelButton(@androidx.annotation.NonNull SessionState state) {
        switch (state) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                return "Front_ocr_Cancel button";
            case SHOW_BACK_OCR_INSTRUCTION:
                return "Back_ocr_Cancel button";
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return "SF_Cancel button";
            case SHOW_DOCUMENT_INSTRUCTION:
                return "Additional_Document_Instruction_Cancel button";
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return "Additional_Document_Cancel button";
            case DOCUMENT_IMAGE_CONFIRMATION:
                return "Additional_Document_Image_Preview _Cancel button";
            default:
                return "";
        }
    }

    //instruction screen name
    public static String getInstructionScreenName(@androidx.annotation.NonNull SessionState state, int securityFeatureIndex) {
        // securityFeatureIndex selects the screen within the segmentation and security-feature
        // states. For segmentation, 0 gives the capture screen and 1 the review screen. For the
        // two security-feature states, 3 gives the results screen and any other index an empty
        // string.
        switch (state) {
            case SHOW_DOCUMENT_INSTRUCTION:
                return "Additional_Document_Instruction screen shown";
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return "TS_Additional_Document screen";
            case DOCUMENT_IMAGE_CONFIRMATION:
                return "TS_Additional_Document_Image Preview  screen";
            case SHOW_FRONT_OCR_INSTRUCTION:
                return "TS_Front OCR instruction Screen";
            case SHOW_BACK_OCR_INSTRUCTION:
                return "TS_Back OCR instruction Screen";
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                if (securityFeatureIndex == 0)
                    return "TS_Manual_OCR capture Screen";
                else if (securityFeatureIndex == 1)
                    return "TS_Manual_OCR Image review Screen";
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                if (securityFeatureIndex == 3)
                    return "TS_Security feature verifying results screen";
                break;

            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return "TS_SF instruction Screen";
        }
        // Reached for states not listed and for indexes that match no case. The empty string
        // returned is skipped by the event methods.
        return "";
    }
}
