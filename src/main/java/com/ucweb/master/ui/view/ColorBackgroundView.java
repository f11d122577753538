/*
 * Paints a frame with one of three board colors picked by a type number. Type 1 is level one, type
 * 3 is level three, and type 2 is a blend 40% of the way from level one to level three. The color
 * is rebuilt from resources once at construction and again each time the type actually changes.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.ucweb.ui.flux.evaluator.ArgbEvaluator;

import mobi.uclean.R;

public class ColorBackgroundView extends FrameLayout {

    // Fields ------------------------------------------------------------------+

    /** 当前使用的背景样式，决定了当前应该使用哪一种背景颜色 */
    private int backgroundType = 1;

    /** 背景颜色 */
    private Drawable backgroundDrawable;

    // Constructor ------------------------------------------------------------------+

    public ColorBackgroundView(Context context) {
        super(context);
        applyBackground();
    }

    // Public Methods ------------------------------------------------------------------+

    public void setBackGroundType(int type) {
        if (this.backgroundType == type) {
            return;
        }

        this.backgroundType = type;
        applyBackground();
    }

    private void applyBackground() {
        Resources r = getResources();

        int levelOne = r.getColor(R.color.board_level_1);
        int levelThree = r.getColor(R.color.board_level_3);
        int mix = ArgbEvaluator.INSTANCE
                .evaluateInt(levelOne, levelThree, 0.4f);
        // A type outside 1 to 3 matches no case, so the previous drawable is set again and the
        // background stays as it was.
        switch (backgroundType) {
            case 1:
                backgroundDrawable = new ColorDrawable(levelOne);
                break;
            case 2:
                backgroundDrawable = new ColorDrawable(mix);
                break;
            case 3:
                backgroundDrawable = new ColorDrawable(levelThree);
                break;
        }

        setBackgroundDrawable(backgroundDrawable);
    }
}
