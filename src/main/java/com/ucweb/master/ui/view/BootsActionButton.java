/*
 * Builds an action button from two stacked children: an image filling the frame with the normal
 * button drawable, and a centered, bold, white label whose text comes from setButtonText.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.uclean.R;

public class BootsActionButton extends FrameLayout {

    private ImageView icon;
    private TextView label;

    public BootsActionButton(Context context) {
        super(context);

        icon = new ImageView(context);
        addView(icon, new LayoutParams(-1, -1, Gravity.CENTER));

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.boots_button_text_size));
        label.getPaint().setFakeBoldText(true);
        // The label takes no clicks, so taps on the text are left for the button frame itself.
        label.setClickable(false);
        label.setLayoutParams(new LayoutParams(-2, -2, Gravity.CENTER));

        addView(label);

        icon.setImageDrawable(getResources().getDrawable(R.drawable.boot_btn_normal));
        label.setTextColor(Color.WHITE);
    }

    public void setButtonText(String text) {
        label.setText(text);
    }
}
