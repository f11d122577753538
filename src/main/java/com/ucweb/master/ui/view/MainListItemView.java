/*
 * Builds a home-page feature row in code as a vertical stack: a horizontal row of icon, title area
 * and right-hand indicator, with a divider line beneath it. The title area is its own horizontal
 * LinearLayout, so a small new-feature dot can sit inside it beside the title text. The
 * constructor sizes every child from dimension resources and sets the fixed images and colors.
 * setData then fills in the title, icon and dot visibility from an EntryItem, and setDividerEnable
 * toggles the divider.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.main.page.entry.EntryItem;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.drawable.shape.CircleDrawable;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * 主页面功能列表项view, 继承自LinearLayout, 依次排放如下控件:
 * 1. 功能项的ico
 * 2. 功能项的文本
 * 3. 表示是否有新功能的红点view
 * 4. 右侧指示ico
 * 5. 分割线
 */
public class MainListItemView extends LinearLayout {
    /**
     * 包含图标、标题和指示ico的根view
     */
    private LinearLayout rootLayout;
    /**
     * 最左侧ico
     */
    private ProImageView iconView;
    /**
     * 功能项文本
     */
    private TextView titleView;
    /**
     * 新功能小红点
     */
    private ImageView newFeatureTipView;
    /**
     * 右侧的指示ico
     */
    private ProImageView indicatorView;

    /**
     * 分割线
     */
    private View dividerView;

    public MainListItemView(Context context) {
        super(context);
        Resources res = getResources();

        // One spacing value is used as both the icon's left and right margin, and it also feeds
        // the divider indent computed below.
        int listItemSpace = (int)res.getDimension(R.dimen.main_function_listitem_padding);
        // icon
        iconView = new ProImageView(context);
        iconView.setFocusable(false);
        int iconSize = (int)res.getDimension(R.dimen.main_function_listitem_icon_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.leftMargin = listItemSpace;
        params.rightMargin = listItemSpace;
        iconView.setLayoutParams(params);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 makes the title area take all the width that the icon and
        // indicator leave.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.main_function_listitem_text_size));
        // Inside the title area the text again takes all remaining width. This places the dot at
        // the right end of that area, just before the indicator, rather than directly after the
        // words.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        newFeatureTipView = new ImageView(context);
        int tipImgWidth = res.getDimensionPixelSize(R.dimen.main_function_listitem_new_feature_tip_width);
        int tipImgHeight = res.getDimensionPixelSize(R.dimen.main_function_listitem_new_feature_tip_height);
        LinearLayout.LayoutParams tipImgParams =
                new LinearLayout.LayoutParams(tipImgWidth, tipImgHeight);
        tipImgParams.rightMargin =
                res.getDimensionPixelSize(R.dimen.main_function_listitem_new_feature_margin_left);
        newFeatureTipView.setLayoutParams(tipImgParams);

        titleLayout.addView(titleView);
        titleLayout.addView(newFeatureTipView);

        indicatorView = new ProImageView(context);
        indicatorView.setFocusable(false);
        int indicatorSize = (int)res.getDimension(R.dimen.indicator_size);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        indicatorParams.rightMargin = (int)res.getDimension(R.dimen.main_function_listitem_margin_right);

        indicatorView.setLayoutParams(indicatorParams);

        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 in the vertical parent gives this row any height left over after the divider.
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        rootLayout.addView(iconView);
        rootLayout.addView(titleLayout);
        rootLayout.addView(indicatorView);

        dividerView = new View(context);
        int dividerHeight = (int)res.getDimension(R.dimen.sub_divider_line_height);
        LinearLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        // 左侧缩进到图标之后
        dividerParams.leftMargin = listItemSpace * 2 + iconSize;
        dividerView.setLayoutParams(dividerParams);

        setOrientation(VERTICAL);
        // Blocking descendant focus lets the row take focus as one item instead of its image
        // views.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        addView(rootLayout);
        addView(dividerView);

        Resources resources = getResources();
        titleView.setTextColor(resources.getColor(R.color.primary_textcolor));
        dividerView.setBackgroundColor(resources.getColor(R.color.divider_bg));
        indicatorView.setImage(resources.getDrawable(R.drawable.right_indicator));
        CircleDrawable tipImgDrawable = new CircleDrawable();
        tipImgDrawable.setColor(resources.getColor(R.color.new_feature_dot));
        // The dot stays visible until setData hides it for an item whose showBadge is false.
        newFeatureTipView.setImageDrawable(resources.getDrawable(R.drawable.new_feature_tip));
    }

    /**
     * 修改控件数据， 目前是主图标，标题，是否显示新功能红点
     */
    public void setData(EntryItem bean) {
        // titleRes is a string resource id, and bean.id picks the icon from the theme active when
        // setData runs.
        titleView.setText(getResources().getString(bean.titleRes));
        iconView.setImage(ThemeManager.getTheme().getDrawable(bean.id));

        // 根据状态显示或隐藏红点
        newFeatureTipView.setVisibility(bean.showBadge ? View.VISIBLE : View.GONE);
    }

    /**
     * 修改分割线
     */
    public void setDividerEnable(boolean enable) {
        dividerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
