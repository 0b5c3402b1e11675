/*
 * Tracks pending FaceTec result callbacks in one static list guarded by the class lock. The
 * handler adds a callback when a scan arrives and removes it when it cancels on its own, while
 * cancelAllRequests drains the whole list.
 */
package de.valvidex.core.facetec;

import com.facetec.sdk.FaceTecFaceScanResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the result callbacks of FaceTec sessions that still wait for the server, so a cancelled or
 * timed-out session can end all of them.
 */
public final class FaceTecRequestCanceller {
    private static final List<FaceTecFaceScanResultCallback> pending = new ArrayList<>();

    private FaceTecRequestCanceller() {
    }

    static synchronized void add(FaceTecFaceScanResultCallback callback) {
        pending.add(callback);
    }

    static synchronized void remove(FaceTecFaceScanResultCallback callback) {
        pending.remove(callback);
    }

    public static void cancelAllRequests() {
        List<FaceTecFaceScanResultCallback> callbacks;
        synchronized (FaceTecRequestCanceller.class) {
            // Copy and clear under the lock, then cancel outside it, so cancel() never runs while
            // the lock is held; callbacks added in the meantime are left for a later call.
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (FaceTecFaceScanResultCallback callback : callbacks) {
            callback.cancel();
        }
    }
}
