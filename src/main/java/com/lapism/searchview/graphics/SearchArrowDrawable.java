/*
 * Extends the support library drawer arrow icon so it moves between a hamburger at progress 0 and
 * an arrow at progress 1, either at once through setPosition or animated through animate. A
 * private Property exposes progress to ObjectAnimator, which calls its get and set on every frame.
 */
package com.lapism.searchview.graphics;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SearchArrowDrawable extends DrawerArrowDrawable {

    public static final float STATE_ARROW = 1.0f;
    public static final float STATE_HAMBURGER = 0.0f;

    private static final Property<SearchArrowDrawable, Float> PROGRESS = new Property<SearchArrowDrawable, Float>(Float.class, "progress") {
        @Override
        public void set(SearchArrowDrawable object, Float value) {
            object.setProgress(value);
        }

        @Override
        public Float get(SearchArrowDrawable object) {
            return object.getProgress();
        }
    };

    public SearchArrowDrawable(Context context) {
        super(context);

        // Black is the default; calling setColor later replaces it.
        setColor(ContextCompat.getColor(context, android.R.color.black));
    }

    public void animate(float state, long duration) {
        ObjectAnimator animator;

        // The animation always starts from the opposite end: animate(1, 300) runs progress 0 to 1
        // over 300 ms, while any other state, such as 0 or 0.5, starts from 1.
        if (state == STATE_ARROW) {
            animator = ObjectAnimator.ofFloat(this, PROGRESS, STATE_HAMBURGER, state);
        } else {
            animator = ObjectAnimator.ofFloat(this, PROGRESS, STATE_ARROW, state);
        }

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Returns the current progress, from 0 for hamburger to 1 for arrow.
     */
    public float getPosition() {
        return getProgress();
    }

    public void setPosition(float position) {
        // Mirroring changes only on exactly 0 or 1; a value such as 0.5 keeps the previous mirror
        // setting and only updates progress.
        if (position == STATE_ARROW) {
            setVerticalMirror(true);
        } else if (position == STATE_HAMBURGER) {
            setVerticalMirror(false);
        }

        setProgress(position);
    }

}
