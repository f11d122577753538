/*
 * Builds a navigation bar and a result view once in the constructor, then fills them from the
 * arguments on each show. A single listener serves both the back button and the bottom button and
 * always opens the main page, never a previous one.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.view.CleanResultView;
import com.ucweb.master.ui.view.NavigationBar;

import mobi.uclean.R;

/**
 * Page 26, shown after a clean: a navigation bar titled from key 2 and a CleanResultView showing
 * the bytes freed, from key 1. Back and the bottom button return to the main page.
 */
public class CleanResultPage extends SceneViewBase {
    private final NavigationBar navBar;
    private final CleanResultView resultView;

    public CleanResultPage(Context context) {
        super(context);
        navBar = new NavigationBar(context);
        resultView = new CleanResultView(context);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(navBar, LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.page_top_container_height));
        // A height of 0 with weight 1 gives the result view all the height under the bar.
        container.addView(resultView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // One listener instance is shared by both buttons, so the two always lead to the same
        // place.
        OnClickListener home = new OnClickListener() {
            @Override
            public void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).showMainPage();
            }
        };
        navBar.setLeftButtonListener(home);
        resultView.setBottomButtonText(getResources().getString(R.string.done));
        resultView.setBottomButtonClickListener(home);
    }

    @Override
    public final void onShow(boolean animated, PooledMap args) {
        // Without arguments, the title and size from the previous show stay on screen.
        if (args == null) {
            return;
        }
        // A blank or missing title leaves the current one; the constructor sets none.
        String title = args.getOrDefault(2, "");
        if (!StringUtils.isBlank(title)) {
            navBar.setTitle(title);
        }
        // A missing key 1 shows 0 bytes.
        resultView.setClearSize(args.getOrDefault(1, Long.valueOf(0L)).longValue());
    }
}
