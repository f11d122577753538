/*
 * Builds one row of an app-management list in code. The row holds an icon, a title with an
 * optional new-feature badge, and a trailing indicator image. A bottom divider and an expand
 * divider sit over the row inside the frame. The constructor creates and configures every child,
 * and the public setters afterwards change only the content or visibility of those children. The
 * expand divider starts hidden, and the bottom divider stays visible until hideDivider is called.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.view.ExpandDivierLine;
import com.ucweb.ui.drawable.shape.CircleDrawable;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

final class AppManageItemView extends FrameLayout {
	final AppManagePage page;

	public AppManageItemView(AppManagePage page, Context context) {
		super(context);
		this.page = page;
		Resources res = getResources();
		iconView = new ProImageView(context);
		iconView.setClickable(false);
		iconView.setFocusable(false);

		// The icon is square. Its size is reused below to compute where the divider begins.
		int iconSize = (int) res.getDimension(R.dimen.app_manage_item_icon_size);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconLp.leftMargin = (int) res.getDimension(R.dimen.item_icon_margin_left);
		iconView.setLayoutParams(iconLp);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 lets this container take all horizontal space left between the
		// icon and the indicator.
		container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));

		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		// The title takes weight 1 inside the container, which pushes the badge to the right end
		// of the title area.
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
		titleLp.leftMargin = (int) res.getDimension(R.dimen.list_item_content_margin_left);
		titleView.setLayoutParams(titleLp);
		titleView.setTextSize(17);
		titleView.setTextColor(res.getColor(R.color.primary_textcolor));

		newFeatureTip = new ImageView(context);
		// The badge starts GONE, so it takes no space until setNewFeatureTipVisible(true) is
		// called.
		newFeatureTip.setVisibility(View.GONE);
		int w = res.getDimensionPixelSize(R.dimen.main_function_listitem_new_feature_tip_width);
		int h = res.getDimensionPixelSize(R.dimen.main_function_listitem_new_feature_tip_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.rightMargin = res.getDimensionPixelSize(R.dimen.main_function_listitem_new_feature_margin_left);
		newFeatureTip.setLayoutParams(lp);

		container.addView(titleView);
		container.addView(newFeatureTip);

		indicatorView = new ImageView(context);
		int size = (int) res.getDimension(R.dimen.indicator_size);
		lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = (int) res.getDimension(R.dimen.list_item_content_margin_right);
		indicatorView.setLayoutParams(lp);

		rowLayout = new LinearLayout(context);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		rowLayout.addView(iconView);
		rowLayout.addView(container);
		rowLayout.addView(indicatorView);

		divider = new View(context);
		int dividerHeight = (int) getResources().getDimension(R.dimen.sub_divider_line_height);
		// Gravity.BOTTOM pins the divider to the bottom edge of the frame, under the row. For
		// example, with a 10 px icon margin, a 40 px icon and a 12 px title margin, the divider
		// starts 62 px from the left.
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, dividerHeight, Gravity.BOTTOM);
		// Divider starts where the title text starts.
		lp1.leftMargin = iconLp.leftMargin + iconSize + titleLp.leftMargin;
		divider.setLayoutParams(lp1);
		divider.setBackgroundColor(getResources().getColor(R.color.divider_bg));

		expandDivider = new ExpandDivierLine(context);

		// FrameLayout draws later children on top, so both dividers overlay the row instead of
		// taking space beside it.
		addView(rowLayout);
		addView(divider);
		addView(expandDivider);

		// The expand divider is hidden until a caller turns it on.
		setExpandDividerVisible(false);
		res = getResources();		
		this.titleView.setTextColor(res.getColor(R.color.primary_textcolor));
		new CircleDrawable().setColor(res.getColor(R.color.new_feature_dot));
		newFeatureTip.setImageDrawable(res.getDrawable(R.drawable.new_feature_tip));
		// A transparent background keeps the row see-through over whatever the list draws behind
		// it.
		setBackgroundDrawable(ViewHelper.createTransparentDrawable());
	}

	private TextView titleView;
	private ImageView newFeatureTip;
	private ProImageView iconView;
	private ImageView   indicatorView;
	private View        divider;
	private ExpandDivierLine expandDivider;
	private LinearLayout rowLayout;

	public final void setExpandDividerVisible(boolean visible) {
		expandDivider.setVisibility(visible ? VISIBLE : GONE);
	}

	public final void hideDivider() {
		divider.setVisibility(GONE);
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void setNewFeatureTipVisible(boolean visible) {
		newFeatureTip.setVisibility(visible ? VISIBLE : GONE);
	}

	public final void setIcon(Drawable drawable) {
		iconView.setDrawable(drawable);
	}

	public final void setIndicator(Drawable drawable) {
		indicatorView.setImageDrawable(drawable);
	}

}
