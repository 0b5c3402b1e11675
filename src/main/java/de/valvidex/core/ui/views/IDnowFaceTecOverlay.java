/*
 * Draws a dimmed full-view mask with a transparent oval hole outlined by a white 10-pixel stroke.
 * Drawing goes into an offscreen ARGB bitmap that is created at the first draw from the canvas
 * size and cleared on later draws. The mask is then copied onto the view canvas in one step, so
 * the CLEAR paint punches through only the dim layer and not through what lies behind the view.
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

import de.valvidex.core.ui.ThemeColors;

public class IDnowFaceTecOverlay extends View {
    private RectF ovalRect;
    private float heightRatio;
    private float widthRatio;
    private Paint dimPaint;
    private Paint clearPaint;
    private Paint strokePaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint bitmapPaint = new Paint();

    public IDnowFaceTecOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public IDnowFaceTecOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        maskCanvas = null;
        // The oval is 45% of the view height tall, and its width is 67% of its own height.
        heightRatio = 0.45f;
        widthRatio = 0.67f;

        dimPaint = new Paint();
        // Gray at alpha 242 of 255, so nearly opaque.
        dimPaint.setColor(Color.argb(242, 119, 119, 119));

        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint();
        strokePaint.setColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10f);

        ovalRect = new RectF();
    }

    /**
     * Centres the oval horizontally and raises it by 10% of the height. Example for 1000 x 2000:
     * the oval is 900 tall and 603 wide, with sideOffset 198.5, aboveOffset 550 and extraOffset
     * 200, which gives left 198.5, top 350, right 801.5 and bottom 1250.
     */
    public final RectF computeOvalRect(float width, float height) {
        float ovalHeight = heightRatio * height;
        float ovalWidth = widthRatio * ovalHeight;
        float extraOffset = 0.1f * height;
        float aboveOffset = (height - ovalHeight) / 2.0F;
        float sideOffset = (width - ovalWidth) / 2.0F;
        return new RectF(sideOffset, Math.abs(aboveOffset - extraOffset), width - sideOffset, height - aboveOffset - extraOffset);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (maskCanvas == null) {
            maskBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        } else {
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        float w = canvas.getWidth();
        float h = canvas.getHeight();
        ovalRect.set(computeOvalRect(w, h));

        // Dim background
        maskCanvas.drawRect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight(), dimPaint);

        // Clear oval and draw its border
        maskCanvas.drawOval(ovalRect, clearPaint);
        // The stroke is drawn after the clear so the border stays visible on the edge of the hole.
        maskCanvas.drawOval(ovalRect, strokePaint);

        // Lastly render the canvas
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    }
}
