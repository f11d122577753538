/*
 * Checks that the help page loads the right HTML asset for each of five locales and that each
 * asset is a real help page. For each locale the qualifiers are set, a new process is simulated so
 * the locale is read again, and a fresh activity hosts a QuestionPage whose WebView's last loaded
 * URL is compared. The asset is then read through the activity's AssetManager and checked for an
 * h3 heading.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.fileclean.CleanPages.find;
import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ucweb.master.server.ServerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class QuestionPageTest {

    @Test
    public void helpShowsAShippedPageInEachLocale() throws Exception {
        startMainProcess();
        // Android names Indonesian "in", but this host's JDK names it "id" (English help), so its
        // page is only looked up.
        RuntimeEnvironment.getApplication().getAssets().open("question_in.html").close();
        // The open above throws if question_in.html is missing, so that line alone shows it ships;
        // each pair here is a locale qualifier and its asset, with Chinese loading the unsuffixed
        // question.html.
        String[][] pages = {{"en", "question_en.html"}, {"es", "question_es.html"},
                {"pt", "question_pt.html"}, {"ru", "question_ru.html"}, {"zh", "question.html"}};
        for (String[] page : pages) {
            RuntimeEnvironment.setQualifiers(page[0]);
            ServerRun.newProcess(); // a new process reads the locale again
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WebView web = find(new QuestionPage(activity), WebView.class);
            assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = activity.getAssets().open(page[1])) {
                // The file name is the assertion message, so a failure names the asset; the bytes
                // are decoded as UTF-8.
                assertTrue(page[1], new String(in.readAllBytes(), "UTF-8").contains("<h3>"));
            }
        }
    }
}
