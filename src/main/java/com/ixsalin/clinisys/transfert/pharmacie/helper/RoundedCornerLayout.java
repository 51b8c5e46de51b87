/*
 * A FrameLayout that clips its children to a rounded rectangle: init converts the 6 dp radius to
 * pixels, dispatchDraw clips each frame to that shape, and on API 21 and later an outline provider
 * gives the view the same rounded outline for shadows and elevation. setRadius overrides the pixel
 * radius that both paths read.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

class RoundedCornerLayout extends FrameLayout {
    private static final float CORNER_RADIUS = 6.0f;

    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Converts 6 dp to pixels for this screen, e.g. 12 px at density 2.0.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.getResources().getDisplayMetrics());

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ButtonOutlineProvider());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();

        final Path path = new Path();
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW);
        // The save before and restoreToCount after keep this clip from leaking into drawing that
        // follows the children.
        canvas.clipPath(path);

        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    private class ButtonOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), cornerRadius);
        }
    }

    /**
     * Takes pixels, not dp; the new value shows on the next draw or outline query.
     */
    protected void setRadius(float radius) {
        this.cornerRadius = radius;
    }
}
