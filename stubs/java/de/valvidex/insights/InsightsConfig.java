// Stand-in for the analytics client's configuration (de.valvidex.insights.InsightsConfig), which is
// not available here. It keeps every setting it is given, so a test can read them back.
package de.valvidex.insights;

import android.content.Context;

public class InsightsConfig {
    public final Context context;
    public final String appKey;
    public final String serverUrl;
    public boolean loggingEnabled;
    public String deviceId;
    public boolean crashReporting;
    public Class[] autoTrackingExceptions;
    public boolean trackOrientationChanges;
    public boolean recordAllThreadsWithCrash;
    public boolean viewTracking;
    public boolean autoTrackingUseShortName;
    public boolean manualSessionControl;
    public int updateSessionTimerDelay;

    public InsightsConfig(Context context, String appKey, String serverUrl) {
        this.context = context;
        this.appKey = appKey;
        this.serverUrl = serverUrl;
    }

    public InsightsConfig setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public InsightsConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public InsightsConfig enableCrashReporting() {
        crashReporting = true;
        return this;
    }

    public InsightsConfig setAutoTrackingExceptions(Class[] exceptions) {
        autoTrackingExceptions = exceptions;
        return this;
    }

    public InsightsConfig setTrackOrientationChanges(boolean track) {
        trackOrientationChanges = track;
        return this;
    }

    public InsightsConfig setRecordAllThreadsWithCrash() {
        recordAllThreadsWithCrash = true;
        return this;
    }

    public InsightsConfig setViewTracking(boolean enabled) {
        viewTracking = enabled;
        return this;
    }

    public InsightsConfig setAutoTrackingUseShortName(boolean enabled) {
        autoTrackingUseShortName = enabled;
        return this;
    }

    public InsightsConfig enableManualSessionControl() {
        manualSessionControl = true;
        return this;
    }

    public InsightsConfig setUpdateSessionTimerDelay(int delay) {
        updateSessionTimerDelay = delay;
        return this;
    }
}
