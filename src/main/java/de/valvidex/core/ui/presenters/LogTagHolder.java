package de.valvidex.core.ui.presenters;

/**
 * Holds this class's simple name as a log tag.
 */
public class LogTagHolder {
    /**
     * Computed once from the class literal, so it follows any rename of this class.
     */
    private final String tag = LogTagHolder.class.getSimpleName();
}
