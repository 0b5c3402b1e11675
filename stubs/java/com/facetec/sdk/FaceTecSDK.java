// Stand-in for the FaceTec SDK's com.facetec.sdk.FaceTecSDK (the SDK is not served). Initialization
// is the SDK's licence check, which no stand-in can pass: it always reports failure, whatever keys it
// is given. The callback runs on the main thread, as with the SDK. The customizations are kept as given.
package com.facetec.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FaceTecSDK {
    private static volatile boolean initialized;
    private static volatile boolean productionMode;
    private static volatile FaceTecCustomization customization;
    private static volatile FaceTecCustomization lowLightCustomization;
    private static volatile FaceTecCustomization dynamicDimmingCustomization;

    private FaceTecSDK() {
    }

    public static void initializeInDevelopmentMode(Context context, String deviceKeyIdentifier,
                                                   String publicEncryptionKey, InitializeCallback callback) {
        // Because this is fixed to false, isInitialized stays false, and FaceTecSessionActivity
        // ends every session launched afterwards at once as INITIALIZATION_NOT_COMPLETED; the SDK
        // reports true once its licence check passes.
        complete(false, false, callback);
    }

    public static void initializeInProductionMode(Context context, String productionKeyText,
                                                  String deviceKeyIdentifier, String publicEncryptionKey,
                                                  InitializeCallback callback) {
        complete(false, true, callback);
    }

    private static void complete(final boolean successful, boolean production, final InitializeCallback callback) {
        initialized = successful;
        productionMode = successful && production;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompletion(successful);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isProductionMode() {
        return productionMode;
    }

    public static void setCustomization(FaceTecCustomization value) {
        customization = value;
    }

    public static void setLowLightCustomization(FaceTecCustomization value) {
        lowLightCustomization = value;
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization value) {
        dynamicDimmingCustomization = value;
    }

    public static FaceTecCustomization getCustomization() {
        return customization;
    }

    public static FaceTecCustomization getLowLightCustomization() {
        return lowLightCustomization;
    }

    public static FaceTecCustomization getDynamicDimmingCustomization() {
        return dynamicDimmingCustomization;
    }

    public abstract static class InitializeCallback {
        public InitializeCallback() {
        }

        public abstract void onCompletion(boolean successful);
    }
}
