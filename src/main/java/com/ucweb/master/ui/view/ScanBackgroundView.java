/*
 * A full-size background that centres a 98dp square theme logo above a single-line slogan read
 * from resources. The logo and slogan stack in a vertical LinearLayout that fills this view and
 * centres them both ways.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class ScanBackgroundView  extends FrameLayout
{
	private ProImageView logoView;
	private TextView sloganView;
	private LinearLayout contentLayout;
	
	public ScanBackgroundView(Context context)
	{
		super(context);
		this.logoView = new ProImageView(context);
		int logoSize = DensityUtil.dpToPx(98.0F);
		// LinearLayout params are set before the logo is added, because the logo's parent is the
		// linear column and addView without params keeps these.
		this.logoView.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
		Drawable logoDrawable = ThemeManager.getTheme().getDrawable(1564313422);
		this.logoView.setImage(logoDrawable);
		
		this.sloganView = new TextView(context);
		this.sloganView.setSingleLine();
		this.sloganView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPxExact(16.0F));
		this.sloganView.setTextColor(getResources().getColor(R.color.scan_bg_text_color));
		this.sloganView.setText(getResources().getString(R.string.app_slogan));
		LinearLayout.LayoutParams sloganParams = new LinearLayout.LayoutParams(-2, -2);
		sloganParams.topMargin = DensityUtil.dpToPx(12.0F);
		this.sloganView.setLayoutParams(sloganParams);
		
		this.contentLayout = new LinearLayout(context);
		// 17 is Gravity.CENTER and orientation 1 is vertical, so the logo sits on top and the
		// slogan 12dp below it.
		this.contentLayout.setGravity(17);
		this.contentLayout.setOrientation(1);
		this.contentLayout.addView(this.logoView);
		this.contentLayout.addView(this.sloganView);
		addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -1, 17));
	}
}
