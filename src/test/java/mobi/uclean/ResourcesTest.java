/*
 * Robolectric tests that the app's packaged resources resolve through R and match what the code
 * expects of them: the manifest label, the layouts that views inflate and cast into, the formatted
 * tip strings and the placeholders that code replaces. Each check works by building the real view
 * or dialog, so a missing id, a wrong view type or a changed string fails here instead of on a
 * device. The views test first sets the process-wide native library and theme, in that order,
 * before constructing any view.
 */
package mobi.uclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ucweb.master.main.page.MainPercentView;
import com.ucweb.master.memboost.onetapboost.OneTapBoostResultView;
import com.ucweb.master.memboost.onetapboost.OneTapBoostView;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.FileMgrWidget;
import com.ucweb.master.ui.view.ListItemView;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.ui.view.ToastDuration;
import com.ucweb.master.ui.view.UcToast;

import org.chromium.base.library_loader.LibraryLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoadThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        // A different package name would mean the test is not running against the app's manifest,
        // so its R ids would not be the ones checked.
        assertEquals("mobi.uclean", context.getPackageName());
        // The label resolved through the package manager must equal the app_name string, which
        // ties the manifest label to that resource.
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        // With a null root the layout is inflated unattached; the assert only proves the layout
        // exists and parses.
        View view = LayoutInflater.from(context).inflate(R.layout.uc_toast, null);
        assertNotNull(view);
    }

    /** The one-tap boost result fills its layout's tips from the formatted strings. */
    @Test
    public void oneTapResultFormatsItsTips() {
        OneTapBoostResultView view = new OneTapBoostResultView(RuntimeEnvironment.getApplication());
        // The expected texts fix the default-locale wording; the count 3 and the size text "12 MB"
        // must appear where the strings' formats place them.
        view.setResult(3, "12 MB");
        assertEquals("Apps stopped: 3", text(view, R.id.clear_result_tip_1));
        assertEquals("12 MB of memory freed", text(view, R.id.clear_result_tip_2));
        // Zero apps and a null size must not throw, and must leave tip 4 gone.
        view.setResult(0, null);
        assertEquals(View.GONE, view.findViewById(R.id.clear_result_tip_4).getVisibility());
    }

    /** Toast and progress dialog find their views in their layouts and show the message. */
    @Test
    public void toastAndProgressDialogShowTheirMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's ShadowToast records toasts instead of drawing them, so the latest one is
        // the toast UcToast just built, with its custom view.
        UcToast.showMessage(activity, "Folder added", ToastDuration.Short);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Folder added", text(toast, R.id.tv_toast));
        // The code casts this view, so a change of type in the layout fails here.
        assertTrue(toast.findViewById(R.id.iv_toast) instanceof ImageView);

        IosProgressDialog dialog = new IosProgressDialog(activity, R.string.upgrade_checking);
        // The message view is looked up only after show(), which runs the dialog's creation.
        dialog.show();
        assertEquals(activity.getString(R.string.upgrade_checking),
                ((TextView) dialog.findViewById(R.id.ios_progress_msg)).getText().toString());
    }

    /** The views that inflate a layout find their views there, of the types they cast to. */
    @Test
    public void viewsFindTheirLayoutViews() throws Exception {
        // as the main process's start: its native library, then onInit's theme
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        ThemeManager.getTheme().setTheme(DefaultTheme.INSTANCE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListItemView row = new ListItemView(activity);
        // If the icon's parent in the layout were not a LinearLayout, this cast would throw
        // ClassCastException.
        row.setIconSize(20); // casts the icon's params to LinearLayout.LayoutParams
        row.setIsShowButton(true, "Details");
        assertEquals("Details", text(row, R.id.item_btn_disable));
        // Constructing is the whole check for these two: their constructors inflate and cast, and
        // a missing id or wrong type throws.
        new OneTapBoostView(activity);
        new FileMgrWidget(activity);
        MainPercentView percent = new MainPercentView(activity);
        // Both specs are EXACTLY, so the measured size is fixed at 720 by 480 px, and the width of
        // R.id.big set during measure must come out as 324 px.
        percent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        assertEquals(324, percent.findViewById(R.id.big).getLayoutParams().width);
    }

    /** Strings whose placeholder the code replaces and then looks up (a missing one throws). */
    @Test
    public void stringsKeepThePlaceholdersTheCodeReplaces() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // ids and marks pair by index, so both arrays must keep the same order;
        // remainfile_clear_tips and install_clear_tips appear twice because each must hold two
        // placeholders.
        int[] ids = {R.string.lockclean_notification_title, R.string.notification_ram_low_tip_title,
                R.string.notification_storage_tip_title, R.string.notification_junk_tip_title,
                R.string.remainfile_clear_tips, R.string.remainfile_clear_tips,
                R.string.install_clear_tips, R.string.install_clear_tips, R.string.clear_end_tips,
                R.string.rate_tip_celebrate, R.string.rate_tip_historical,
                R.string.rate_tip_audio_detect, R.string.rate_tip_download_detect,
                R.string.time_duration_format_hour, R.string.time_duration_format_minute,
                R.string.time_duration_format_second};
        String[] marks = {"$level$%", "$PERCENT$", "$PERCENT$", "$MB$", "$CLEAR_SIZE$", "$APP_NAME$",
                "$CLEAR_SIZE$", "$APP_NAME$", "$CLEAR_SIZE$", "$MB$", "$MB$", "$player$",
                "$downloader$", "$hour$", "$minute$", "$second$"};
        for (int i = 0; i < ids.length; i++) {
            // The message is the resource entry name, so a failure names the string that lost its
            // placeholder.
            assertTrue(res.getResourceEntryName(ids[i]), res.getString(ids[i]).contains(marks[i]));
        }
    }

    /**
     * A missing id gives a NullPointerException and a view of another type a ClassCastException;
     * either one fails the calling test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
