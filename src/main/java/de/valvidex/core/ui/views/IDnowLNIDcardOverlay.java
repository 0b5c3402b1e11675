/*
 * Draws a nearly opaque gray mask over the whole view with a transparent rounded-rectangle window
 * for a card. The mask is composed in an offscreen bitmap, created at the first draw and cleared
 * on later draws, and then copied onto the view canvas, so the CLEAR paint opens the window only
 * in the mask. The window is recomputed from the canvas size on every draw, and setHeightRatio
 * changes its aspect and redraws.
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

public class IDnowLNIDcardOverlay extends View {
    private Paint dimPaint;
    private Paint clearPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private Paint bitmapPaint = new Paint();

    private RectF cardRect;
    private float viewWidth, viewHeight;
    /**
     * Card width is a fraction of the view width, and card height is a fraction of that card
     * width.
     */
    private float cardWidthRatio;
    private float cardHeightRatio;

    public IDnowLNIDcardOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public IDnowLNIDcardOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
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

        cardRect = new RectF();

        cardWidthRatio = 0.92f;
        cardHeightRatio = 0.65f;
    }

    /**
     * Centres the card on both axes. Example for 1000 x 2000 with the defaults: cardWidth is 920,
     * cardHeight 598, left 40 and top 701, which gives the rectangle 40, 701, 960, 1299.
     */
    public final RectF computeCardRect(float width, float height) {
        float cardWidth = width * cardWidthRatio;
        float cardHeight = cardHeightRatio * cardWidth;
        float top = (height - cardHeight) / 2;
        float left = (width - cardWidth) / 2;
        return new RectF(left, Math.abs(top), width - left, height - top);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (maskCanvas == null) {
            maskBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        } else {
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        cardRect.set(computeCardRect(viewWidth, viewHeight));

        // Draw dim background
        maskCanvas.drawRect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight(), dimPaint);

        // Clear card area with rounded corners
        maskCanvas.drawRoundRect(cardRect, 30f, 30f, clearPaint);

        // Draw final mask onto the screen
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Sets the card height as a fraction of its width and puts the width ratio back to 0.92. For
     * example, 0.63 on a view 1000 wide gives a card 920 wide and about 580 tall.
     */
    public final void setHeightRatio(float newRatio) {
        cardWidthRatio = 0.92f;
        cardHeightRatio = newRatio;

        // Force redraw
        invalidate();
    }

}
