/*
 * Shows a list of AppItem entries as ListItemView rows, and the item's level chooses the subtitle.
 * A null list shows as empty.
 */
package com.ucweb.master.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.view.ListItemView;
import com.ucweb.master.utils.SizeFormatter;

import java.util.List;

import mobi.uclean.R;

public final class ApkListAdapter extends BaseAdapter {
	private List<AppItem> items;
	private Context context;

	public ApkListAdapter(Context context, List<AppItem> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; the checkbox is made non-clickable only when
		// a row is first created, so it only displays isPinned.
		ListItemView v = (ListItemView) convertView;
		if (convertView == null) {
			v = new ListItemView(this.context);
			v.setCheckBoxClickable(false);
		}
		AppItem item = this.items.get(position);
		v.setTitle(item.getPackageName());
		v.setIconDrawable(item.getIcon());
		v.setChecked(item.isPinned());
		// Only the last row has its divider hidden: with 5 items, position 4 gets none.
		v.setDividerEnable(position != getCount() - 1);
		int level = item.getLevel();
		// Levels 1 to 4 put a formatted size into a string for that level; level 5 replaces the
		// title with fixed text and shows the item's summary; other levels leave the subtitle
		// untouched.
		switch (level) {
		case 1:
			v.setSubTitle(this.context
					.getString(
							R.string.installed_apk, SizeFormatter.formatSize(
									item.getSize(), true)));
			break;
		case 2:
			v.setSubTitle(this.context.getString(
							R.string.latest_apk, SizeFormatter.formatSize(
									item.getSize(), true)));
			break;

		case 3:
			v.setSubTitle(this.context.getString(
							R.string.old_apk, SizeFormatter.formatSize(
									item.getSize(), true)));
			break;
		case 4:
			v.setSubTitle(this.context.getString(
							R.string.not_installed_apk, SizeFormatter
									.formatSize(item.getSize(), true)));
			break;
		case 5:
			v.setTitle(this.context
					.getString(R.string.apk_not_full));
			v.setSubTitle(item.getSummary());
			break;
		default:
			break;
		}
		return v;
	}
}
