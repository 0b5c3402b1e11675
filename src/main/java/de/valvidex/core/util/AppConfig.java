package de.valvidex.core.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Process-wide singleton. Boxed fields stay null until set, and the getters then return fixed
 * defaults. Fields are public and unsynchronized.
 */
public class AppConfig {
    private static AppConfig instance;

    public List<String> allowedLanguages;
    public String sessionLanguage;

    public int imageCount;

    public Boolean fullscreenEnabled;
    public Integer previewQuality;
    public Boolean livenessEnabled;
    public Boolean torchEnabled;
    public Boolean flipEnabled;
    public Integer jpegQuality;
    public Boolean cropEnabled;
    public Boolean ocrEnabled;
    public Boolean autoCaptureEnabled;

    public Integer idleTimeout;
    public Integer retryTimeout;
    public Integer shortTimeout;
    public Integer longTimeout;
    public Integer captureDelay;
    public Boolean manualCapture;
    public Integer maxRetries;
    public Boolean debugEnabled;
    public Boolean documentCheck;

    public Boolean faceCheckEnabled;
    public Boolean blurCheckEnabled;
    public Integer cropHeight;
    public Integer cropWidth;
    public Integer minImageWidth;

    public Boolean soundEnabled;
    public String locale;

    public static AppConfig getInstance() {
        // The class lock ensures that concurrent first calls share one instance.
        synchronized (AppConfig.class) {
            if (instance == null) {
                instance = new AppConfig();
            }
        }
        return instance;
    }

    /**
     * Static, so it is shared across instances. getSessionId turns null or empty into "".
     */
    public static String sessionId;

    private AppConfig() {}

    public static String getSessionId() {
        return TextUtils.isEmpty(sessionId) ? "" : sessionId;
    }

    /**
     * Returns 25 when unset, so callers that unbox the result never see null.
     */
    public final Integer getJpegQuality() {
        return jpegQuality == null ? 25 : jpegQuality;
    }

    /**
     * The idle, retry, short and long timeouts all default to 3000 when unset.
     */
    public final int getIdleTimeout() {
        return idleTimeout == null ? 3000 : idleTimeout;
    }

    public final int getRetryTimeout() {
        return retryTimeout == null ? 3000 : retryTimeout;
    }

    public final int getShortTimeout() {
        return shortTimeout == null ? 3000 : shortTimeout;
    }

    public final int getLongTimeout() {
        return longTimeout == null ? 3000 : longTimeout;
    }

    public final int getCaptureDelay() {
        return captureDelay == null ? 2000 : captureDelay;
    }

    public final int getMaxRetries() {
        return maxRetries == null ? 2 : maxRetries;
    }

    /**
     * Every Boolean flag here reads as false when null.
     */
    public final boolean isDebugEnabled() {
        return debugEnabled != null && debugEnabled;
    }

    public final boolean isCropEnabled() {
        return cropEnabled != null && cropEnabled;
    }

    public final boolean isOcrEnabled() {
        return ocrEnabled != null && ocrEnabled;
    }

    /**
     * Defaults to 70 when unset, unlike getJpegQuality's 25.
     */
    public final Integer getPreviewQuality() {
        return previewQuality == null ? 70 : previewQuality;
    }

    public final boolean isAutoCaptureEnabled() {
        return autoCaptureEnabled != null && autoCaptureEnabled;
    }

    public final boolean isFlipEnabled() {
        return flipEnabled != null && flipEnabled;
    }

    public final boolean isTorchEnabled() {
        return torchEnabled != null && torchEnabled;
    }

    public final boolean isLivenessEnabled() {
        return livenessEnabled != null && livenessEnabled;
    }

    public final boolean isFaceCheckEnabled() {
        return faceCheckEnabled != null && faceCheckEnabled;
    }

    public final boolean isBlurCheckEnabled() {
        return blurCheckEnabled != null && blurCheckEnabled;
    }
}
