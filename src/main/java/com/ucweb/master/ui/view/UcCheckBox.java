/*
 * Builds a Checkable row of a theme icon and optional text. Clicking toggles the state; a real
 * change swaps the icon and calls the registered listener. Every constructor reloads the shared
 * dimension fields from resources and then calls init. init chooses which side of the icon the
 * text goes on. The text stays hidden until setText is given a non-empty string.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * 自定义单选/复选框
 */
public class UcCheckBox extends LinearLayout implements Checkable {
	private boolean checked;
	/**
	 * Called only when the checked state actually changes.
	 */
	private CheckBoxListener checkStateListener;
	
	// 1: text on the right of the icon, 2: text on the left
	private int textPosition;

	/**
	 * Static and shared by all instances; each constructor overwrites these from the same
	 * resources before init reads them.
	 */
	private static int buttonSize;
	private static int textSize;
	private static int textSpacing;

	private TextView textView;
	private ProImageView iconView;

	/**
	 * Starts at 0, so asking a new box for a spacing of 0 changes nothing.
	 */
	private int currentTextSpacing;

	public UcCheckBox(Context context) {
		super(context);
		Resources resources = getResources();
		buttonSize = (int)resources.getDimension(R.dimen.check_box_button_size);
		textSize = (int)resources.getDimension(R.dimen.check_box_text_size);
		textSpacing = (int)resources.getDimension(R.dimen.check_box_text_spacing);
		
		init(context, 1);
	}

	public UcCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		buttonSize = (int)resources.getDimension(R.dimen.check_box_button_size);
		textSize = (int)resources.getDimension(R.dimen.check_box_text_size);
		textSpacing = (int)resources.getDimension(R.dimen.check_box_text_spacing);
		
		init(context, 1);
	}
	
	@SuppressLint("NewApi")
	public UcCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources resources = getResources();
		buttonSize = (int)resources.getDimension(R.dimen.check_box_button_size);
		textSize = (int)resources.getDimension(R.dimen.check_box_text_size);
		textSpacing = (int)resources.getDimension(R.dimen.check_box_text_spacing);	
		
		init(context, 1);
	}
	
	public UcCheckBox(Context context, int textPosition) {
		super(context);
		Resources resources = getResources();
		buttonSize = (int)resources.getDimension(R.dimen.check_box_button_size);
		textSize = (int)resources.getDimension(R.dimen.check_box_text_size);
		textSpacing = (int)resources.getDimension(R.dimen.check_box_text_spacing);
		
		init(context, textPosition);
	}

	/**
	 * The text view is added first, so it has layout params before setTextSpacing casts them. The
	 * icon is then inserted at position 0 (icon, then text) for position 1, or at 1 (text, then
	 * icon) otherwise.
	 */
	private void init(Context context, int textPosition) {
		this.checked = false;
		this.textPosition = textPosition;
		
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setFocusable(true);
		this.setClickable(true);

		iconView = new ProImageView(context);
		iconView.setFocusable(false); // 屏蔽光标事件
		iconView.setClickable(false); // 取消点击事件
		iconView.setLayoutParams(new LinearLayout.LayoutParams(buttonSize,
				buttonSize));

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setPadding(0, 0, 0, 0);
		textView.setFocusable(false); // 屏蔽光标事件
		textView.setClickable(false); // 取消点击事件

		addView(textView);
		addView(iconView, this.textPosition == 1 ? 0 : 1);
		setTextSpacing(textSpacing);
		
		// Hidden until setText receives a non-empty string.
		textView.setVisibility(View.GONE);
		updateIcon();
	}

	/**
	 * Null or empty text is ignored, leaving any earlier text and visibility as they were.
	 */
	public void setText(String text) {
		if (!TextUtils.isEmpty(text)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * Puts the spacing on the text's side facing the icon, and only when the value differs from
	 * the last one applied.
	 */
	public void setTextSpacing(int spacing) {
		if (currentTextSpacing != spacing) {
			currentTextSpacing = spacing;

			if (textPosition  == 1) {
				((LayoutParams) textView.getLayoutParams()).leftMargin = spacing;
			} else if (textPosition  == 2) {
				((LayoutParams) textView.getLayoutParams()).rightMargin = spacing;
			}
		}
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextSize(int unit, float size) {
		textView.setTextSize(unit, size);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current state again does nothing, so the listener never hears a repeated
		// value.
		if (this.checked != checked) {
			this.checked = checked;
			updateIcon();
			
			if (checkStateListener != null) {
				checkStateListener.onCheckedChanged(this, this.checked);
			}
		}
	}
	
	private void updateIcon() {
		// Theme drawable ids for the checked and unchecked icon.
		iconView.setImage(ThemeManager.getTheme().getDrawable(
				checked ? 1419849199 : 1592064446));
	}

	public void setOnCheckStateChangedListener(
			CheckBoxListener listener) {
		this.checkStateListener = listener;
	}
	
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

}
