/*
 * Holds one process-wide set of session settings in public fields that callers write and read
 * directly through getInstance(). Most settings use wrapper types so that null can mean unset. The
 * getters then supply a fallback: a fixed number for Integer settings and false for Boolean flags.
 * Settings without a getter reach the reader exactly as stored, null included. IDnowCommonUtils
 * reads the button corner radius from here when it styles buttons and inputs.
 */
package de.valvidex.core.util;

import android.text.TextUtils;

import java.util.List;

public class AppConfig {
    /**
     * Created lazily by getInstance() and then kept for the life of the process; the private
     * constructor stops any other copy being made.
     */
    private static AppConfig instance;

    public List<String> allowedLanguages;
    public String sessionLanguage;

    /**
     * Primitive, so it reads 0 rather than null until assigned, as does layoutVariant.
     */
    public int imageCount;

    /**
     * Flags like this one that have no getter hand null straight to the reader, so callers must
     * check before unboxing.
     */
    public Boolean fullscreenEnabled;
    public Integer imageQuality;
    public Boolean selfieSelectByUser;
    public Boolean enableManualCaptureApp;
    public Boolean enableIntroScreen;
    public Integer buttonCornerRadius;
    public Boolean showFinishScreen;
    public Boolean autoHideInstruction;
    public Boolean abortReasonMandatory;

    public Integer turningFaceWaitingTime;
    public Integer faceComparisonFirstImageDelay;
    public Integer delayBeforeAutoCapture;
    public Integer delayBeforeUrlAutoRedirect;
    public Integer captureDelay;
    public Boolean manualCapture;
    public Integer nfcRetryCount;
    public Boolean consentScreen;
    public Boolean documentCheck;

    public Boolean isFullFrameForSecurityFeature;
    public Boolean disableFlashlight;
    public Integer cropHeight;
    public Integer cropWidth;
    public Integer minImageWidth;

    public Boolean soundEnabled;
    public String locale;

    public Boolean ratingAfterSuccess;
    public Integer sessionTimeout;
    public Integer reconnectTimeout;
    public Boolean nameConfirmScreen;
    public Boolean abortFlag;
    public Integer closeDelayMillis;
    public Boolean autoRedirectEnabled;
    public String redirectUrl;
    public String message;
    public List<String> deviceFeatures;
    public String documentNumber;
    public int layoutVariant;

    /**
     * The class-level lock makes two threads that race on the first call share one instance
     * instead of each creating its own.
     */
    public static AppConfig getInstance() {
        synchronized (AppConfig.class) {
            if (instance == null) {
                instance = new AppConfig();
            }
        }
        return instance;
    }

    /**
     * Static, so it is shared across instances. getEnabledRatingApp turns null or empty into "".
     */
    public static String enabledRatingApp;

    private AppConfig() {}

    public static String getEnabledRatingApp() {
        return TextUtils.isEmpty(enabledRatingApp) ? "" : enabledRatingApp;
    }

    /**
     * Falls back to 25 when unset. IDnowCommonUtils treats the value as dp, so 25 becomes 66 px at
     * density 2.625.
     */
    public final Integer getButtonCornerRadius() {
        return buttonCornerRadius == null ? 25 : buttonCornerRadius;
    }

    /**
     * The four delays below (turning face, first face comparison image, auto capture and URL
     * auto redirect) all default to 3000 when unset.
     */
    public final int getTurningFaceWaitingTime() {
        return turningFaceWaitingTime == null ? 3000 : turningFaceWaitingTime;
    }

    public final int getFaceComparisonFirstImageDelay() {
        return faceComparisonFirstImageDelay == null ? 3000 : faceComparisonFirstImageDelay;
    }

    public final int getDelayBeforeAutoCapture() {
        return delayBeforeAutoCapture == null ? 3000 : delayBeforeAutoCapture;
    }

    public final int getDelayBeforeUrlAutoRedirect() {
        return delayBeforeUrlAutoRedirect == null ? 3000 : delayBeforeUrlAutoRedirect;
    }

    /**
     * Unset falls back to 2000, a shorter default than the four delays above.
     */
    public final int getCaptureDelay() {
        return captureDelay == null ? 2000 : captureDelay;
    }

    /**
     * Falls back to 2 when unset; a stored 0 is returned as 0, not replaced.
     */
    public final int getNfcRetryCount() {
        return nfcRetryCount == null ? 2 : nfcRetryCount;
    }

    /**
     * The null check comes first because unboxing a null Boolean throws NullPointerException. The
     * same pattern in each is...() getter below makes unset mean false.
     */
    public final boolean isConsentScreenEnabled() {
        return consentScreen != null && consentScreen;
    }

    public final boolean isFinishScreenEnabled() {
        return showFinishScreen != null && showFinishScreen;
    }

    public final boolean isAutoHideInstructionEnabled() {
        return autoHideInstruction != null && autoHideInstruction;
    }

    /**
     * Defaults to 70 when unset, unlike getButtonCornerRadius's 25.
     */
    public final Integer getImageQuality() {
        return imageQuality == null ? 70 : imageQuality;
    }

    public final boolean isAbortReasonMandatory() {
        return abortReasonMandatory != null && abortReasonMandatory;
    }

    public final boolean isIntroScreenEnabled() {
        return enableIntroScreen != null && enableIntroScreen;
    }

    public final boolean isManualCaptureEnabled() {
        return enableManualCaptureApp != null && enableManualCaptureApp;
    }

    public final boolean isSelfieSelectByUser() {
        return selfieSelectByUser != null && selfieSelectByUser;
    }

    public final boolean useFullFrameForSecurityFeature() {
        return isFullFrameForSecurityFeature != null && isFullFrameForSecurityFeature;
    }

    public final boolean isFlashlightDisabled() {
        return disableFlashlight != null && disableFlashlight;
    }
}
