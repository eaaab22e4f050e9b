package color;

import android.view.View;

import com.google.android.material.color.MaterialColors;

/**
 * Colour helper
 */
public class ColorHelper {

    /** The colour that the theme attribute resolves to in the view's context. */
    public static int getColor(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }
}
