/*
 * Builds a page's top bar: a left row holding a non-clickable image button followed by a title,
 * and an empty right row. Both rows are full height and vertically centred against opposite edges.
 * All three constructors run the same setup, after which the setters only change the title text,
 * the button image or the button size. Dimensions, title colour and text size come from resources.
 * The bar's own background is cleared and the left row gets a transparent background.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * 一页顶部区域, 左侧有一个按钮和一个标题
 *
 */
public class PageTopContainer extends FrameLayout {

	public PageTopContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PageTopContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PageTopContainer(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * These initialisers run after super() and before the rest of the constructor body, so
	 * initViews, which every constructor calls, sets the fields after they are nulled.
	 */
	private ProImageView leftButton = null;
	private TextView titleView  = null;
	private LinearLayout leftContainer = null;
	private LinearLayout rightContainer = null;

	private void initViews(Context context) {
		Resources res = getResources();
		// 左半容器
		leftContainer = new LinearLayout(context);
		leftContainer.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		leftContainer.setLayoutParams(layoutParams);
		int leftContainerRightPadding = res.getDimensionPixelSize(R.dimen.page_top_leftcontainer_right_padding);
		// Right padding only, which leaves space after the title inside the left row.
		leftContainer.setPadding(0, 0, leftContainerRightPadding, 0);
		// 右半容器
		rightContainer =  new LinearLayout(context);
		rightContainer.setGravity(Gravity.CENTER_VERTICAL);
		int rightxP = (int) res.getDimension(R.dimen.page_top_rightx_padding);
		rightContainer.setPadding(rightxP, 0, 0, 0);
		LayoutParams rightParma = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		rightContainer.setLayoutParams(rightParma);
		// 按钮
		leftButton = new ProImageView(context);
		// Made non-clickable, so the image itself does not handle taps.
		leftButton.setClickable(false);
		int buttonWidth =(int) res.getDimension(R.dimen.page_top_button_width);
		int buttonHeight =(int) res.getDimension(R.dimen.page_top_button_height);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		int leftMargin = (int) res.getDimension(R.dimen.page_top_button_margin_left);
		btnParams.leftMargin = leftMargin;
		// 标题
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams textParma = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int textLeftMargin = (int) res.getDimension(R.dimen.page_top_text_margin_left);
		textParma.leftMargin = textLeftMargin;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.page_top_text_size));
		// 构建布局
		leftContainer.addView(leftButton, btnParams);
		leftContainer.addView(titleView, textParma);
		addView(leftContainer);
		addView(rightContainer);
		// 背景
		setBackgroundDrawable(null);
		// 上颜色
		Resources resotr = getResources();
		titleView.setTextColor(resotr.getColor(R.color.white));
		Drawable drawable = ViewHelper.createTransparentDrawable();
		ViewHelper.setBackgroundKeepPadding(leftContainer, drawable);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置组件左侧按钮的大小
	 */
	public void setLeftButtonSize(int width, int height) {
		// Edits, in place, the params given when the button was added to the left row, so the new
		// size takes effect at the next layout pass.
		leftButton.getLayoutParams().width = width;
		leftButton.getLayoutParams().height = height;
	}
	
	/**
	 * 最左侧按钮的显示内容, 是一个图片
	 */
	public void setLeftButtonDrawable(Drawable drawable) {
		leftButton.setImage(drawable);
	}
}
