/*
 * Builds and maintains a MaterialButton's background: a ripple whose content is an inset stack of
 * a stroke-only shape under a filled, stroked shape, with a white shape of the same outline as the
 * ripple mask. rebuildBackground assembles this structure from the public style fields and
 * installs it on the button. The layer getters then dig back into it by fixed indices, so they
 * return null before the first build. updateShapeAppearance, updatePadding and updateTintColors
 * change the shape, insets or strokes later, either on the existing layers or by rebuilding.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.bok.efs.R;
import com.google.android.material.button.MaterialButton;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.ripple.RippleUtils;

/**
 * @description:   按钮背景工具
 */
public class ButtonBackgroundHelper {
    /**
     * When true, the stroke layer is drawn in the theme's colorSurface instead of transparent;
     * read both when building and in updateTintColors.
     */
    public boolean useSurfaceColor = false;
    public final MaterialButton button;

    /**
     * Holds the RippleDrawable set as the button's background; it is null until rebuildBackground
     * runs, which every layer getter checks.
     */
    public LayerDrawable layerDrawable;

    public ShapeAppearanceModel shapeAppearance;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTintList;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;

    /**
     * While false, updatePadding rebuilds the whole background so that new insets take effect.
     */
    public boolean backgroundInitialized = false;

    public boolean toggleable = false;
    public boolean checked;

    public int cornerRadius;
    public int strokeWidth;
    /**
     * Insets in pixels between the ripple bounds and the layer stack; updatePadding shifts the
     * button padding by their change.
     */
    public int insetTop;
    public int insetBottom;
    public int insetRight;
    public int insetLeft;
    public Drawable maskDrawable;
    public int elevation;

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearanceModel shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * Create the background drawable and all its layers and set it on the button.
     */
    public final void rebuildBackground() {
        // The fill layer takes the button's tint list; the tint mode is applied only when one is
        // set, otherwise the drawable keeps its default.
        MaterialShapeDrawable backgroundDrawable = new MaterialShapeDrawable(shapeAppearance);
        backgroundDrawable.initializeElevationOverlay(button.getContext());
        backgroundDrawable.setTintList(backgroundTintList);
        if (backgroundTintMode != null) backgroundDrawable.setTintMode(backgroundTintMode);
        backgroundDrawable.setStroke(strokeWidth, strokeColor);

        // Stroke-only layer at index 0, under the fill; its fill is transparent so only the
        // outline shows.
        MaterialShapeDrawable strokeDrawable = new MaterialShapeDrawable(shapeAppearance);
        strokeDrawable.setTint(Color.TRANSPARENT);
        strokeDrawable.setStroke(
                strokeWidth,
                useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : Color.TRANSPARENT);

        // The mask limits the ripple to the same shape, and white makes the whole shape count as
        // drawable area for the mask.
        maskDrawable = new MaterialShapeDrawable(shapeAppearance);
        maskDrawable.setTint(Color.WHITE);

        // Ripple colors pass through the library's helper before the RippleDrawable receives them.
        ColorStateList tintList = RippleUtils.sanitizeRippleDrawableColor(rippleColor);
        Drawable[] layers = new Drawable[]{strokeDrawable, backgroundDrawable};
        LayerDrawable background = new LayerDrawable(layers);

        // The inset-wrapped stack becomes ripple layer 0 and the mask is added after it; findLayer
        // and getRippleLayer depend on this order.
        layerDrawable =
                new RippleDrawable(
                        tintList,
                        new InsetDrawable(background, insetLeft, insetTop, insetRight, insetBottom),
                        maskDrawable);
        button.setBackground(layerDrawable);
        // Elevation is set on the fill layer found back through the installed background, so
        // layerDrawable must be assigned before this lookup.
        MaterialShapeDrawable newBackgroundDrawable = getBackgroundLayer();
        if (newBackgroundDrawable != null) {
            newBackgroundDrawable.setElevation(elevation);
        }
    }

    /**
     * Returns layer 2 when the ripple has more than two layers, else layer 1; with the two-layer
     * ripple built above, that is the mask shape. Returns null when there is no background or it
     * has only one layer.
     */
    public Shapeable getRippleLayer() {
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            return layerDrawable.getNumberOfLayers() > 2
                    ? (Shapeable) layerDrawable.getDrawable(2)
                    : (Shapeable) layerDrawable.getDrawable(1);
        }
        return null;
    }

    public MaterialShapeDrawable getBackgroundLayer() {
        return findLayer(/* stroke= */ false);
    }

    public final MaterialShapeDrawable getStrokeLayer() {
        return findLayer(/* stroke= */ true);
    }

    /**
     * Unwraps ripple layer 0 (the InsetDrawable) to the inner stack and returns index 0 for the
     * stroke layer or index 1 for the fill layer; the casts assume the structure that
     * rebuildBackground builds.
     */
    public final MaterialShapeDrawable findLayer(boolean findStrokeLayer) {
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            LayerDrawable containerLayer =
                    (LayerDrawable) ((InsetDrawable) layerDrawable.getDrawable(0)).getDrawable();
            return (MaterialShapeDrawable) containerLayer.getDrawable(findStrokeLayer ? 0 : 1);
        }
        return null;
    }

    /**
     * Stores the model for later rebuilds and pushes it into the fill, stroke and mask layers in
     * place, so the outline changes without a rebuild.
     */
    public void updateShapeAppearance(ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;

        MaterialShapeDrawable backgroundShapeDrawable = getBackgroundLayer();
        if (backgroundShapeDrawable != null) {
            backgroundShapeDrawable.setShapeAppearanceModel(shapeAppearance);
            backgroundShapeDrawable.invalidateSelf();
        }
        MaterialShapeDrawable strokeShapeDrawable = getStrokeLayer();
        if (strokeShapeDrawable != null) {
            strokeShapeDrawable.setShapeAppearanceModel(shapeAppearance);
            strokeShapeDrawable.invalidateSelf();
        }
        if (getRippleLayer() != null) {
            getRippleLayer().setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * Update the top and bottom insets, rebuild the background if needed and shift the
     * button's padding by the change of the insets.
     */
    public final void updatePadding(int top, int bottom) {
        int start = button.getPaddingStart();
        int pt = button.getPaddingTop();
        int end = button.getPaddingEnd();
        int pb = button.getPaddingBottom();

        // Padding moves by the inset change. For example, with top padding 20, an old inset of 6
        // and a new inset of 10, the top padding becomes 20 + 10 − 6 = 24.
        int oldTop = insetTop;
        int oldBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        // Insets are fixed into the InsetDrawable when it is built, so a rebuild is how new values
        // reach the drawable here.
        if (!backgroundInitialized) {
            rebuildBackground();
        }

        button.setPaddingRelative(start, (pt + top - oldTop), end, (pb + bottom - oldBottom));
    }

    /** Update the strokes of the background and stroke layers. */
    public final void updateTintColors() {
        // The stroke layer is refreshed only when the fill layer exists; both come from the same
        // inner stack.
        MaterialShapeDrawable backgroundDrawable = getBackgroundLayer();
        MaterialShapeDrawable strokeDrawable = getStrokeLayer();
        if (backgroundDrawable != null) {
            backgroundDrawable.setStroke(strokeWidth, strokeColor);
            if (strokeDrawable != null) {
                strokeDrawable.setStroke(
                        strokeWidth,
                        useSurfaceColor
                                ? MaterialColors.getColor(button, R.attr.colorSurface)
                                : Color.TRANSPARENT);
            }
        }
    }
}
