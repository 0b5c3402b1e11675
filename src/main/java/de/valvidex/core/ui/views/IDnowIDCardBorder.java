/*
 * Draws four rounded corner brackets that frame a detected card, one per corner, each with its own
 * paint so every corner can take its own status color. updateCorners receives the corner
 * coordinates clockwise from top left along with four status values. It colors the paints through
 * ThemeColors, rebuilds all four paths and requests a redraw, and onDraw only strokes the paths it
 * last built. setColor recolors all four corners at once without moving them.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.OffscreenPoint;

public class IDnowIDCardBorder extends View {

    /**
     * Built only in updateCorners, which replaces each one with a new path on every update.
     */
    private Path topLeftPath;
    private Path topRightPath;
    private Path bottomLeftPath;
    private Path bottomRightPath;

    private Paint topLeftPaint;
    private Paint topRightPaint;
    private Paint bottomLeftPaint;
    private Paint bottomRightPaint;

    /**
     * Corner positions in view pixels, with x in position[0] and y in position[1].
     */
    private OffscreenPoint topLeftPoint;
    private OffscreenPoint topRightPoint;
    private OffscreenPoint bottomLeftPoint;
    private OffscreenPoint bottomRightPoint;

    public IDnowIDCardBorder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public IDnowIDCardBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        topLeftPaint = new Paint();
        topRightPaint = new Paint();
        bottomRightPaint = new Paint();
        bottomLeftPaint = new Paint();
        stylePaint(topLeftPaint);
        stylePaint(topRightPaint);
        stylePaint(bottomRightPaint);
        stylePaint(bottomLeftPaint);


        topLeftPoint = new OffscreenPoint();
        topRightPoint = new OffscreenPoint();
        bottomLeftPoint = new OffscreenPoint();
        bottomRightPoint = new OffscreenPoint();
    }

    /**
     * All corners share a 15-pixel stroke with round joins and caps; only the color differs per
     * corner.
     */
    private static void stylePaint(Paint paint)
    {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(15);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The coordinate pairs go clockwise, with 1 at top left, 2 at top right, 3 at bottom right and
     * 4 at bottom left. The status arguments follow the same clockwise order.
     */
    public final void updateCorners(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int reticleStatusTopLeft, int reticleStatusTopRight, int reticleStatusBottomRight, int reticleStatusBottomLeft) {
        ThemeColors.setPaintColor(topLeftPaint, reticleStatusTopLeft);
        ThemeColors.setPaintColor(topRightPaint, reticleStatusTopRight);
        ThemeColors.setPaintColor(bottomRightPaint, reticleStatusBottomRight);
        ThemeColors.setPaintColor(bottomLeftPaint, reticleStatusBottomLeft);

        topLeftPoint.position[0] = x1;
        topLeftPoint.position[1] = y1;

        topRightPoint.position[0] = x2;
        topRightPoint.position[1] = y2;

        bottomRightPoint.position[0] = x3;
        bottomRightPoint.position[1] = y3;

        bottomLeftPoint.position[0] =x4;
        bottomLeftPoint.position[1]=y4;


        // Each bracket arm reaches 40 dp from the corner along both edges, and the rounding fits
        // in a 20 dp square, a quarter circle of radius 10 dp.
        int longSide = IDnowCommonUtils.dpToPx(getContext(), 40);
        int shortSide = IDnowCommonUtils.dpToPx(getContext(), 20);

        // Worked example for the top-left bracket at (100, 100) with density 2, so longSide is 80
        // and shortSide 40. The path starts at (100, 180) and runs up to (100, 140), and arcTo
        // joins it to the arc start at (100, 120). It then curves 90 degrees clockwise through the
        // oval (100, 100, 140, 140) to (120, 100) and ends at (180, 100).
        this.topLeftPath = new Path();
        this.topLeftPath.moveTo(this.topLeftPoint.position[0],this.topLeftPoint.position[1] + longSide);
        this.topLeftPath.lineTo(this.topLeftPoint.position[0],this.topLeftPoint.position[1] + shortSide);
        RectF topLeftOval = new RectF(this.topLeftPoint.position[0],this.topLeftPoint.position[1], this.topLeftPoint.position[0] + shortSide, this.topLeftPoint.position[1] + shortSide);
        this.topLeftPath.arcTo(topLeftOval, 180, 90);
        this.topLeftPath.lineTo(this.topLeftPoint.position[0] + longSide,this.topLeftPoint.position[1]);

        // The other three brackets mirror the same shape: the arm starts longSide away on one
        // edge, the quarter arc sits in the shortSide square touching the corner, and the arm ends
        // longSide away on the other edge.
        this.topRightPath = new Path();
        this.topRightPath.moveTo( this.topRightPoint.position[0] - longSide, this.topRightPoint.position[1]);
        this.topRightPath.lineTo( this.topRightPoint.position[0] - shortSide, this.topRightPoint.position[1]);
        RectF topRightOval = new RectF(this.topRightPoint.position[0] - shortSide, this.topRightPoint.position[1], this.topRightPoint.position[0], this.topRightPoint.position[1] + shortSide);
        this.topRightPath.arcTo(topRightOval, -90, 90);
        this.topRightPath.lineTo(this.topRightPoint.position[0], this.topRightPoint.position[1] + longSide);

        this.bottomRightPath = new Path();
        this.bottomRightPath.moveTo(this.bottomRightPoint.position[0], this.bottomRightPoint.position[1] - longSide);
        this.bottomRightPath.lineTo(this.bottomRightPoint.position[0], this.bottomRightPoint.position[1] - shortSide);
        RectF bottomRightOval = new RectF(this.bottomRightPoint.position[0] - shortSide, this.bottomRightPoint.position[1]- shortSide, this.bottomRightPoint.position[0], this.bottomRightPoint.position[1]);
        this.bottomRightPath.arcTo(bottomRightOval, 0, 90);
        this.bottomRightPath.lineTo(this.bottomRightPoint.position[0] - longSide, this.bottomRightPoint.position[1]);

        this.bottomLeftPath = new Path();
        this.bottomLeftPath.moveTo(this.bottomLeftPoint.position[0], this.bottomLeftPoint.position[1] - longSide);
        this.bottomLeftPath.lineTo(this.bottomLeftPoint.position[0], this.bottomLeftPoint.position[1] - shortSide);
        RectF bottomLeftOval = new RectF(this.bottomLeftPoint.position[0], this.bottomLeftPoint.position[1]- shortSide, this.bottomLeftPoint.position[0] + shortSide, this.bottomLeftPoint.position[1]);
        // A negative sweep turns the arc counterclockwise, from the left of the oval down to its
        // bottom, so this bracket runs from the vertical arm into the horizontal one.
        this.bottomLeftPath.arcTo(bottomLeftOval, 180, -90);
        this.bottomLeftPath.lineTo(this.bottomLeftPoint.position[0] + longSide, this.bottomLeftPoint.position[1]);

        // postInvalidate lets the update come from a thread other than the UI thread.
        this.postInvalidate();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(topLeftPath, topLeftPaint);
        canvas.drawPath(topRightPath, topRightPaint);
        canvas.drawPath(bottomRightPath, bottomRightPaint);
        canvas.drawPath(bottomLeftPath, bottomLeftPaint);
    }


    /**
     * Applies one color to all four paints and redraws; the next updateCorners replaces it with
     * the per-corner status colors.
     */
    public void setColor(int color){
        ThemeColors.setPaintColor(topLeftPaint, color);
        ThemeColors.setPaintColor(topRightPaint, color);
        ThemeColors.setPaintColor(bottomLeftPaint, color);
        ThemeColors.setPaintColor(bottomRightPaint, color);
        this.postInvalidate();
    }
}
