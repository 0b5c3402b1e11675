// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecCancelButtonCustomization (the SDK is not
// served). It keeps what it is given.
package com.facetec.sdk;

import android.graphics.Rect;

public final class FaceTecCancelButtonCustomization {
    public int customImage;
    private ButtonLocation location = ButtonLocation.TOP_LEFT;
    private Rect customLocation;

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }

    public ButtonLocation getLocation() {
        return location;
    }

    public void setCustomLocation(Rect customLocation) {
        this.customLocation = customLocation;
    }

    public Rect getCustomLocation() {
        return customLocation;
    }

    public enum ButtonLocation {
        TOP_LEFT, TOP_RIGHT, DISABLED, CUSTOM
    }
}
