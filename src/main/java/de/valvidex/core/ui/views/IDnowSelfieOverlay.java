/*
 * Draws a nearly opaque gray mask with a transparent oval hole for a face, without a border. The
 * mask is drawn into an offscreen bitmap created at the first draw from the canvas size and erased
 * to transparent on every draw before the dim layer is painted. It is then copied onto the view
 * canvas, so the CLEAR paint opens the hole only in the mask.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class IDnowSelfieOverlay extends View {
    private Paint dimPaint;
    private Paint clearPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private Paint bitmapPaint = new Paint();

    private RectF ovalRect;

    public IDnowSelfieOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public IDnowSelfieOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        maskCanvas = null;

        dimPaint = new Paint();
        dimPaint.setColor(Color.argb(242, 119, 119, 119));

        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        ovalRect = new RectF();
    }

    /**
     * Static, so the oval can be computed without a view instance. The oval is 45% of the height
     * tall and 85% of that wide, centred horizontally and raised by 18% of the height. Example for
     * 1000 x 2000: ovalHeight is 900, ovalWidth 765, sideOffset 117.5, aboveOffset 550 and
     * extraOffset 360, which gives 117.5, 190, 882.5, 1090.
     */
    public static RectF computeOvalRect(float width, float height) {
        float ovalHeight = 0.45f * height;
        float ovalWidth = 0.85f * ovalHeight;
        float extraOffset = 0.18f * height;
        float aboveOffset = (height - ovalHeight) / 2;
        float sideOffset = (width - ovalWidth) / 2;
        return new RectF(sideOffset, Math.abs(aboveOffset - extraOffset), width - sideOffset, height - aboveOffset - extraOffset);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (maskCanvas == null) {
            maskBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }

        float w = canvas.getWidth();
        float h = canvas.getHeight();

        ovalRect.set(computeOvalRect(w, h));

        // Draw dim background on a cleared mask
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawRect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight(), dimPaint);

        // Clear oval area
        maskCanvas.drawOval(ovalRect, clearPaint);

        //Lastly - render the canvas into the real one
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    }
}
