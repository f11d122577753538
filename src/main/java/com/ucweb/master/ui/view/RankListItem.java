/*
 * A list row inflated from a layout, showing an app icon, a name and a detail line, plus an
 * uninstall button whose image is a theme vector drawable tinted with a theme colour. The setters
 * pass values straight to those views, and the click listener goes to the uninstall button alone.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.theme.ThemeColors;
import com.ucweb.ui.vector.VectorDrawable;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class RankListItem
		extends FrameLayout
{
	private TextView nameView;
	private TextView detailView;
	private ImageView iconView;
	private ProImageView uninstallButton;
	
	public RankListItem(Context context)
	{
		super(context);
		// Inflated with attachToRoot true, so the returned view is this FrameLayout and the
		// lookups search its new children. The layout must hold these four ids with these view
		// types, or the casts fail.
		View view = LayoutInflater.from(context).inflate(R.layout.rank_list_item, this, true);
		this.nameView = ((TextView) view.findViewById(R.id.rank_appname_text));
		this.detailView = ((TextView) view.findViewById(R.id.rank_app_detail_text));
		this.iconView = ((ImageView) view.findViewById(R.id.rank_app_item_icon));
		this.uninstallButton = ((ProImageView) view.findViewById(R.id.rank_item_uninstall_button));
		
		ThemeColors theme = ThemeManager.getTheme();
		// The cast assumes the theme returns a VectorDrawable for this id. Anything else throws
		// ClassCastException.
		VectorDrawable trashDrawable = (VectorDrawable)theme.getDrawable(1530145315);
		this.uninstallButton.setImage(trashDrawable.setTintColor(theme.getColor(1125845293)));
	}
	
	public void setAppIcon(Drawable appIcon)
	{
		this.iconView.setImageDrawable(appIcon);
	}
	
	public void setAppName(String appName)
	{
		this.nameView.setText(appName);
	}
	
	public void setDetailText(String detailText)
	{
		this.detailView.setText(detailText);
	}
	
	public void setButtonListener(View.OnClickListener appTrashClickListener)
	{
		this.uninstallButton.setOnClickListener(appTrashClickListener);
	}
}
