package ripple;

import android.content.res.ColorStateList;

import com.google.android.material.ripple.RippleUtils;

/**
 * Ripple colour helper
 */
public class ColorStateListHelper {

    /** The colours a RippleDrawable is built with: transparent when none is set. */
    public static ColorStateList toRippleColor(ColorStateList rippleColor) {
        return RippleUtils.sanitizeRippleDrawableColor(rippleColor);
    }
}
