/*
 * Draws a full-screen mask below the SettingsPage navigation bar, with a tap hint image that
 * updateTapPosition places vertically over a target view. Tapping anywhere on the mask removes it
 * from the page.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.uclean.R;

final class TapHintView extends FrameLayout {

    private ImageView tapImage;
    final SettingsPage page;

    public TapHintView(SettingsPage settingsPage, Context context) {
        super(context);
        this.page = settingsPage;
        LayoutParams params = new LayoutParams(-1, -1);
        // The navigation bar's height is read only once, here, so the bar must already be laid
        // out; an unmeasured bar gives 0.
        params.topMargin = settingsPage.mNavigationBar.getHeight();
        this.setLayoutParams(params);
        this.setBackgroundColor(context.getResources().getColor(R.color.screenlock_boost_bg_mask));
        this.tapImage = new ImageView(context);
        int imgSize = context.getResources().getDimensionPixelSize(R.dimen.screenlock_boost_settings_tap_img_size);
        this.tapImage.setLayoutParams(new LayoutParams(imgSize, imgSize, Gravity.CENTER_HORIZONTAL));
        this.tapImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tap));
        this.addView(this.tapImage);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                TapHintView.this.page.removeView(TapHintView.this);
            }
        });
    }

    /**
     * Sets the image's top margin to the view's window y position minus a fixed offset; for
     * example, y 600 and offset 40 give 560.
     */
    final void updateTapPosition(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        ((LayoutParams) this.tapImage.getLayoutParams()).topMargin = location[1] -
                this.getResources().getDimensionPixelSize(R.dimen.screenlock_boost_settings_tap_img_topmargin);
    }
}
