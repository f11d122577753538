/*
 * Builds a top bar as a FrameLayout with two layers. A left group holding an icon and a
 * single-line title is pinned to the left edge, and a right row is pinned to the right edge for
 * callers to fill through addRightView. The left group carries a rounded button background and
 * takes one click listener, so the icon and title respond as a single button. The getters hand out
 * the icon, the title and the left group so callers can restyle them after construction.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * 导航条
 */
public class NavigationBar extends FrameLayout{
	/**
	 * 左侧布局，包含图标和标题
	 */
	private LinearLayout leftLayout;
	/**
	 * 右侧布局
	 */
	private LinearLayout rightLayout;
	/**
	 * 左侧图标
	 */
	private ProImageView iconView;
	/**
	 * 左侧标题
	 */
	private TextView titleView;
	private Context context;

	public NavigationBar(Context context){
		super(context);
		this.context = context;
		Resources resources = this.context.getResources();

		iconView = new ProImageView(this.context);
		// The icon is taken from the current theme by a numeric key once, when the bar is built.
		iconView.setImage(ThemeManager.getTheme().getDrawable(1425844779));

		titleView = new TextView(this.context);
		titleView.setSingleLine(true);
		// Long titles stay on one line and are cut with an ellipsis at the end.
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.page_top_text_size));
		titleView.setTextColor(resources.getColor(R.color.white));

		leftLayout = new LinearLayout(this.context);
		leftLayout.setPadding((int)resources.getDimension(R.dimen.page_top_button_margin_left), DensityUtil.dpToPx(1.0F), DensityUtil.dpToPx(10F), DensityUtil.dpToPx(1.0F));
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				(int)resources.getDimension(R.dimen.page_top_button_width),
				(int)resources.getDimension(R.dimen.page_top_button_height));
		leftLayout.addView(iconView, iconParams);
		leftLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Left padding on the title, rather than a margin, sets the gap after the icon.
		titleView.setPadding(resources.getDimensionPixelOffset(R.dimen.page_top_text_margin_left), 0, 0, 0);

		LayoutParams leftLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		addView(leftLayout, leftLayoutParams);

		rightLayout = new LinearLayout(this.context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		rightLayout.setPadding((int)resources.getDimension(R.dimen.page_top_rightx_padding), 0, 0, 0);
		rightLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		LayoutParams rightLayoutParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Gravity RIGHT keeps the right row against the right edge, so it grows leftward as views
		// are added.
		rightLayoutParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addView(rightLayout, rightLayoutParam);
		setBackgroundColor(this.context.getResources().getColor(R.color.page_background));

		// The rounded background goes on leftLayout, the same view setLeftButtonListener attaches
		// to, so the drawn button and the click target cover the same area.
		ViewHelper.setBackgroundKeepPadding(leftLayout, ViewHelper.createRoundedButtonDrawable());
	}

	/**
	 * 设置左侧按钮整体的点击事件
	 */
	public void setLeftButtonListener(OnClickListener clickListener){
		leftLayout.setOnClickListener(clickListener);
	}

	public void setTitle(CharSequence text){
		titleView.setText(text);
	}

	/**
	 * Views are appended after any already added, forming one horizontal row.
	 */
	public final void addRightView(View view){
		rightLayout.addView(view);
	}

	public final void addRightView(View view, LinearLayout.LayoutParams layoutParams){
		rightLayout.addView(view, layoutParams);
	}

	public final ProImageView getIconView() {
		return iconView;
	}

	public final TextView getTitleView(){
		return titleView;
	}

	public final LinearLayout getLeftLayout(){
		return leftLayout;
	}
}
