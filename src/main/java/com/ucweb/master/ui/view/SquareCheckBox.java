/*
 * A horizontal row holding a 20dp rounded square box in the theme's primary colour and a
 * 230dp-wide text label, implementing Checkable. The checked flag changes only through setChecked.
 * That method shows a theme check image in the box when checked and clears it otherwise, then
 * notifies the state listener when the value really changes. Tapping the box always toggles.
 * Tapping the text toggles unless a text click listener is set, which then receives the click
 * instead.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.drawable.shape.RectDrawable;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * 一个带有文字的复选框
 *
 */
public class SquareCheckBox  extends LinearLayout implements Checkable {
	/**
	 * Starts false with no check image, because the constructor never calls setChecked.
	 */
	private boolean checked;
	private ProImageView boxView;
	private Context context;
	View.OnClickListener textClickListener;
	TextView textView;
	private StateListener checkedListener;

	public SquareCheckBox(Context context) {
		super(context);
		this.context = context;
		this.boxView = new ProImageView(this.context);
		textView = new TextView(this.context);
		Resources res = getResources();

		RectDrawable holoRd = new  RectDrawable();
		int color = ThemeManager.getTheme().getPrimaryColor();
		int rid = DensityUtil.dpToPx(3.0F);
		int ria = DensityUtil.dpToPx(3.0F);
		boxView.setBackgroundDrawable(holoRd.setColor(color).setRadius(rid, ria));
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(16.0F));
		textView.setTextColor(res.getColor(R.color.page_background));
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));
		boxParams.gravity = Gravity.CENTER_VERTICAL;
		boxParams.rightMargin = DensityUtil.dpToPx(5F);
		addView(boxView, boxParams);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(230F), LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		addView(textView, textParams);

		boxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				toggle();
			}
		});

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// A text click listener replaces toggling: while one is set, text taps no longer
				// change the checked state.
				if (textClickListener == null){
					toggle();
				}else{
					textClickListener.onClick(textView);
				}
			}
		});
	}

	@Override
	public void setChecked(boolean c) {
		boolean p = checked;
		checked = c;
		Drawable drawable = null;
		if (checked) {
			// When unchecked, drawable stays null, so the box shows only its rounded background.
			drawable = ThemeManager.getTheme().getScaledDrawable(1604770817, DensityUtil.dpToPx(20F), DensityUtil.dpToPx(20F));
		}
		
		boxView.setImage(drawable);
		boxView.setImagePadding(DensityUtil.dpToPxExact(2.0F));
		
		// The listener fires only on an actual change. setChecked(true) while already checked
		// still redraws the box but stays silent.
		if (p != checked&&checkedListener!=null) {
			checkedListener.onStateChanged(checked);
		}
	}


	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);	
	}
	
	public void setText(String text) {
		textView.setText(text);
	}
	
	public void setOnCheckedChangeListener(StateListener l) {
		checkedListener = l;
	}
	
	public void setTextSize(int size){
		// The size is taken in pixels, unlike the 16dp default set in the constructor.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	
	public void setOnTextClickListener(View.OnClickListener textClickListener) {
		this.textClickListener = textClickListener;
	}
}
