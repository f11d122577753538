/*
 * Holds display density, screen size and diagonal size in inches, and notifies observers with
 * EVENT_ORIENTATION when the app dispatches a configuration whose orientation differs from the
 * last one seen. Density values are read once in the constructor, while pixel size and diagonal
 * are computed on the first call to getShortSide, getLongSide or getDiagonalInches and then kept
 * for the object's lifetime. The diagonal uses either the density bucket or the per-axis x and y
 * dpi, chosen by the rules in ensureMetrics.
 */
package com.ucweb.ui.display;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;

import com.ucweb.base.AppContext;
import com.ucweb.base.app.App;
import com.ucweb.base.collect.event.Listener;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.data.ChangeNotifier;

import java.lang.reflect.Method;

/**
 * Screen metrics.
 */
public class ScreenMetrics extends ChangeNotifier {
    public static final float DENSITY_DPI_LDPI           = 120.0f;
    public static final float DENSITY_DPI_MEDIUM         = 160.0f;
    public static final float DENSITY_DPI_HDPI           = 240.0f;
    public static final float DENSITY_DPI_XHDPI          = 320.0f;
    public static final float DENSITY_DPI_YHDPI          = 480.0f;
    /**
     * Each bucket pairs with the tolerance at the same index; a dpi counts as standard when it
     * lies strictly within that distance of a bucket, so 270 is standard (30 from 240) but 280 is
     * not (exactly 40 from both 240 and 320).
     */
    private static final int[] DENSITY_BUCKETS = {
        (int) DENSITY_DPI_LDPI, (int) DENSITY_DPI_MEDIUM, (int) DENSITY_DPI_HDPI, (int) DENSITY_DPI_XHDPI,
        (int) DENSITY_DPI_YHDPI
    };
    private static final int[] DENSITY_TOLERANCES = { 10, 20, 40, 40, 60 };

    private final float densityDpi;
    private final float density;
    private float diagonalInches;
    private Point screenSize;

    public static final int EVENT_ORIENTATION = 1;
    /**
     * Last orientation seen; configListener compares against it so observers fire only on a real
     * change.
     */
    int orientation;

    private final Listener<App, Object> configListener = new Listener<App, Object>() {

        @Override
        public final void onEvent(App sender, int what, Object item) {
            // Event 1 carries the new Configuration.
            if (what == 1) {
                final int newOrientation = ((Configuration) item).orientation;
                if (orientation != newOrientation) {
                    ScreenMetrics.this.orientation = newOrientation;
                    ScreenMetrics.this.notifyObservers(EVENT_ORIENTATION);
                }
            }
        }
    };
    
    public final float getDensity() {
        return density;
    }
    
    public final float getDensityDpi() {
        return densityDpi;
    }
    
    /**
     * Taking the min and max of the cached size keeps these results the same in portrait and
     * landscape.
     */
    public final int getShortSide() {
        ensureMetrics();
        return Math.min(screenSize.x, screenSize.y);
    }
    
    public final int getLongSide() {
        ensureMetrics();
        return Math.max(screenSize.x, screenSize.y);
    }
    
    public final float getDiagonalInches() {
        ensureMetrics();
        return diagonalInches;
    }

    private boolean initialized = false;
    private int orientationCache = 0;
    private int densityBucketCache = 0;

    protected ScreenMetrics() {
        final DisplayMetrics dm = AppContext.getResources().getDisplayMetrics();
        this.density = dm.density;
        this.densityDpi = dm.densityDpi;

        this.orientation = AppContext.getConfiguration().orientation;
        App.eventDispatcher.addListener(configListener);
    }

    /**
     * Worked example: a 1080x1920 screen reporting densityDpi 320, xdpi 400 and ydpi 401 takes the
     * matching branch, xdpi 400 is neither standard nor out of range, so real_dpi is 400 and the
     * diagonal is sqrt(2.7² + 4.8²), about 5.51 inches.
     */
    private void ensureMetrics() {
        if (screenSize == null) {
             screenSize = readScreenSize();

             final DisplayMetrics metrics = AppContext.getResources().getDisplayMetrics();
             final float reportedDpi = metrics.densityDpi;
             final float reportedXDpi = metrics.xdpi;
             final float reportedYDpi = metrics.ydpi;
             final boolean hasXDpi = isStandardDensity(reportedXDpi);
             final boolean hasYDpi = isStandardDensity(reportedYDpi);
             float real_dpi = reportedDpi;
             if (isStandardDensity(reportedDpi)) {
                 // With a standard bucket and x/y within 20 of each other, xdpi is used if it is
                 // non-standard and inside 120 to 480, else ydpi under the same test, else the
                 // bucket stays; mismatched axes keep the bucket.
                 final boolean matching = Math.abs(reportedXDpi - reportedYDpi) < 20.f;
                 if (matching){
                     if (hasXDpi || isOutOfRange(reportedXDpi)) {
                         real_dpi = (!hasYDpi && !isOutOfRange(reportedYDpi)) ? reportedYDpi : reportedDpi;
                     } else {
                         real_dpi = reportedXDpi;
                     }
                 }
             } else {
                 // For a non-standard reported dpi, a per-axis dpi near a bucket is preferred, x
                 // before y, falling back to the reported value.
                 real_dpi = hasXDpi ? reportedXDpi : hasYDpi ? reportedYDpi : reportedDpi;
             }

             float x_inches = (float)screenSize.x/real_dpi;
             float y_inches = (float)screenSize.y/real_dpi;
             diagonalInches = (float)FloatMath.sqrt(x_inches*x_inches + y_inches*y_inches);
        }
    }

    @TargetApi(17) 
    private static Point readScreenSize() {
        Point p = new Point();
        final Display display;
        // Without a current activity the raw size is not queried and the size falls back to
        // DisplayMetrics below.
        if (AppContext.getCurrentActivity() != null) {
            display = AppContext.getCurrentActivity()
                    .getWindowManager().getDefaultDisplay();

            // API 17 and later use getRealSize. API 13 to 16 look up getRawWidth and getRawHeight
            // by reflection.
            if (SdkVersion.atLeast(13)) {
                try  {
                    if (SdkVersion.atLeast(17)) {
                        display.getRealSize(p);
                    } else {
                        Method mGetRawW = Display.class.getMethod("getRawWidth");
                        Method mGetRawH = Display.class.getMethod("getRawHeight");
                        p.x = (Integer) mGetRawW.invoke(display);
                        p.y = (Integer) mGetRawH.invoke(display);
                    }
                } catch (Exception e) {
                }
            }
        }

        // In case of any error
        if (p.x <= 0 || p.y <= 0) {
            // Reached when there is no activity, the API level is below 13, or the lookup threw,
            // since the swallowed exception leaves p at 0,0.
            final DisplayMetrics metrics =
                    AppContext.getResources().getDisplayMetrics();
            p.x = metrics.widthPixels;
            p.y = metrics.heightPixels;
        }
        return p;
    }

    private static boolean isStandardDensity(float density) {
        boolean result = false;
        for (int i = 0; i < DENSITY_BUCKETS.length; i++) {
            // The first bucket within tolerance ends the search; the result only says whether any
            // bucket matched.
            if (Math.abs(density - DENSITY_BUCKETS[i]) < DENSITY_TOLERANCES[i]) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Inclusive range: exactly 120 or 480 counts as in range.
     */
    private static boolean isOutOfRange(float density) {
        return density < DENSITY_BUCKETS[0]
            || density > DENSITY_BUCKETS[DENSITY_BUCKETS.length - 1];
    }
}
