/*
 * Builds a second-level list row entirely in code. A horizontal LinearLayout holding an icon, a
 * title, a size text and a check box fills the view, and a thin divider is layered over its bottom
 * edge. The constructor creates every child and sizes it from dimension resources, then applies
 * the text and divider colors. After that, the setters only change content, visibility or
 * listeners on those cached children.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.uclean.R;

/**
 * 二级列表条目项
 */
public class ListSubItemView extends FrameLayout {

    /**
     * 包裹各元素的线性布局
     */
    private LinearLayout contentLayout;

    /**
     * 左侧Ico
     */
    private ImageView iconView;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 缓存的size
     */
    private TextView cacheSizeView;
    /**
     * 选择框CheckBox
     */
    private UcCheckBox checkBox;
    /**
     * 底层的分割线
     */
    private View dividerView;


    public ListSubItemView(Context context) {
        super(context);
        Resources res = getResources();
        iconView = new ImageView(context);
        iconView.setClickable(false);
        iconView.setFocusable(false);
        // One dimension serves as both width and height, so the icon is square.
        int iconViewWidth = (int)res.getDimension(R.dimen.child_item_icon_size);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconViewWidth, iconViewWidth);
        iconParams.leftMargin = (int)res.getDimension(R.dimen.item_icon_margin_left);
        iconView.setLayoutParams(iconParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 lets the title absorb whatever width the icon, size text and check box leave,
        // which pushes those last two to the right edge.
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);
        titleViewParams.leftMargin = (int)res.getDimension(R.dimen.list_item_content_margin_left);
        titleView.setLayoutParams(titleViewParams);

        // The size text gets the default wrap-content params that LinearLayout.addView supplies
        // when none are given.
        cacheSizeView = new TextView(context);


        checkBox = new UcCheckBox(context);
        checkBox.setFocusable(false);
        int checkViewRightPadding = (int)res.getDimension(R.dimen.checkbox_margin_left);
        // Padding rather than margins spaces the check box, so the gaps stay inside its own
        // bounds. The left padding comes from checkbox_margin_left and the right padding from
        // list_item_content_margin_right.
        checkBox.setPadding(checkViewRightPadding, 0,
                (int)res.getDimension(R.dimen.list_item_content_margin_right), 0);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(iconView);
        contentLayout.addView(titleView);
        contentLayout.addView(cacheSizeView);
        contentLayout.addView(checkBox);

        dividerView = new View(context);
        int lineHeight = (int)res.getDimension(R.dimen.divider_line_height);
        // Gravity BOTTOM places the divider over the lower edge of the content row. Because it is
        // added after the row, it draws on top and does not add to the row's height.
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, lineHeight, Gravity.BOTTOM);
        dividerView.setLayoutParams(lineParams);
        addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(dividerView);

        Resources resource = getResources();
        titleView.setTextColor(resource.getColor(R.color.primary_textcolor));
        cacheSizeView.setTextColor(resource.getColor(R.color.secondary_textcolor));
        dividerView.setBackgroundColor(resource.getColor(R.color.divider_bg));
    }

    /**
     * 设置ICO
     */
    public void setIconDrawable(Drawable drawable){
        iconView.setImageDrawable(drawable);
    }

    /**
     * 修改ICO 是否可以可见
     */
    public void setIconVisible(boolean visible){
        // Only the hide path touches the margin: hiding sets the title's left margin to
        // list_item_icon_margin_left. Passing true shows the icon but keeps whatever margin is
        // current.
        if(!visible){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleView.getLayoutParams();
            params.leftMargin = (int)getResources().getDimension(R.dimen.list_item_icon_margin_left);
        }
        // GONE rather than INVISIBLE, so the icon and its left margin take no space.
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 修改分割线是否显示
     */
    public void setDividerVisible(boolean visible){
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置标题文本
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * 设置缓存文本
     */
    public void setCacheSize(String cacheSize){
        cacheSizeView.setText(cacheSize);
    }

    /**
     * 设置check框
     */
    public void setChecked(boolean ischecked){
        checkBox.setChecked(ischecked);
    }

    /**
     * 添加check框监听
     */
    public void setCheckBoxClickListener(OnClickListener listener){
        checkBox.setOnClickListener(listener);
    }

    public void setOnCheckStateChangedListener(CheckBoxListener checkBoxListener){
        checkBox.setOnCheckStateChangedListener(checkBoxListener);
    }
}
