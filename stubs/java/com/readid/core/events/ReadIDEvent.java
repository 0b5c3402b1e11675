// Stand-in for ReadID's com.readid.core.events.ReadIDEvent (not served): a step screen's event, by name.
package com.readid.core.events;

public final class ReadIDEvent {
    private final String name;

    public ReadIDEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
