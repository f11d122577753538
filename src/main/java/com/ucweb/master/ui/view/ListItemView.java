/*
 * Builds a list row from an inflated layout holding an icon, a title, a secondary text, a check
 * box, a button and two divider lines. The constructor looks up each child once and caches it in a
 * field, and every setter then changes one of those children. setIsShowButton swaps the check box
 * and the button so only one of the two shows. The row blocks focus to its children, so a
 * containing list treats the row as a single item.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.drawable.shape.RectDrawable;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * 条目项view
 * 继承自FrameLayout，包含图标、标题、二级标题、选中按钮等控件
 */
public class ListItemView extends FrameLayout {
    /**
     * view的左侧ico
     */
    private ProImageView iconView;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 副标题
     */
    private TextView subTitleView;
    /**
     * 选中按钮
     */
    private UcCheckBox checkBox;
    /**
     * 分割线
     */
    private View dividerLine;

    /**
     * 展开时画的分割线
     */
    private ExpandDivierLine expandDividerLine;
    /**
     * Takes the check box's place when setIsShowButton is called with true, and is hidden again
     * when it is called with false.
     */
    private Button disableButton;

    public ListItemView(Context context) {
        super(context);
        // Inflating with this view as root and attach set to true puts the layout's children
        // directly under this FrameLayout, so the lookups below search that inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_view, this, true);
        titleView = (TextView)view.findViewById(R.id.item_title);
        checkBox = (UcCheckBox)view.findViewById(R.id.item_checkbox);
        disableButton = (Button)view.findViewById(R.id.item_btn_disable);
        subTitleView = (TextView)view.findViewById(R.id.item_cachesize);
        iconView = (ProImageView)view.findViewById(R.id.item_icon);
        dividerLine = view.findViewById(R.id.divider_line);
        expandDividerLine = (ExpandDivierLine)view.findViewById(R.id.expand_divider_line);

        // The icon neither takes focus nor consumes clicks, so touches on it reach the row.
        iconView.setFocusable(false);
        iconView.setClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Rows start collapsed, with the expand divider hidden until setExpand(true).
        setExpand(false);
    }

    /**
     * 修改icon
     *
     * @param drawable 图片drawable
     */
    public void setIconDrawable(Drawable drawable){
        // This undoes an earlier setIconEnabled(false), so setting a drawable always makes the
        // icon visible again.
        if(iconView.getVisibility() != View.VISIBLE){
            iconView.setVisibility(View.VISIBLE);
        }
        iconView.setImage(drawable);
    }

    /**
     * 修改icon 的大小
     * @param px 图片像素
     */
    public void setIconSize(int px){
        // The cast requires the icon's parent in the inflated layout to be a LinearLayout,
        // otherwise it throws ClassCastException. Width and height get the same value, so 48 gives
        // a square 48x48 box.
        LinearLayout.LayoutParams icParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        icParams.width = px;
        icParams.height = px;
        iconView.setLayoutParams(icParams);
    }

    /**
     * Icon是否显示
     */
    public void setIconEnabled(boolean enabled){
        iconView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 修改标题文字
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 修改标题字体颜色
     */
    public void setTitleColor(int color){
        titleView.setTextColor(color);
    }

    public void setSubTitle(String subTitle){
        subTitleView.setText(subTitle);
    }

    /**
     * 设置CheckButton的状态
     */
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    /**
     * 设置checkBox 是否可点击
     */
    public void setCheckBoxClickable(boolean clickable) {
        checkBox.setClickable(clickable);
    }

    /**
     * 设置checkBox 是否可以获得焦点
     */
    public void setCheckBoxFocusable(boolean focusable) {
        checkBox.setFocusable(focusable);
    }

    /**
     * check按钮的click监听器
     */
    public void setCheckBoxClickListener(OnClickListener l) {
        checkBox.setOnClickListener(l);
    }

    public void setOnCheckStateChangedListener(CheckBoxListener checkBoxListener) {
        this.checkBox.setOnCheckStateChangedListener(checkBoxListener);
    }

    /**
     * 设置分割线是否显示
     */
    public void setDividerEnable(boolean enable){
        dividerLine.setVisibility(enable ? VISIBLE :GONE);
    }

    /**
     * 设置item的展开状态
     */
    public void setExpand(boolean isExpand) {
        expandDividerLine.setVisibility(isExpand ? VISIBLE : GONE);
    }

    /**
     * 设置checkbox 按钮是否显示
     */
    public void setCheckboxVisible(boolean enable) {
        checkBox.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 显示卸载按钮
     * @param text 显示的文字
     */
    public void setIsShowButton(boolean isShow, String text) {
        // True hides the check box and shows the button, and false does the reverse. On false the
        // button keeps whatever text and background it had.
        checkBox.setVisibility(isShow ? GONE : VISIBLE);
        disableButton.setVisibility(isShow ? VISIBLE :GONE);
        if(isShow) {
            disableButton.setText(text);
            Resources res = AppContext.getResources();
            // 按钮圆角
            float radii = DensityUtil.dpToPx(2.0F);
            float[] roundRadii = new float[]{radii, radii};
            // Builds a state list from a rounded rectangle in the pressed color plus the resource
            // drawable, paired with the pressed and enabled state sets. It is rebuilt on every
            // call that shows the button.
            StateListDrawable drawable = ViewHelper.createStateListDrawable(
                            new Drawable[]{new RectDrawable().setColor(res.getColor(R.color.uninstall_system_app_button_pressed)).setCornerRadii(roundRadii),
                                            res.getDrawable(R.drawable.uninstall_btn_bg)},
                            new int[]{ android.R.attr.state_pressed },
                            new int[]{ android.R.attr.state_enabled});
            disableButton.setBackgroundDrawable(drawable);
            // The color is read from the current theme by a numeric key on each call, so it
            // follows the theme that is active when the button is shown.
            disableButton.setTextColor(ThemeManager.getTheme().getColor(949369255));
        }
    }
}
