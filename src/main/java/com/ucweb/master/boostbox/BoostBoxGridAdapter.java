/*
 * Feeds the cells of a BoostBoxGridView from the grid's own items, text colour, edit mode and
 * delete listener, so the grid must set these before it asks for views. App cells come first. When
 * hasAddButton is set, one add cell follows at the last position, marked by a null tag that the
 * click handlers test.
 */
package com.ucweb.master.boostbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ucweb.master.boostbox.data.AppEntry;

import mobi.uclean.R;

final class BoostBoxGridAdapter extends BaseAdapter {
	final BoostBoxGridView grid;
	
	BoostBoxGridAdapter(BoostBoxGridView grid){
		this.grid = grid;
	}
	
	@Override
	public int getCount() {
	    // A null list counts as empty. For example, 3 apps with the add button give a count of 4,
	    // and position 3 becomes the add cell.
	    int count = (grid.items == null) ? 0 : grid.items.size();
        return grid.hasAddButton ? count+1 : count;
	}

	@Override
	public Object getItem(int position) {
		// Callers read the tag of the cell view rather than this value.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoostBoxGridView.ItemView itemView = (BoostBoxGridView.ItemView) convertView;
		if(itemView == null)
			itemView = grid.new ItemView(grid.getContext());
		// The colour is applied again on every call, including for recycled cells.
		itemView.label.setTextColor(grid.textColor);

		if(grid.items != null && position < grid.items.size()) {
			AppEntry appEntry = (AppEntry) grid.items.get(position);
			itemView.bind(appEntry);
			itemView.setTag(appEntry);
		} else {
			//添加按钮
			itemView.setContent(grid.getResources().getString(R.string.boost_box_add_title),grid.getResources().getDrawable(R.drawable.boostbox_add_icon));
            itemView.setTag(null);
            // A recycled app cell may still show its new dot.
            itemView.newDot.setVisibility(View.GONE);
		}
		
        if(grid.deleteListener != null){
            itemView.deleteButton.setOnClickListener(grid.deleteListener);
        }

        // The add cell gets no delete button: its button would still carry a recycled app's tag.
        itemView.setEditMode(grid.editMode && itemView.getTag() != null);
        
		return itemView;
	}
}
