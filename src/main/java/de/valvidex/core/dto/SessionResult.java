/*
 * Immutable message description: the constructor stores every value as given, including the two
 * parameter lists, which are kept by reference rather than copied.
 */
package de.valvidex.core.dto;

import java.util.List;

/**
 * A feedback message queued for display: a status line (USER_FEEDBACK) or a screen the user must
 * confirm (USER_CONFIRMATION). Lower priorities are shown first.
 */
public class SessionResult {
    public final UiMessageType type;
    public final String titleKey;
    public final String descriptionKey;
    public final List<String> titleParams;
    public final List<String> descriptionParams;
    public final int displayDuration;
    public final String cancelReason;
    /**
     * A plain int with no range check; how ties and negative values are ordered is left to
     * whatever holds the queue.
     */
    public final int priority;

    public SessionResult(UiMessageType type, String titleKey, String descriptionKey, List<String> titleParams,
                         List<String> descriptionParams, int displayDuration, String cancelReason, int priority) {
        this.type = type;
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.titleParams = titleParams;
        this.descriptionParams = descriptionParams;
        this.displayDuration = displayDuration;
        this.cancelReason = cancelReason;
        this.priority = priority;
    }

    /**
     * There are only two kinds, so code that switches on type must handle both.
     */
    public enum UiMessageType {
        USER_FEEDBACK,
        USER_CONFIRMATION
    }
}
