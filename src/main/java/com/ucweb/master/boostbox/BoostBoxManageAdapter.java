/*
 * Supplies one BoostBoxCategoryView for each entry in the page's boxes list. A new view is created
 * only when the list has none to recycle, and each view is rebound to the entry at its position
 * and tagged with it. A null boxes list counts as empty.
 */
package com.ucweb.master.boostbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

//盒子管理页适配器
final class BoostBoxManageAdapter extends BaseAdapter {
	final BoostBoxManagePage page;
	
	BoostBoxManageAdapter(BoostBoxManagePage page){
		super();
		this.page = page;
	}

	@Override
	public final int getCount() {
		return (page.boxes == null)?0:page.boxes.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BoostBoxCategoryView view = (BoostBoxCategoryView) convertView;
		if(view == null){
			//创建分类版面
			view = new BoostBoxCategoryView(page,page.getContext()); 
			// AbsListView layout params are used because the view sits in a list; the view fills
			// the width and wraps its height.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT));
		}
		BoostBoxManageItem category = (BoostBoxManageItem) page.boxes.get(position);
		view.bind(category);
		view.setTag(category);
		return view;
	}

}
