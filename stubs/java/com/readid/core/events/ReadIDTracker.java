// Stand-in for ReadID's com.readid.core.events.ReadIDTracker (not served): told of the step screens' events.
package com.readid.core.events;

public interface ReadIDTracker {
    void trackEvent(ReadIDEvent event);
}
