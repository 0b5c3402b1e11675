/*
 * Three independent flags, each false unless filled; the two step flags are read through get
 * accessors, not is accessors.
 */
package de.valvidex.core.data.rest;

/**
 * Recording settings of a session: recording in general, during the security feature step and
 * during the liveness step.
 */
public class IDnowRecording {
    private boolean enabled;
    private boolean sfEnabled;
    private boolean livenessEnabled;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getSfEnabled() {
        return sfEnabled;
    }

    public boolean getLivenessEnabled() {
        return livenessEnabled;
    }
}
