/*
 * Helpers that set view backgrounds and LinearLayout dividers, picking the platform API by SDK
 * level. setRipple gives one-colour feedback: a ripple on Lollipop and later, a flat colour while
 * pressed, focused or activated on older releases. roundDivider reuses a GradientDrawable it is
 * given, installs any other drawable as is, or builds a solid rectangle from colour, corner and
 * width.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

class Util {

    static void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    static void setRipple(View v, int pressedColor) {
        // RippleDrawable exists only from Lollipop on, so this check guards the class itself and
        // not just the setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackground(getPressedColorRippleDrawable(pressedColor));
        } else {
            v.setBackgroundDrawable(getStateListDrawable(pressedColor));
        }
    }

    static void setSelectableItemBackground(Context context, View v) {
        // Resolves one attribute from the context's theme, so index 0 is that attribute; the
        // drawable is read before recycle because the array must not be used after it.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable selectableBg = attrs.getDrawable(0);
        attrs.recycle();
        setBackground(v, selectableBg);
    }


    private static StateListDrawable getStateListDrawable(int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        // A state not listed here matches no entry, so the view has no background at rest.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        return states;
    }

    private static Drawable getPressedColorRippleDrawable(int pressedColor) {
        // The content layer is null, so nothing shows at rest; the ShapeDrawable acts as the mask
        // that bounds the ripple.
        return new RippleDrawable(getPressedColorSelector(pressedColor), null, new ShapeDrawable());
    }

    private static ColorStateList getPressedColorSelector(int pressedColor) {
        // A single empty state set matches every state, so the ripple always takes pressedColor.
        return new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{pressedColor}
        );
    }

    static void roundDivider(LinearLayout mDivider, int color, int corner, int width, Drawable dividerDrawable) {

        GradientDrawable gradient;

        if (dividerDrawable != null) {
            if (dividerDrawable instanceof GradientDrawable) {
                gradient = (GradientDrawable) dividerDrawable;
                // The passed drawable is changed in place, and a zero width or corner keeps its
                // current value; with width 4 and corner 0, only the size changes.
                if (width != 0) gradient.setSize(width, 0);
                if (corner != 0) gradient.setCornerRadius(corner);
            } else {
                // A drawable of any other type is installed unchanged; color, corner and width are
                // ignored.
                mDivider.setDividerDrawable(dividerDrawable);
                return;
            }
        } else {
            gradient = getGradientDrawable(color, corner, width);
        }
        mDivider.setDividerDrawable(gradient);
    }


    private static GradientDrawable getGradientDrawable(int color, int corner, int width) {
        // Two equal stop colours make the gradient a flat fill.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{color, color});

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(corner);
        // The intrinsic width becomes width and the intrinsic height 0; LinearLayout takes the
        // divider's thickness from the intrinsic width in horizontal orientation.
        gradientDrawable.setSize(width, 0);

        return gradientDrawable;
    }
}
