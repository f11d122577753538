/*
 * Checks how ThemeColors turns ids into drawables and colours under the default theme. Before each
 * test the native library is loaded and DefaultTheme installed. Drawables are drawn onto
 * CircleCanvas, which records the last circle and counts the calls instead of rendering. The tests
 * cover a tinted vector icon scaled to its bounds and its pressed colour, a separate drawable for
 * each lookup, ProImageView applying its tint to a themed vector, and a sized lookup that yields a
 * scaled bitmap.
 */
package com.ucweb.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.vector.VectorDrawable;
import com.ucweb.ui.view.ProImageView;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {
    private ThemeColors theme;

    /** Keeps the circles drawn on it: centre x, y, radius and colour. */
    static final class CircleCanvas extends Canvas {
        float x, y, radius;
        int color;
        int circles;

        @Override
        public void drawCircle(float cx, float cy, float r, Paint paint) {
            // Only the last circle's values are kept, while circles counts every call, so a count
            // of 1 shows the values belong to the only circle drawn.
            x = cx;
            y = cy;
            radius = r;
            color = paint.getColor();
            circles++;
        }
    }

    @Before
    public void installDefaultTheme() throws Exception {
        // VectorDecoder reads the icon files through the app's native library.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        theme = ThemeManager.getTheme();
        theme.setTheme(DefaultTheme.INSTANCE);
    }

    /**
     * Sets square bounds of size by size and draws once on a new canvas, so each call yields a
     * fresh record.
     */
    private static CircleCanvas draw(Drawable drawable, int size) {
        CircleCanvas canvas = new CircleCanvas();
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return canvas;
    }

    @Test
    public void iconIdGivesVectorThatDrawsItsShapeScaledToItsBounds() {
        // MainPage's menu icon, as MainPage tints it with a theme colour list.
        VectorDrawable icon = ((VectorDrawable) theme.getDrawable(1375984481))
                .setTintColor(theme.getColor(1532164936));
        // The placeholder is one solid circle (radius 20 in a 48 viewport), scaled to the bounds.
        CircleCanvas canvas = draw(icon, 96);
        // The bounds are twice the viewport (96 / 48 = 2), so radius 20 is drawn as 40 and the
        // centre falls at 48, 48, the middle of the bounds.
        assertEquals(1, canvas.circles);
        assertEquals(48f, canvas.x, 0.01f);
        assertEquals(48f, canvas.y, 0.01f);
        assertEquals(40f, canvas.radius, 0.01f);
        // Unpressed, the tint list gives opaque white.
        assertEquals(0xffffffff, canvas.color);

        // A pressed state picks the list's pressed colour.
        icon.setState(new int[] {android.R.attr.state_pressed});
        assertEquals(0xffbdbdbd, draw(icon, 96).color);

        // Each call gives its own drawable, so the tint above stays on that one: untinted, the
        // circle that takes the tint is not drawn.
        assertEquals(0, draw(theme.getIcon(1375984481), 48).circles);
    }

    @Test
    public void imageViewTintsThemedVectorsAndSizedIdsComeAsBitmaps() {
        ProImageView view = new ProImageView(RuntimeEnvironment.getApplication());
        view.setTint(theme.getColor(949369255));
        view.setImage(theme.getDrawable(1599503890));
        // The view hands its tint to the drawable it was given, so the recorded circle carries the
        // tint colour.
        assertEquals(0xff1998d6, draw(view.getImage(), 48).color);

        // SquareCheckBox's check mark, asked for at a size, is a bitmap asset.
        Drawable check = theme.getScaledDrawable(1604770817, 20, 20);
        // A lookup with a width and height returns a bitmap drawable, not a vector.
        assertTrue(check instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) check).getBitmap();
        // the 40 px asset fits the 20 px bounds
        assertEquals(20, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }
}
