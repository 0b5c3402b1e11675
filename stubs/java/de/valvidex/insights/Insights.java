// Stand-in for the analytics client (de.valvidex.insights.Insights), which is not available here.
// It sends nothing: it keeps the configuration, sessions, events and user data it is given, so a
// test can look at them. Like the client, it refuses calls before init with IllegalStateException.
package de.valvidex.insights;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Insights {
    private static final Insights instance = new Insights();

    public static final UserData userData = new UserData();

    public InsightsConfig config;
    public boolean sessionRunning;
    public int sessionUpdates;
    public Activity startedActivity;
    public Configuration lastConfiguration;
    public final List<String> startedEvents = new ArrayList<>();
    public final List<String> endedEvents = new ArrayList<>();
    public final List<String> recordedEvents = new ArrayList<>();
    public final List<Map<String, Object>> recordedSegmentations = new ArrayList<>();
    private final Sessions sessions = new Sessions();
    private final Events events = new Events();

    public static Insights sharedInstance() {
        return instance;
    }

    public static void onCreate(Activity activity) {
    }

    public synchronized void init(InsightsConfig config) {
        this.config = config;
    }

    /**
     * Drops the configuration and everything recorded, as if init had never run.
     */
    public synchronized void halt() {
        config = null;
        sessionRunning = false;
        sessionUpdates = 0;
        startedActivity = null;
        startedEvents.clear();
        endedEvents.clear();
        recordedEvents.clear();
        recordedSegmentations.clear();
    }

    private void checkInitialized() {
        if (config == null) {
            throw new IllegalStateException("Insights.init must be called first");
        }
    }

    public Sessions sessions() {
        checkInitialized();
        return sessions;
    }

    public Events events() {
        checkInitialized();
        return events;
    }

    public synchronized void onStart(Activity activity) {
        checkInitialized();
        startedActivity = activity;
    }

    public synchronized void onStop() {
        checkInitialized();
        startedActivity = null;
    }

    public synchronized void onConfigurationChanged(Configuration configuration) {
        checkInitialized();
        lastConfiguration = configuration;
    }

    public final class Sessions {
        public void beginSession() {
            synchronized (Insights.this) {
                sessionRunning = true;
            }
        }

        public void updateSession() {
            synchronized (Insights.this) {
                sessionUpdates++;
            }
        }

        public void endSession() {
            synchronized (Insights.this) {
                sessionRunning = false;
            }
        }
    }

    public final class Events {
        public void startEvent(String key) {
            synchronized (Insights.this) {
                startedEvents.add(key);
            }
        }

        public void endEvent(String key) {
            synchronized (Insights.this) {
                endedEvents.add(key);
            }
        }

        public void recordEvent(String key) {
            recordEvent(key, null);
        }

        public void recordEvent(String key, Map<String, Object> segmentation) {
            synchronized (Insights.this) {
                recordedEvents.add(key);
                recordedSegmentations.add(segmentation);
            }
        }
    }

    public static final class UserData {
        public final Map<String, String> properties = new HashMap<>();
        public final Map<String, String> data = new HashMap<>();
        public final Map<String, String> saved = new HashMap<>();

        public synchronized void setProperty(String key, String value) {
            properties.put(key, value);
        }

        public synchronized void setUserData(Map<String, String> userData) {
            data.putAll(userData);
        }

        /**
         * Commits the properties and user data set so far.
         */
        public synchronized void save() {
            saved.putAll(properties);
            saved.putAll(data);
        }
    }
}
