/*
 * Builds the about screen in code as one vertical column: navigation bar, logo, name with version,
 * and three full-width buttons. Back and the first two buttons go through the shared PageFactory,
 * which opens pages 11 and 25 in the shared MainScene. The third button opens this package's store
 * listing through AppLinks.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.app.App;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.utils.AppLinks;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

/**
 * The about page (state 10): the app's logo, name and version, and links to the help page (11),
 * the privacy page (25) and the app's store page.
 */
public class AboutPage extends SceneViewBase {
    public AboutPage(Context context) {
        super(context);
        Resources res = getResources();
        NavigationBar navigationBar = new NavigationBar(context);
        navigationBar.setTitle(res.getString(R.string.menu_about));
        navigationBar.setBackgroundColor(res.getColor(R.color.page_background));
        navigationBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Going back goes through PageFactory, so the page history stays with the factory.
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the bar spans the full width at the fixed
        // page-top height.
        content.addView(navigationBar, new LinearLayout.LayoutParams(-1,
                (int) res.getDimension(R.dimen.page_top_container_height)));

        ImageView logo = new ImageView(context);
        logo.setImageDrawable(res.getDrawable(R.drawable.icon));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(-2, -2);
        // Leaves a 32 dp gap between the bar and the logo, converted to pixels for the layout.
        logoParams.topMargin = DensityUtil.dpToPx(32);
        content.addView(logo, logoParams);

        TextView version = new TextView(context);
        // The app name and the version name are joined by a single space.
        version.setText(res.getString(R.string.app_name) + " " + App.getVersionName());
        version.setTextColor(res.getColor(R.color.primary_textcolor));
        version.setGravity(Gravity.CENTER);
        content.addView(version, new LinearLayout.LayoutParams(-1, -2));

        content.addView(createButton(context, res.getString(R.string.menu_question), new OnClickListener() {
            @Override
            public final void onClick(View view) {
                InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 11);
            }
        }));
        content.addView(createButton(context, res.getString(R.string.privacy), new OnClickListener() {
            @Override
            public final void onClick(View view) {
                InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 25);
            }
        }));
        content.addView(createButton(context, res.getString(R.string.menu_praise), new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listing is looked up by this app's own package name, so it always follows
                // the installed package.
                AppLinks.openUrl("https://play.google.com/store/apps/details?id=" + App.getAppPackageName());
            }
        }));
        // The column fills the page in both directions.
        addView(content, new LayoutParams(-1, -1));
    }

    /**
     * Builds one row button with white text, the about-page background drawable and the given
     * listener.
     */
    private static TextView createButton(Context context, String text, OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(context.getResources().getColor(R.color.white));
        ViewHelper.setBackgroundKeepPadding(button, ViewHelper.createAboutPageButtonDrawable());
        button.setOnClickListener(listener);
        // The height comes from the list-item dimension, and the width matches the column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                (int) context.getResources().getDimension(R.dimen.main_function_listitem_height));
        int margin = DensityUtil.dpToPx(16);
        // Side margins are 16 dp and the top margin is half that in pixels, where integer division
        // drops an odd pixel. There is no bottom margin, so only the top gaps separate the
        // buttons.
        params.setMargins(margin, margin / 2, margin, 0);
        button.setLayoutParams(params);
        return button;
    }
}
