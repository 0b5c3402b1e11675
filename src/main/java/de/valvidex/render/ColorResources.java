/*
 * Copies colour ids from the generated R.color class into static fields, each named after its
 * resource. The values are resource ids, not colours, so a caller must resolve them through
 * Resources or ContextCompat before use. They cover buttons, FaceTec screens, feedback banners,
 * text, backgrounds and the upload progress track.
 */
package de.valvidex.render;

/**
 * Colour resources.
 */
public final class ColorResources {
    public static final int cancelButtonEnabled = R.color.cancelButtonEnabled;
    public static final int cancelButtonPressed = R.color.cancelButtonPressed;
    public static final int dropdownText = R.color.dropdownText;
    public static final int faceTecBackground = R.color.faceTecBackground;
    public static final int faceTecForeground = R.color.faceTecForeground;
    public static final int feedbackBackground = R.color.feedbackBackground;
    public static final int iconTint = R.color.iconTint;
    public static final int itemBackground = R.color.itemBackground;
    public static final int labelText = R.color.labelText;
    public static final int loadingBackground = R.color.loadingBackground;
    public static final int lowLightFeedbackBackground = R.color.lowLightFeedbackBackground;
    public static final int paragraph_background = R.color.paragraph_background;
    public static final int primaryBackground = R.color.primaryBackground;
    public static final int primaryText = R.color.primaryText;
    public static final int progress_background = R.color.progress_background;
    public static final int rootBackground = R.color.rootBackground;
    public static final int secondary_accent = R.color.secondary_accent;
    public static final int selectedItemBackground = R.color.selectedItemBackground;
    public static final int uploadProgressTrack = R.color.uploadProgressTrack;
}
