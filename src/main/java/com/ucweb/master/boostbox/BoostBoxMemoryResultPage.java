/*
 * Shows the outcome of a memory clean inside a ClearPageView, whose result view is created and
 * slid in during construction. onShow fills the grid with apps and, on a fresh show, sets the
 * cleaned-size headline. A restored show takes its app list from extras key 10002 instead of
 * querying launchable apps. The static clearPage pops the current page from the page factory.
 */
package com.ucweb.master.boostbox;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.page.ClearPageView;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.view.ProImageView;

import java.util.List;

import mobi.uclean.R;

public class BoostBoxMemoryResultPage extends SceneViewBase {

    ProImageView iconView;
    TextView sizeText;

    View emptyView;
    ImageView iconImage;
    Button cleanButton;
    Button cancelButton;
    BoostBoxGridView gridView;

    private ClearPageView clearPage;
    private BoostBoxMemoryResultView resultAdapter;

    public BoostBoxMemoryResultPage(Context context){
        super(context);

        clearPage = new ClearPageView(context);
        clearPage.getNavigationBar().setTitle(AppContext.getResources().getString(R.string.memory_boots));
        clearPage.getNavigationBar().setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });
        resultAdapter = new BoostBoxMemoryResultView(this, context);
        clearPage.setResultPage(resultAdapter);
        clearPage.slideResultIn();
        addView(clearPage);
    }

    @Override
    public final void onShow(boolean restored, PooledMap extra) {
        if (restored) {
            if (extra != null){
                // On a restored show the app list comes only from extras; a missing key yields
                // null, which is passed to setItems as is.
                List<AppEntry> apps = extra.getOrDefault(10002, null);
                gridView.setItems(apps);
            }
        } else {
            if (extra != null){
                // On a fresh show the apps are queried again, but only when extras are present.
                List<AppEntry> apps = BoostBoxHelper.getLaunchableApps();
                gridView.setItems(apps);
                long cleanedSize = extra.getOrDefault(10003, Long.valueOf(-1L));
                // Key 10003 holds the cleaned size; the -1 default or a zero value leaves sizeText
                // unchanged.
                if (cleanedSize > 0){
                    String curSubString = "\n" + getResources().getString(R.string.current_clean_prefix);
                    String sizeValue = SizeFormatter.formatSize(cleanedSize, false);
                    String sizeUnit = SizeFormatter.getSizeUnit(cleanedSize);
                    String cleanedText = new StringBuilder(sizeValue).append(sizeUnit).append(curSubString).toString();
                    SpannableString str = new SpannableString(cleanedText);
                    // Only the newline and prefix after the value and unit shrink to 35%: value
                    // "12.5" with unit "MB" keeps indices 0 to 5 at full size and scales the rest.
                    str.setSpan(new RelativeSizeSpan(0.35F), sizeValue.length() + sizeUnit.length(), cleanedText.length(), 0);
                    sizeText.setText(str);
                }
            }
        }
    }

    /** Leaves the result page ("done", or the shortcut dialog closed). */
    static void clearPage() {
        InstanceCache.getInstance(PageFactory.class).pop();
    }
}
