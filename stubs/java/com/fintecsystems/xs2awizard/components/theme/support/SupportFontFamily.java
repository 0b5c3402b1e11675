// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.support;

/**
 * A font resource with its weight and style for the wizard theme.
 */
public final class SupportFontFamily {
    private final int resId;
    private final int weight;
    private final FontFamilyStyle style;

    public SupportFontFamily(int resId, int weight, FontFamilyStyle style) {
        this.resId = resId;
        this.weight = weight;
        this.style = style;
    }

    public enum FontFamilyStyle {
        NORMAL,
        ITALIC
    }
}
