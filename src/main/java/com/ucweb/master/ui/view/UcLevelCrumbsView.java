/*
 * Horizontally scrolling breadcrumb bar that turns a slash-separated path into a row of text
 * crumbs with separator images between them. Each crumb carries its cumulative path as a tag,
 * which the shared click listener passes to the LevelItemClickListener. setPath rebuilds the row,
 * binds clicks, recolors and then scrolls to the end; refreshColors gives every crumb the
 * secondary color and the last one the primary color.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.theme.ThemeColors;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.vector.VectorDrawable;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class UcLevelCrumbsView extends HorizontalScrollView {
	private Context context;
	private LinearLayout container;
	private boolean showSeparator = true;

	LevelItemClickListener levelItemClickListener;
	
	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (levelItemClickListener != null) {
				levelItemClickListener.onLevelClick((String)v.getTag());
			}
		}
		
	};
	
	public UcLevelCrumbsView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initLayout();
	}

	public UcLevelCrumbsView(Context context) {
		super(context);
		this.context = context;
		initLayout();
		// Only this constructor applies colors at once; the attribute-set constructor leaves that
		// to setPath or to a caller of refreshColors, as UcTreeListView does.
		refreshColors();
	}

	private void initLayout() {
		LinearLayout inner = new LinearLayout(context);
		// The inner row gets 10dp side margins inside a scroll view that also has 10dp padding, so
		// crumbs start about 20dp from each edge.
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = DensityUtil.dpToPx(10f);
		params.rightMargin = params.leftMargin;
		addView(inner, params);

		this.container = inner;
		setPadding(DensityUtil.dpToPx(10f), 0, DensityUtil.dpToPx(10f), 0);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	private static TextView createCrumbView(Context context) {
		TextView crumbView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		crumbView.setLayoutParams(params);
		crumbView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(16f));
		crumbView.setSingleLine();
		crumbView.setGravity(Gravity.CENTER_VERTICAL);
		crumbView.setPadding(DensityUtil.dpToPx(2f), 0, DensityUtil.dpToPx(2f), 0);
		return crumbView;
	}

	private static ProImageView createSeparatorView(Context context) {
		ProImageView separator = new ProImageView(context);
		LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(
				DensityUtil.dpToPx(16f), DensityUtil.dpToPx(20f));
		sepParams.gravity = Gravity.CENTER_VERTICAL;
		separator.setLayoutParams(sepParams);
		return separator;
	}
	
	public void setOnLevelItemClickListener(LevelItemClickListener listener) {
		this.levelItemClickListener = listener;
		// Rebinds the existing crumbs so a listener set after setPath still receives clicks.
		bindItemClicks();
	}
	
	private void bindItemClicks() {
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				child.setOnClickListener(itemClickListener);
			}
		}
	}
	
	public final void setPath(String path, String pathTitle) {
		// A null path leaves the current crumbs unchanged; an empty path shows only the title
		// crumb, tagged "/".
		if (path == null) {
			return;
		}
		container.removeAllViews();
		
		if (path.equals("")) {
			TextView crumb = createCrumbView(context);
			crumb.setText(pathTitle);
			container.addView(crumb);
			crumb.setTag("/");
		} else {
			// For path "a/b" with title "Home" this builds Home("/"), separator, a("/a"),
			// separator, b("/a/b"); empty segments from leading or doubled slashes are skipped,
			// and split drops trailing empty strings.
			String[] parts = path.split("/");
			String accPath = "";
			
			if (null != pathTitle) {
				TextView crumb = createCrumbView(context);
				crumb.setText(pathTitle);
				container.addView(crumb);
				crumb.setTag("/");
				
				if (parts.length > 0 && showSeparator) {
					container.addView(createSeparatorView(context));
				}
			}
			
			for (int i = 0, size = parts.length; i < size; i++) {
				String part = parts[i];
				if (part == null || part.length() == 0) {
					continue;
				}
				
				TextView crumb = createCrumbView(context);
				crumb.setText(part);
				container.addView(crumb);
				accPath += "/" + part;
				
				crumb.setTag(accPath);
				
				// Skips the separator after the final segment, so the row ends in a crumb.
				if (i == parts.length - 1) {
					continue;
				}
				
				if (showSeparator) {
					container.addView(createSeparatorView(context));
				}
			}
		}
		
		// bindItemClicks must run before refreshColors: setting a click listener makes a view
		// clickable, and refreshColors then turns the last crumb back to non-clickable.
		bindItemClicks();
		refreshColors();
		
		// Posted so the scroll happens after the new children are laid out, bringing the deepest
		// crumb into view.
		post(new Runnable() {
			
			@Override
			public void run() {
				UcLevelCrumbsView.this.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}
	
	final void refreshColors() {
		Resources rs = getResources();
		ThemeColors td = ThemeManager.getTheme();
		
		TextView lastCrumb = null;
		// Separators get the theme drawable tinted with the secondary text color; lastCrumb ends
		// as the final TextView in the row.
		for (int i = 0, childCount = container.getChildCount(); i < childCount; i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(rs
						.getColor(R.color.secondary_textcolor));
				lastCrumb = (TextView) child;
			} else if (child instanceof ProImageView) {
				((ProImageView) child).setImage(((VectorDrawable) td.getDrawable(0x5f567e12))
						.setTintColor(rs.getColor(R.color.secondary_textcolor)));
			}
		}
		
		if (null != lastCrumb) {
			lastCrumb.setTextColor(rs.getColor(R.color.primary_textcolor));
			lastCrumb.setClickable(false);
		}
	}
}
