/*
 * Supplies a grid with 100 numbered green squares, building each cell as a TextView or reusing the
 * one the grid passes back.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ucweb.ui.util.DensityUtil;

public final class ColorGridAdapter extends BaseAdapter {

    private Context context;

    public ColorGridAdapter(Context context2) {
        this.context = context2;
    }

    /**
     * The count is fixed at 100 and does not depend on any data. getItem and getItemId return null
     * and 0 for every position, so cells carry no backing object.
     */
    @Override
    public final int getCount() {
        return 100;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(this.context);
        }
        else {
            textView = (TextView) convertView;
        }
        // 150 by 150 is in raw pixels rather than dp, so the square's physical size varies with
        // screen density.
        textView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
        textView.setText(position + "");
        textView.setBackgroundColor(Color.GREEN);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(DensityUtil.dpToPx(10.0f));
        textView.setTextColor(Color.WHITE);
        return textView;
    }
}
