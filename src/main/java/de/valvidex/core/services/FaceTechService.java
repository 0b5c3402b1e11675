package de.valvidex.core.services;

import android.text.TextUtils;
import android.util.Base64;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

/**
 * Sends the stored FaceTec face scan with the decoded audit trail images, then clears the stored
 * session values.
 */
class FaceTechService extends ResponseService<FaceComparisonResponse> {
    public FaceTechService(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {

        Analytics.logEvent("Face Tech started*");

        sessionState = data.state;

        String faceScan = SessionConfigHolder.getInstance().faceScanBase64;


        // Entries map by index: 0 front, 1 left, 2 right, 3 up, 4 down, 5 after. Missing entries
        // stay null, and entries past index 5 are ignored.
        String[] imagesRaw = SessionConfigHolder.getInstance().auditTrailBase64;
        String[] compressedImagesRaw = SessionConfigHolder.getInstance().lowQualityAuditTrailBase64;

        byte[] front = null, left = null, right = null, up = null, down = null, after = null, lowQualityImage = null;

        // Images decoded before a failing entry are kept, the failing one and all later ones stay null
        if (imagesRaw != null) {
            try {
                if (imagesRaw.length > 0)
                    front = Base64.decode(imagesRaw[0], Base64.DEFAULT);
                if (imagesRaw.length > 1)
                    left = Base64.decode(imagesRaw[1], Base64.DEFAULT);
                if (imagesRaw.length > 2)
                    right = Base64.decode(imagesRaw[2], Base64.DEFAULT);
                if (imagesRaw.length > 3)
                    up = Base64.decode(imagesRaw[3], Base64.DEFAULT);
                if (imagesRaw.length > 4)
                    down = Base64.decode(imagesRaw[4], Base64.DEFAULT);
                if (imagesRaw.length > 5)
                    after = Base64.decode(imagesRaw[5], Base64.DEFAULT);
            } catch (IllegalArgumentException exc) {
                exc.printStackTrace();
            }
        }

        // Only the first entry is decoded here. A decode failure leaves lowQualityImage null.
        if (compressedImagesRaw != null) {
            try {
                if (compressedImagesRaw.length > 0)
                    lowQualityImage = Base64.decode(compressedImagesRaw[0], Base64.DEFAULT);

            } catch (IllegalArgumentException exc) {
                exc.printStackTrace();
            }
        }

        // Nothing is sent unless a face scan is present and the front image decoded. Otherwise
        // the stored values are kept for a later start.
        if (!TextUtils.isEmpty(faceScan) && front != null) {
            network.sendFaceTecLiveness(network.nextRequestId(), sessionState, faceScan, front, left, right, up, down, after, lowQualityImage);

            // Clearing after sending means a second start sends nothing until new values are
            // stored.
            SessionConfigHolder.getInstance().faceScanBase64 = null;
            SessionConfigHolder.getInstance().auditTrailBase64 = null;
            SessionConfigHolder.getInstance().lowQualityAuditTrailBase64 = null;
        }
    }

    @Override
    public final HandlerResult<FaceComparisonResponse> finish(WebSocketResponse data) {
        Analytics.logEvent("Face Tech finished*");
        return super.finish(data);
    }
}
