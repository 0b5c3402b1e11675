// Stand-in for ReadID's com.readid.core.configuration.ResourcesConfiguration (not served): the colours
// and header logo of the step screens, kept as given. The screens themselves are not drawn here.
package com.readid.core.configuration;

import android.graphics.Bitmap;

public final class ResourcesConfiguration {
    private Integer primaryButtonColor;
    private Integer progressBarColor;
    private Integer textColor;
    private Integer h2TextColor;
    private Integer headerColor;
    private Integer backgroundColor;
    private Integer statusBarColor;
    private Bitmap headerLogo;

    public void setPrimaryButtonColor(Integer color) {
        primaryButtonColor = color;
    }

    public void setProgressBarColor(Integer color) {
        progressBarColor = color;
    }

    public void setTextColor(Integer color) {
        textColor = color;
    }

    public void setH2TextColor(Integer color) {
        h2TextColor = color;
    }

    public void setHeaderColor(Integer color) {
        headerColor = color;
    }

    public void setBackgroundColor(Integer color) {
        backgroundColor = color;
    }

    public void setStatusBarColor(Integer color) {
        statusBarColor = color;
    }

    public void setHeaderLogo(Bitmap logo) {
        headerLogo = logo;
    }
}
