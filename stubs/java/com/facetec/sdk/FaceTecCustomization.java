// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecCustomization (the SDK is not served): the
// look of the session screens, kept as given. The screens themselves are not drawn here.
package com.facetec.sdk;

import android.graphics.Typeface;

public final class FaceTecCustomization {
    public FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
    private final OverlayCustomization overlayCustomization = new OverlayCustomization();
    private final GuidanceCustomization guidanceCustomization = new GuidanceCustomization();
    private final ResultScreenCustomization resultScreenCustomization = new ResultScreenCustomization();
    private final FeedbackCustomization feedbackCustomization = new FeedbackCustomization();
    private final FrameCustomization frameCustomization = new FrameCustomization();
    private final OvalCustomization ovalCustomization = new OvalCustomization();
    private final FaceTecCancelButtonCustomization cancelButtonCustomization = new FaceTecCancelButtonCustomization();

    public OverlayCustomization getOverlayCustomization() {
        return overlayCustomization;
    }

    public GuidanceCustomization getGuidanceCustomization() {
        return guidanceCustomization;
    }

    public ResultScreenCustomization getResultScreenCustomization() {
        return resultScreenCustomization;
    }

    public FeedbackCustomization getFeedbackCustomization() {
        return feedbackCustomization;
    }

    public FrameCustomization getFrameCustomization() {
        return frameCustomization;
    }

    public OvalCustomization getOvalCustomization() {
        return ovalCustomization;
    }

    public FaceTecCancelButtonCustomization getCancelButtonCustomization() {
        return cancelButtonCustomization;
    }

    public static final class OverlayCustomization {
        public int backgroundColor;
        public boolean showBrandingImage = true;
        public int brandingImage;
    }

    public static final class GuidanceCustomization {
        public int backgroundColors;
        public int foregroundColor;
        public int buttonTextNormalColor;
        public int buttonBackgroundNormalColor;
        public int buttonTextHighlightColor;
        public int buttonBackgroundHighlightColor;
        public int buttonTextDisabledColor;
        public int buttonBackgroundDisabledColor;
        public int buttonBorderColor;
        public int buttonBorderWidth;
        public int buttonCornerRadius;
        public int readyScreenOvalFillColor;
        public int readyScreenTextBackgroundColor;
        public int readyScreenTextBackgroundCornerRadius;
        public int retryScreenImageBorderColor;
        public int retryScreenImageBorderWidth;
        public int retryScreenImageCornerRadius;
        public int retryScreenOvalStrokeColor;
        public int retryScreenSlideshowInterval;
        public boolean enableRetryScreenSlideshowShuffle;
        public Typeface headerFont;
        public Typeface subtextFont;
        public Typeface buttonFont;
        public Typeface readyScreenHeaderFont;
        public Typeface readyScreenSubtextFont;
        public Typeface retryScreenHeaderFont;
        public Typeface retryScreenSubtextFont;
    }

    public static final class ResultScreenCustomization {
        public int backgroundColors;
        public int foregroundColor;
        public int activityIndicatorColor;
        public int customActivityIndicatorRotationInterval;
        public int resultAnimationBackgroundColor;
        public int resultAnimationForegroundColor;
        public boolean showUploadProgressBar;
        public int uploadProgressTrackColor;
        public int uploadProgressFillColor;
        public Typeface messageFont;
    }

    public static final class FeedbackCustomization {
        public int backgroundColors;
        public int textColor;
        public int cornerRadius;
        public int elevation;
        public Typeface textFont;
    }

    public static final class FrameCustomization {
        public int backgroundColor;
        public int borderColor;
        public int borderWidth;
        public int cornerRadius;
        public int elevation;
    }

    public static final class OvalCustomization {
        public int strokeColor;
        public int progressColor1;
        public int progressColor2;
    }
}
