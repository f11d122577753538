/*
 * Displays a bundled privacy page: a navigation bar with a back button above a WebView that fills
 * the rest of the screen. The HTML is loaded in onDismiss rather than in the constructor, so the
 * WebView stays empty until that callback runs.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class PrivacyPage extends SceneViewBase
{
    private Context context;

    private NavigationBar navBar;

    private WebView webView;

    public PrivacyPage(Context context)
    {
        super(context);

        this.context = context;

        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);

        this.navBar = new NavigationBar(this.context);
        this.webView = new WebView(this.context);
        // Leaves a 10dp gap between the bar and the page content.
        this.webView.setPadding(0, DensityUtil.dpToPx(10.0f), 0, 0);

        int header_height = (int) (this.context.getResources().getDimensionPixelSize(R.dimen.page_top_container_height));

        container.addView(this.navBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, header_height));
        // A height of 0 with weight 1 gives the WebView all the height left below the bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1.0f;
        container.addView(this.webView, lp);

        addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        this.navBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        this.navBar.setTitle(this.context.getResources().getText(R.string.privacy));
    }

    @Override
    public final void onDismiss(boolean isNewPageOpaque, PooledMap newPageShowParams) {

        webView.loadUrl("file:///android_asset/www/privacy.html");
    }

}
