/*
 * Puts the single choice into an immutable Params payload. The event carries no image data, only
 * which source to use.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * Starts the frontal face verification, with the cached face image or with the newest frame.
 */
public class FrontalEvent extends StateEvent<FrontalEvent.Params> {

    public FrontalEvent(SessionState state, boolean useCachedImage) {
        super(state, new Params(useCachedImage));
    }

    public static class Params {
        public final boolean useCachedImage;

        Params(boolean useCachedImage) {
            this.useCachedImage = useCachedImage;
        }
    }
}
