/*
 * Robolectric tests for ButtonBackgroundHelper on a MaterialButton created inside a started
 * MainActivity. Setup gives the helper a small-corner shape plus a stroke width, stroke color and
 * elevation. Each test then drives one helper method and reads the layers back through its
 * getters. Together they pin how rebuildBackground stacks a stroked background, a stroke layer and
 * a ripple mask, how the shape, padding and tint updates act on existing layers, and that nothing
 * changes before the first rebuild.
 */
package app.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.dortetro.mustiunitconvertor.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonBackgroundHelperTest {

    private MaterialButton button;
    private ButtonBackgroundHelper helper;
    /**
     * A second shape with larger corners, so a reshape can be told apart from the 4-unit shape
     * given in setUp.
     */
    private final ShapeAppearanceModel round = ShapeAppearanceModel.builder().setAllCornerSizes(20).build();

    @Before
    public void setUp() {
        // The button is built from a set-up MainActivity so theme attributes, such as the surface
        // color checked below, resolve from that activity.
        button = new MaterialButton(Robolectric.buildActivity(MainActivity.class).setup().get());
        helper = new ButtonBackgroundHelper(button, ShapeAppearanceModel.builder().setAllCornerSizes(4).build());
        helper.strokeWidth = 3;
        helper.strokeColor = ColorStateList.valueOf(Color.RED);
        helper.elevation = 5;
    }

    @Test
    public void rebuildBackgroundLayersStrokeFillAndMaskUnderARipple() {
        helper.rebuildBackground();
        assertSame(helper.layerDrawable, button.getBackground());
        MaterialShapeDrawable background = helper.getBackgroundLayer();
        assertEquals(3f, background.getStrokeWidth(), 0f);
        assertEquals(Color.RED, background.getStrokeColor().getDefaultColor());
        assertEquals(5f, background.getElevation(), 0f);
        // While useSurfaceColor is false the stroke layer stays transparent, and the visible
        // stroke is carried by the background layer.
        assertEquals(Color.TRANSPARENT, helper.getStrokeLayer().getStrokeColor().getDefaultColor());
        assertSame(helper.layerDrawable.findDrawableByLayerId(android.R.id.mask), helper.getRippleLayer());

        helper.useSurfaceColor = true;
        // The flag change is applied through a fresh rebuild here, not through an update call.
        helper.rebuildBackground();
        // colorSurface of the Light MaterialComponents theme
        assertEquals(Color.WHITE, helper.getStrokeLayer().getStrokeColor().getDefaultColor());
    }

    @Test
    public void updateShapeAppearanceReshapesEachLayerInPlace() {
        helper.rebuildBackground();
        MaterialShapeDrawable background = helper.getBackgroundLayer();
        MaterialShapeDrawable stroke = helper.getStrokeLayer();
        // Layers must be reshaped in place, so the same drawable objects are compared before and
        // after, and the ripple is reshaped too.
        helper.updateShapeAppearance(round);
        assertSame(background, helper.getBackgroundLayer());
        assertSame(stroke, helper.getStrokeLayer());
        assertSame(round, background.getShapeAppearanceModel());
        assertSame(round, stroke.getShapeAppearanceModel());
        assertSame(round, helper.getRippleLayer().getShapeAppearanceModel());
    }

    @Test
    public void updatePaddingShiftsPaddingByTheInsetChange() {
        helper.insetTop = 6;
        button.setPaddingRelative(0, 10, 0, 10);
        // Worked numbers: the top inset goes from 6 to 4, so top padding 10 drops by the same 2 to
        // 8, while bottom padding rises by 2 to 12 as the bottom inset becomes 2.
        helper.updatePadding(4, 2);
        assertEquals(8, button.getPaddingTop());
        assertEquals(12, button.getPaddingBottom());
        assertEquals(4, helper.insetTop);
        assertEquals(2, helper.insetBottom);
    }

    @Test
    public void updateTintColorsRestrokesBothLayers() {
        helper.rebuildBackground();
        helper.strokeWidth = 7;
        helper.strokeColor = ColorStateList.valueOf(Color.BLUE);
        // Tint updates must copy the current stroke width and color onto the layers that already
        // exist, with no rebuild.
        helper.updateTintColors();
        assertEquals(7f, helper.getBackgroundLayer().getStrokeWidth(), 0f);
        assertEquals(Color.BLUE, helper.getBackgroundLayer().getStrokeColor().getDefaultColor());
        assertEquals(7f, helper.getStrokeLayer().getStrokeWidth(), 0f);
    }

    @Test
    public void beforeAnyRebuildNoLayerIsFoundAndUpdatesChangeNothing() {
        Drawable original = button.getBackground();
        // With no rebuild yet, the lookups return null, and the update calls must leave the
        // button's own background in place rather than fail.
        assertNull(helper.findLayer(true));
        assertNull(helper.getRippleLayer());
        helper.updateShapeAppearance(round);
        helper.updateTintColors();
        assertSame(original, button.getBackground());
    }
}
